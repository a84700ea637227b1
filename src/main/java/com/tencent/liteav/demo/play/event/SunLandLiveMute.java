/*
 * Holds no data or behaviour; an instance carries meaning only through its type.
 */
package com.tencent.liteav.demo.play.event;

public class SunLandLiveMute {
    public SunLandLiveMute() {
    }
}
