/*
 * Immutable record of one question: its stem, options, correct and given answers, scores, favorite
 * flag and nested sub-questions.
 */
package com.melsanor.kan_dian.entity

/**
 * isCorrect and isFavorite are 0/1 flags, but score and getScore are strings that callers must
 * parse before doing arithmetic.
 */
data class Question(
        val addTime: String,
        val analysis: String,
        val answerNum: String,
        val correctAnswer: String,
        val getScore: String,//该题所得分数
        val isCorrect: Int,//是否答对，0答错，1答对
        val isFavorite: Int,//0未收藏，1 收藏
        val myAnswer: String,
        val options: List<Option>,//选项列表
        val parentQuestionId: Int,
        val questionMainId: String,
        val questionType: String,//题型名称
        val score: String,//该题满分多少分
        val shortTitle: String,
        val subQuestionList: List<SubQuestion>,
        val title: String,//题干
        val treeId: Int,
        val wrongNum: String
)
