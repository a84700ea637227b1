package com.tencent.liteav.demo.play;

import java.util.List;

/** Stand-in for the SuperPlayer demo's play model (the liteav player is not served here). */
public class SuperPlayerModel {
    public String title;
    public String videoURL;
    public List<SuperPlayerUrl> multiVideoURLs;
}
