package com.melsanor.melsanor_live_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melsanor.melsanor_live_sdk.dispatch.OperationQueue;
import com.melsanor.melsanor_live_sdk.listener.ImListener;
import com.melsanor.melsanor_live_sdk.listener.OnLiveListener;
import com.melsanor.melsanor_live_sdk.listener.PlayerListener;
import com.melsanor.melsanor_live_sdk.offline.OfflineManager;
import com.melsanor.melsanor_live_sdk.offline.listener.OfflineListener;
import com.melsanor.melsanor_live_sdk.websocket.WebSocketClient;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveSendMsgRes;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.PullVideoMsgRecord;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import livestub.LiveServer;

/** L2 and D1 through the live SDK as the app calls it, against the live servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MelsanorLiveSdkTest {
    private static final int TS = 1700000000;
    private static LiveServer server;
    private final Map<String, Object> last = new ConcurrentHashMap<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private FrameLayout ppt;
    private FrameLayout video;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LiveServer.start();
    }

    @Before
    public void setUp() {
        // what utilcodex's UtilsFileProvider does when the app starts
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        // the app's rooms in earlier tests of this JVM are never destroyed, so their signals may still wait in the
        // SDK's one operation queue (a replay's pages would then land on this test's courseware)
        OperationQueue.getInstance().clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        ppt = new FrameLayout(activity);
        video = new FrameLayout(activity);
        root.addView(ppt, new LinearLayout.LayoutParams(640, 360));
        root.addView(video, new LinearLayout.LayoutParams(320, 180));
        activity.setContentView(root);
    }

    @After
    public void tearDown() {
        MelsanorLiveSdk.getInstance().onDestroy();
    }

    @Test
    public void L2_liveSession_logsIn_playsTheRoomStream_chats_andFollowsTheTeacher() throws Exception {
        MelsanorLiveSdk sdk = MelsanorLiveSdk.getInstance();
        sdk.setHost("live.platform-two.example", "video.platform-two.example", "liveim.platform-two.example");
        sdk.initSDK(ppt, video, true, "1.0.0", param(1001, server.sign(7, 1001, "u100", TS)));
        sdk.setImListener(recorder(ImListener.class));
        sdk.setPlayerListener(recorder(PlayerListener.class));
        sdk.setOnLiveListener(recorder(OnLiveListener.class));

        waitFor(() -> last.containsKey("onImLoginSuccess") && last.containsKey("onPrepared"));
        assertTrue(events.contains("onVideoWebSocketStateChanged:" + WebSocketClient.State.CONNECTED));
        assertEquals(url("/ppt/1001-1.png"), ppt.findViewById(R.id.iv_courseware_img).getTag());

        sdk.sendMsg("老师好");
        waitFor(() -> last.containsKey("onSendMsgSuccess"));
        ImLiveSendMsgRes.DataBean sent = (ImLiveSendMsgRes.DataBean) last.get("onSendMsgSuccess");
        assertEquals("老师好", sent.getMsgData());
        assertEquals("学员甲", sent.getName());

        // the teacher turns to the room's second page and scrolls it to 50 %: its 16x32 image is 1280 px high at the
        // courseware's 640 px width, 920 px more than the 360 px shown
        View page = ppt.findViewById(R.id.iv_courseware_img);
        server.teach(1001, 10008, "{\"iCoursewareId\": 1, \"iPageId\": 2}");
        waitFor(() -> url("/ppt/1001-2.png").equals(page.getTag()));
        server.teach(1001, 10021, "{\"iCoursewareId\": 1, \"iPageId\": 2, \"iScrollPosition\": 50}");
        View tabula = ppt.findViewById(R.id.tabula_view);
        waitFor(() -> tabula.getScrollY() == 460);
    }

    @Test
    public void L2_replaySession_logsIn_turnsPages_andLoadsChatHistory() throws Exception {
        MelsanorLiveSdk sdk = MelsanorLiveSdk.getInstance();
        sdk.initSDK(ppt, video, false, "1.0.0", param(2001, server.sign(7, 2001, "u100", TS)));
        sdk.setImListener(recorder(ImListener.class));
        sdk.setPlayerListener(recorder(PlayerListener.class));

        waitFor(() -> last.containsKey("onPrepared"));
        View page = ppt.findViewById(R.id.iv_courseware_img);
        assertEquals(url("/ppt/2001-1.png"), page.getTag());
        // the page for the play position comes from /video/getpage once the clock passes it
        waitFor(() -> url("/ppt/2001-2.png").equals(page.getTag()) && last.containsKey("onVideoMsgRecordFetch"));
        List<?> history = (List<?>) last.get("onVideoMsgRecordFetch");
        assertEquals("回放开始", ((PullVideoMsgRecord.MessageRecord) history.get(0)).getMessage_content());
        // page 2 is scrolled twice close together, then page 3 shows at its own 25 %: its 16x32 image is 1280 px
        // high at the courseware's 640 px width, 920 px more than the 360 px shown
        View tabula = ppt.findViewById(R.id.tabula_view);
        waitFor(() -> url("/ppt/2001-3.png").equals(page.getTag()) && tabula.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(230, tabula.getScrollY());
    }

    @Test
    public void D1_offlineDownload_reachesDone_andIsPlayableOffline() throws Exception {
        OfflineManager manager = OfflineManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication(), 10);
        manager.setHost("live.main.example", "video.main.example", "liveim.main.example");
        manager.removeObserver("2001");
        manager.addDownLoadObserver("2001", mode -> events.add("state:" + mode.state));
        manager.startDownload(param(2001, server.sign(7, 2001, "u100", TS)), recorder(OfflineListener.class));

        waitFor(() -> events.contains("state:32"));
        assertTrue(last.containsKey("success"));
        assertTrue(events.contains("state:4"));
        assertTrue(manager.isOfflineCompleted("2001"));
    }

    @Test
    public void D1_offlineDownload_withForgedSign_failsWithTheServersError() throws Exception {
        OfflineManager manager = OfflineManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication(), 10);
        manager.startDownload(param(1001, "forged"), recorder(OfflineListener.class));

        waitFor(() -> last.containsKey("fail"));
        assertEquals("第三方签名校验错误 ErrorCode: 40007", last.get("fail"));
        assertTrue(!last.containsKey("success"));
    }

    private static PlatformInitParam param(long liveId, String sign) {
        return new PlatformInitParam(sign, 7, liveId, "u100", "学员甲", 1, "", TS);
    }

    private static String url(String path) {
        return "http://" + server.hostPort() + path;
    }

    /** A listener that records each call's first argument under the method name. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            Object first = args == null || args.length == 0 || args[0] == null ? "" : args[0];
            last.put(method.getName(), first);
            events.add(method.getName() + ":" + first);
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    /** Runs the main looper, its clock at about real time, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        long then = System.currentTimeMillis();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            Thread.sleep(25);
            // the real time that passed, so the players' clocks keep up with the live server's on a busy machine
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - then));
            then = now;
        }
    }
}
