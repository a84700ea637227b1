package com.tencent.liteav.demo.play;

/** Stand-in for the SuperPlayer demo's global settings; the stand-in player has no float window. */
public class SuperPlayerGlobalConfig {
    private static final SuperPlayerGlobalConfig INSTANCE = new SuperPlayerGlobalConfig();
    public boolean enableFloatWindow;
    public TXRect floatViewRect;
    public boolean enableHWAcceleration;
    public int renderMode;
    public String playShiftDomain;

    public static SuperPlayerGlobalConfig getInstance() {
        return INSTANCE;
    }

    public static class TXRect {
        public int x;
        public int y;
        public int width;
        public int height;
    }
}
