package com.zalrerex.sdk.config;

import com.google.gson.Gson;

/** Stand-in for the vendor live SDK's room config; only its popup entry is used. */
public class LifeConfig {

    public static class PopUpBean {
        public String uuid;
        public String img;
        public String img1;
        public String url;
        public int duration;
        public int saveButton;
        public int type;
        public int status;

        public static PopUpBean objectFromData(String str) {
            return new Gson().fromJson(str, PopUpBean.class);
        }
    }
}
