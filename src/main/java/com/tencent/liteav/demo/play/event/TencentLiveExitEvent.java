/*
 * Holds no data or behaviour; an instance carries meaning only through its type.
 */
package com.tencent.liteav.demo.play.event;

/**
 * @功能 直播exit事件
 */

public class TencentLiveExitEvent {
    public TencentLiveExitEvent() {
    }
}
