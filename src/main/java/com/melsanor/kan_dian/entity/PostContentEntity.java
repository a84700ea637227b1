/*
 * Holds one post with its list of replies (slave) and their nested ReplyBean data, all as plain
 * public fields. A few getters turn counts into display text: a praise of zero and a slaveTotal of
 * "0" both become empty strings, so nothing is shown, and other counts pass through as text.
 */
package com.melsanor.kan_dian.entity;

import java.util.List;

/**
 *Post 帖子内容
 */
public class PostContentEntity {

    public PostBean post;
    public List<SlaveBean> slave;

    public static class PostBean {
        public String id;
        public String user_id;
        public String content;
        public String avatar;
        public String name;
        public int isPraise;
        public int praise;
        public int isSelf;
        /**
         * An int here, while SlaveBean keeps its slavehasMore as a String.
         */
        public int slavehasMore;
        public int isCollect;
        public String slaveTotal; //楼内回复
        public String external_links;
        public List<LinksBean> links;

        /**
         * Zero gives an empty string; any other value gives its decimal text, e.g. 12 gives "12".
         */
        public String getPraise() {
            return praise != 0? praise+"":"";
        }

        public String getSlaveTotal() {
            // Compares the text, so only exactly "0" is blanked; "5" becomes "5条".
            return slaveTotal.equals("0") ? "" : slaveTotal + "条";
        }

        public static class LinksBean {
            public String link_type;
            public String link_url;
        }
    }

    public static class SlaveBean {

        public String id;
        public String content;
        public String user_id;
        public String post_floor;
        public String create_time;
        public String avatar;
        public String name;
        public int isSelf;
        public int praise;
        public int isPraise;
        public String publishTime;
        public String replyTotal;
        /**
         * Nested ReplyBean with its own id, content and author fields.
         */
        public ReplyBean reply;
        public String slaveTotal; //楼内回复
        public String slavehasMore;

        /**
         * Same rule as PostBean.getPraise: 0 gives "", 3 gives "3".
         */
        public String getPraise() {
            return praise != 0? praise+"":"";
        }

        public String getReplyTotal() {
            // A missing replyTotal reads as "0" rather than null.
            return replyTotal == null?"0": replyTotal ;
        }

        public String getSlaveTotal() {
            // Same rule as PostBean.getSlaveTotal: "0" gives "", "7" gives "7条".
            return slaveTotal.equals("0") ? "" : slaveTotal + "条";
        }

        @Override
        public String toString() {
            // Prints every field. ReplyBean has no toString of its own, so reply shows Object's
            // default class-and-hash form.
            return "SlaveBean{" +
                    "id='" + id + '\'' +
                    ", content='" + content + '\'' +
                    ", user_id='" + user_id + '\'' +
                    ", post_floor='" + post_floor + '\'' +
                    ", create_time='" + create_time + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", name='" + name + '\'' +
                    ", isSelf=" + isSelf +
                    ", praise=" + praise +
                    ", isPraise=" + isPraise +
                    ", publishTime='" + publishTime + '\'' +
                    ", replyTotal='" + replyTotal + '\'' +
                    ", reply=" + reply +
                    ", slaveTotal='" + slaveTotal + '\'' +
                    ", slavehasMore='" + slavehasMore + '\'' +
                    '}';
        }

        public static class ReplyBean {
            /**
             * id :
             * content :
             * user_id :
             * name :
             * avatar :
             * isSelf : 0
             */

            public String id;
            public String content;
            public String user_id;
            public String name;
            public String avatar;
            public int isSelf;
        }
    }
}
