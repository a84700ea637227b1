package com.tencent.liteav.demo.play;

/** Stand-in for the SuperPlayer demo's url of one quality: its key, its label and the url. */
public class SuperPlayerUrl {
    public String qualityName;
    public String title;
    public String url;

    public SuperPlayerUrl(String qualityName, String title, String url) {
        this.qualityName = qualityName;
        this.title = title;
        this.url = url;
    }
}
