package com.melsanor.kan_dian.ui.likeerrorlist

/** A question's type as the server names it (Question.questionType), with the label its row shows. */
enum class QuestionType(val headerTitle: String) {
    SINGLE_CHOICE("单选题"),
    MULTI_CHOICE("多选题"),
    JUDGE_CHOICE("判断题"),
    ORDER_FILL_BLANK("填空题")
}
