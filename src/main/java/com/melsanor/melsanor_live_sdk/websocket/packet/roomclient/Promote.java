/*
 * Recommended goods entry with an operate code, a sequence and a list of items, all set in the
 * constructor; each DataBean item exposes a name, a picture and a link read-only.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

import java.util.List;

/**
 * 推荐商品：operate 0 展示，其它为收起。
 */
public class Promote {
    private int operate;
    /**
     * Has no getter, unlike the one in PromoteNotify, so it cannot be read back from this object.
     */
    private long lSequence;
    private List<DataBean> data;

    public Promote(int operate, long lSequence, List<DataBean> data) {
        this.operate = operate;
        this.lSequence = lSequence;
        this.data = data;
    }

    public int getOperate() { return operate; }
    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private String name;
        private String pictureUrl;
        private String url;

        public String getName() { return name; }
        public String getPictureUrl() { return pictureUrl; }
        public String getUrl() { return url; }
    }
}
