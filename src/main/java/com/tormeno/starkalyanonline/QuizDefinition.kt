/*
 * Describes one quiz: its questions, time estimate text and copies of its category's id and title.
 */
package com.tormeno.starkalyanonline

data class QuizDefinition(
    val id: String,
    val categoryId: String,
    val categoryTitle: String,
    val title: String,
    val subtitle: String,
    val estimatedTime: String,
    val questions: List<MarketDailyQuestion>,
)
