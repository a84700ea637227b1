/*
 * Plain public fields: a hasMore flag and a list of papers.
 */
package com.melsanor.kan_dian.entity;

import java.util.List;

/** A page of the question bank's papers. */
public class PaperListBean {
    public boolean hasMore;
    public List<ListBean> list;

    /**
     * The per-paper counts are ints, while beyond_rate is kept as a String, not a number.
     */
    public static class ListBean {
        public int id;
        public String name;
        public int question_num;
        public int answer_num;
        public int error_num;
        public String beyond_rate;
        public boolean done;
        public boolean show_result;
    }
}
