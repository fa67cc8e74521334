package com.tormeno.starkalyanonline

/**
 * Immutable quiz item whose correctIndex selects the right entry in options.
 */
data class MarketDailyQuestion(
    val id: String,
    val question: String,
    val options: List<String>,
    val correctIndex: Int,
    val explanation: String
)
