/*
 * Groups a list of questions with integer submission and status fields; Question and Option mix
 * fixed data set at construction with var flags that the screen can change later.
 */
package com.melsanor.kan_dian.entity

data class QuestionsEntity(
    val finished: Int,
    val questionList: List<Question>,
    val submissionId: Int,
    val isRepeat: Int
) {
    /**
     * myAnswer has no default and is nullable, so every construction must pass it, possibly as
     * null.
     */
    data class Question(
        var state:Int = 0,//0:未提交 1:已提交回显
        var isShowRight:Boolean = false,//界面需要显示正确答案
        var rightPos:Int = -1,//正确答案下标
        var isCorrect:Boolean = false,//是否回答正确
        var isNotify:Boolean = false,//是否刷新某一小题
        var myAnswer: QuestionLEntetBean.QuestionListBean.MyAnswer?,
        var analysis: String,
        val options: List<Option>,
        val questionMainId: String,
        val questionSubId: String,
        val questionType: String,
        val score: String,
        var isFavorite:Int, //是否收藏，1:收藏，0:未收藏
        val correctAnswer: String,
        var isHalfRight:Boolean? = false, //是否半对，下拉选择题可能出现半对情况。
        val title: String
    ) {
        /**
         * isCheck and isRight start false and can be set after construction.
         */
        data class Option(
            val optionContent: String,
            val optionTitle: String,
            var isCheck: Boolean = false,
            var isRight:Boolean = false
        )
    }
}
