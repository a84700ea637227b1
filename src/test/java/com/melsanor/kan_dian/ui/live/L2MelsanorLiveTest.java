/*
 * Drives the SDK live room of course 504 through Play. One test checks the stream, the goods list,
 * the icons and the chat send path, including the length limit. The other logs the same live
 * identity in from a second WebSocket to the stub LiveServer and expects the room to show the
 * kick-out dialog, whose button logs out. The static texts helper is also used by the result-card,
 * deposit and coupon tests.
 */
package com.melsanor.kan_dian.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.melsanor.kan_dian.AppRun;
import com.google.gson.JsonObject;
import com.melsanor.helper.LoginUserInfoHelper;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.ui.home.bean.CourseEnterBean;
import com.melsanor.kan_dian.ui.login.LoginActivity;
import com.melsanor.melsanor_live_sdk.utils.JsonUtils;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import livestub.LiveServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** L2: the maker's SDK live room: stream, chat, goods, deposit and coupon icons, quiz icon, kick-out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class L2MelsanorLiveTest {
    private Play play;

    @After
    public void close() {
        play.close();
    }

    /**
     * Gathers a view tree's texts through AppRun.texts into one string for the assertions; each
     * text ends with a |, as the expected strings show.
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        AppRun.texts(view, out);
        return out.toString();
    }

    @Test
    public void L2_liveRoom_playsAndChats() {
        play = Play.open("504", "2");
        assertTrue(play.player() instanceof MelsanorPlayFragment);
        // The goods list fills from the server after the player opens, so the icon checks wait for
        // it first.
        AppRun.waitUntil(() -> texts(play.view(R.id.rv_goods_list)).contains("考研数学全程班"));
        assertTrue(play.view(R.id.drag_dingjin_view).isShown());
        assertTrue(play.view(R.id.drag_yhq_view).isShown());
        assertTrue(play.view(R.id.mOpenSuiTangKao).isShown());
        // a send before the room's chat login is refused (no sign on screen; the app logs it)
        AppRun.waitUntil(() -> org.robolectric.shadows.ShadowLog.getLogs().stream().anyMatch(l -> "onImLoginSuccess".equals(l.msg)));
        EditText input = play.view(R.id.et_msg);
        input.setText("老师好");
        play.view(R.id.tv_send).performClick();
        AppRun.waitUntil(() -> texts(play.view(R.id.rv_chat_list)).contains("示例学员: 老师好"));
        // A sent message clears the input.
        assertEquals("", input.getText().toString());
        // new char[201] holds 201 NUL characters, each replaced by the same character, and a
        // message of that length is refused with the length toast.
        input.setText(new String(new char[201]).replace('\0', '长'));
        play.view(R.id.tv_send).performClick();
        AppRun.waitUntil(() -> "消息长度超过限制".equals(AppRun.toast()));
    }

    @Test
    public void loginOnAnotherDevice_kicksOut_andTheButtonLogsOut() throws Exception {
        play = Play.open("504", "2");
        AppRun.waitUntil(() -> texts(play.view(R.id.rv_goods_list)).length() > 0);
        // The entered course's live data supplies every field of the second login, so the server
        // sees the same user in the same room.
        CourseEnterBean.LiveDataBean d = ((VideoPlayView) play.view(R.id.vpv_play)).getCourseEnterResponse().liveData;
        JsonObject login = new JsonObject();
        // The packet wraps the init parameters as JSON under bytes, with eType 23, in the form
        // this test sends to the gate.
        login.addProperty("eType", 23);
        login.addProperty("bytes", JsonUtils.toJson(new PlatformInitParam(d.sign, d.partnerId, d.roomId, d.userId, d.userName, d.userRole, d.userAvatar, d.ts)));
        // The second connection sends its login only once it is open, to the /gate path on the
        // host and port that LiveServer.start reports.
        WebSocket other = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://" + LiveServer.start().hostPort() + "/gate").build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                ws.send(login.toString());
            }
        });
        Dialog kicked = Play.dialogWith(R.id.tv_center);
        assertTrue(texts(kicked.getWindow().getDecorView()).contains("检测到在其他设备登录"));
        kicked.findViewById(R.id.tv_center).performClick();
        // Tapping the dialog button must both clear the login and start LoginActivity.
        assertFalse(LoginUserInfoHelper.INSTANCE.isLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // 1000 is the WebSocket normal-closure code. Closing last keeps the second session alive
        // until the kick-out has been checked.
        other.close(1000, null);
    }
}
