/*
 * Immutable record of one learner's shareable study result, covering course details, scores,
 * ranking and study time.
 */
package com.melsanor.kan_dian.entity

/**
 * Only learndays is numeric, while scores, ranking and accuracy are kept as strings.
 */
data class QShareEntity(
        val accuracy: String,
        val avatar: String,
        val courseName: String,
        val day: String,
        val learnClass: String,
        val learndays: Int,
        val month: String,
        val name: String,
        val qecode: String,
        val totalScore: String,
        val ranking: String,
        val seriesName: String,
        val timelong: String,
        val tip: String,
        val title: String
)
