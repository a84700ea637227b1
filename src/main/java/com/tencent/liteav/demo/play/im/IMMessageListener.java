package com.tencent.liteav.demo.play.im;

import com.tencent.imsdk.v2.V2TIMGroupTipsElem;
import com.tencent.liteav.demo.play.bean.ExtBean;

/**
 * Every method is abstract, so a subclass must implement all of them. IMMessageMgr only calls
 * onGroupCustomMessage, passing its joined group id and a null message when the custom data is
 * empty.
 */
public abstract class IMMessageListener {
    /**
     * 功能描述: 与Pusher连通性发生变化
     */
    public abstract void onPusherChanged();

    /**
     * 功能描述: 调试log
     */
    public abstract void onDebugLog(String log);

    /**
     * 功能描述: 群成员进出通知
     */
    public abstract void onGroupInOut(V2TIMGroupTipsElem timGroupTipsElem, long memberCount);

    /**
     * 功能描述: 群解散
     */
    public abstract void onGroupDestroyed(String groupId);

    /**
     * 功能描述: 收到群自定义（信令）消息
     *
     * @param groupId  Group Id
     * @param userId   此次消息的发送者
     * @param message  自定义消息数据
     * @param extBean  自定义消息扩展内容
     */
    public abstract void onGroupCustomMessage(String groupId, String userId, String message, ExtBean extBean);

    /**
     * 功能描述: 收到群文本消息
     *
     * @param groupId    Group Id
     * @param userId  此次消息的发送者
     * @param senderNickname  发送者昵称
     * @param text       文本消息
     * @param cmd
     */
    public abstract void onGroupTextMessage(String groupId, String userId, String senderNickname, String text, String cmd);

    /**
     * 功能描述: 收到C2C自定义命令
     *
     * @param userId 此次消息的发送者
     * @param action 自定义命令
     * @param param 命令参数
     */
    public abstract void onC2CCustomMessage(String userId, String action, String param);

    /**
     * 功能描述: IM 连接通知消息
     * SDK告知IM已经连接成功。
     */
    public abstract void onConnected();

    /**
     * 功能描述: IM 断开通知消息
     * SDK告知IM已经断开连接，此时IM的消息通道不可用。
     */
    public abstract void onDisconnected();

    /**
     * 功能描述: IM Offline通知消息
     */
    public abstract void onOffline(int code, String msg);
}
