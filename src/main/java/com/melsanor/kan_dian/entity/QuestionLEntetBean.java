/*
 * Plain public fields nested three levels deep: the paper holds QuestionListBean entries, each
 * with its AnswersBean options and one MyAnswer.
 */
package com.melsanor.kan_dian.entity;

import java.util.List;

/** A question-bank paper as entered: its questions with options and the user's answers, and the result. */
public class QuestionLEntetBean {
    public int submissionId;
    public String name;
    public String avatar;
    public int score;
    public int accuracy;
    public int total;
    public int current;
    public int finished;
    public List<String> tip;
    public List<QuestionListBean> questionList;

    public static class QuestionListBean {
        public int questionMainId;
        public String questionType;
        public String title;
        public String analysis;
        public String correctAnswer;
        /**
         * isFavorite and state are ints whose values are not defined in this class.
         */
        public int isFavorite;
        public int state;
        /**
         * Correctness is a boolean here but an int on MyAnswer, and an option's rightness is the
         * int isRight.
         */
        public boolean isCorrect;
        public boolean isShowRight;
        public List<AnswersBean> options;
        public MyAnswer myAnswer;

        public static class AnswersBean {
            public String optionTitle;
            public String optionContent;
            public int isRight;
            public boolean isCheck;
        }

        public static class MyAnswer {
            public String answer;
            public int isCorrect;
        }
    }
}
