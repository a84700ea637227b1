/*
 * Wraps the V2TIM SDK for group signalling: it logs in, joins a group, sends custom group messages
 * and passes received ones to an IMMessageListener. joinGroup registers this object as the SDK's
 * message listener at once, and stores the group id only when the join succeeds. Both
 * sendGroupCustomMessage and onRecvNewMessage use that stored id, and quitGroup unregisters the
 * listener. Calls are expected in the order initialize, setIMMessageListener, joinGroup, then
 * sending or receiving, then quitGroup. Custom messages carry the text payload as data and an
 * ExtBean serialised with Gson as the extension, which the receiving side parses back.
 */
package com.tencent.liteav.demo.play.im;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.liteav.demo.play.bean.ExtBean;

/**
 * 类描述: IM 消息收发管理模块，包括了登录、退出、接收消息、发送消息等常用操作
 * 使用步骤：
 *       1、调用 initialize 接口初始化
 *       2、调用 joinGroup 接口加入群
 *       3、调用 sendGroupCustomMessage 接口发送自定义（信令）消息
 *       4、IMMessageListener 中监听其他用户发送过来的消息
 *       5、调用 quitGroup 接口退出群
 */
public class IMMessageMgr extends V2TIMAdvancedMsgListener {

    private static final String TAG = "IMMessageMgr";
    private IMMessageListener messageListener;
    /**
     * 功能描述: IM 登录接口，未登录时才执行登录
     */
    public void initialize(final String userID, String userSig, int appId, final Callback callback) {
        // Only when this same user is already logged in is success reported at once. Any other
        // state, including a login still in progress or another logged-in user, starts a login.
        if (V2TIMManager.getInstance().getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED
                || !userID.equals(V2TIMManager.getInstance().getLoginUser())) {
            V2TIMManager.getInstance().login(userID, userSig, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    Log.i(TAG,userID+"login success");
                    callback.onSuccess();
                }

                @Override
                public void onError(int i, String s) {
                    Log.e(TAG,userID+ " login failed");
                    callback.onError(i, s);
                }
            });
        } else {
            callback.onSuccess();
        }
    }

    /**
     * Bound to the main looper of the context given to the constructor; every send is posted
     * through it.
     */
    private Handler mHandler;

    private boolean mLoginSuccess = false;

    /**
     * Set only when a join succeeds and never cleared by quitGroup. Outgoing messages go to this
     * group, and incoming messages from any other group are dropped.
     */
    private String mGroupID;

    public IMMessageMgr(Context context) {
        mHandler = new Handler(context.getMainLooper());
    }

    /**
     * 功能描述: 设置IM事件回调
     */
    public void setIMMessageListener(IMMessageListener listener) {
        messageListener = listener;
    }

    public void joinGroup(final String groupId, final Callback callback) {
        // The listener is registered before the join request, so messages can reach
        // onRecvNewMessage even if the join fails. They are dropped while mGroupID is null or
        // names another group.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(this);
        V2TIMManager.getInstance().joinGroup(groupId, "who care?", new V2TIMCallback() {
            @Override
            public void onSuccess() {
                mGroupID = groupId;
                callback.onSuccess();
            }

            @Override
            public void onError(int i, String s) {
                // The SDK error code is replaced with 0 here, so only the description keeps the
                // reason.
                callback.onError(0, "加入群错误：" + s);
            }
        });
    }

    public void quitGroup(final String groupId, final Callback callback) {
        // The listener is removed before the quit request, so no further messages are forwarded
        // whatever the quit result.
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(this);
        V2TIMManager.getInstance().quitGroup(groupId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG,
                        "quitGroup>>>退出群 {%s} 成功");
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                // 群已解散时按退出成功处理
                if (code == 10010) {
                    Log.i(TAG,
                            "群 {%s} 已经解散了");
                    // This calls the anonymous callback's own onSuccess, so the dissolved-group
                    // case logs and reports success the same way a normal quit does.
                    onSuccess();
                } else {
                    Log.i(TAG,
                            "quitGroup>>>退出群 {%s} 失败： %s(%d)");
                    callback.onError(code, desc);
                }
            }
        });
    }

    public void sendGroupCustomMessage(final String customMessage, final ExtBean extbean, final Callback calllBack) {
        // Building and sending run later on the main thread, so this method returns before the
        // send starts, and the callback fires from the SDK's send result.
        mHandler.post(()->{
            try {
                V2TIMCustomElem customElem = new V2TIMCustomElem();
                customElem.setData("ddddd".getBytes());
                customElem.setExtension(new Gson().toJson(extbean).getBytes());
                customElem.setDescription("text");

                String data = customMessage;
                // The payload is customMessage's bytes, the description is "text" and the
                // extension is the ExtBean JSON; onRecvNewMessage turns the data and extension
                // parts back into a String and an ExtBean.
                V2TIMMessage timMessage =
                        V2TIMManager.getMessageManager().createCustomMessage(data.getBytes(),
                                "text",
                                new Gson().toJson(extbean).getBytes());
                // A null receiver with mGroupID as the group id makes this a group message, sent
                // at normal priority, not online-only, with a default offline push info.
                V2TIMManager.getMessageManager().sendMessage(timMessage, null, mGroupID, V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, new V2TIMOfflinePushInfo(), new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int i) {

                    }

                    @Override
                    public void onSuccess(V2TIMMessage v2TIMMessage) {
                        calllBack.onSuccess(v2TIMMessage);
                    }

                    @Override
                    public void onError(int i, String s) {
                        calllBack.onError(i, "发送消息失败:" + s);
                    }
                });
            } catch (Exception e) {
                // Exceptions thrown while building or handing off the message are reported with
                // code -1; errors from the SDK itself arrive through onError above.
                Log.i(TAG, "[sendGroupCustomMessage] 发送自定义群{%s}消息失败，组包异常");
                if (calllBack != null) {
                    calllBack.onError(-1, "发送CC消息失败");
                }
            }
        });
    }

    /**
     * What onSuccess receives depends on the call: sendGroupCustomMessage passes the sent
     * V2TIMMessage, and the other methods here pass nothing.
     */
    public interface Callback {
        void onSuccess(Object... args);
        void onError(int errCode, String errInfo);
    }
    private static boolean mConnectSuccess = false;
    @Override
    public void onRecvNewMessage(V2TIMMessage v2TIMMessage) {
        // Every incoming message is serialised to JSON for the log, whatever its type.
        Log.i(TAG,"message = "+new Gson().toJson(v2TIMMessage));
        // Only custom-element messages are handled; text and all other types are ignored.
        if (v2TIMMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM){
            V2TIMCustomElem customElem = v2TIMMessage.getCustomElem();
            if (customElem == null){
                return;
            }
            if (mGroupID == null || !mGroupID.equals(v2TIMMessage.getGroupID())) {
                return;
            }
            // The extension should hold ExtBean JSON; a missing or invalid one gives a null ExtBean.
            ExtBean extBean = null;
            if (customElem.getExtension() != null) {
                try {
                    extBean = new Gson().fromJson(new String(customElem.getExtension()), ExtBean.class);
                } catch (JsonSyntaxException e) {
                    Log.e(TAG, "invalid message extension");
                }
            }
            String data;
            // Missing or empty data is passed on as null, not as an empty string.
            if (customElem.getData()==null||customElem.getData().length==0){
                data = null;
            }else {
                data = new String(customElem.getData());
            }
            // The listener must be set before any message arrives, since it is used without a null
            // check. Only messages from the joined group reach it.
            messageListener.onGroupCustomMessage(mGroupID,
                    v2TIMMessage.getSender(), data,extBean);
        }

    }
}
