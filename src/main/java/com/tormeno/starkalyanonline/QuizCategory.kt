/*
 * Groups quizzes under one heading, with an accent label reused as each quiz card's tag.
 */
package com.tormeno.starkalyanonline

data class QuizCategory(
    val id: String,
    val title: String,
    val description: String,
    val accentLabel: String,
    val quizzes: List<QuizDefinition>,
)
