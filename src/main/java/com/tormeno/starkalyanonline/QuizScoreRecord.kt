/*
 * Holds one finished quiz attempt: the score out of the total, and the completion time in
 * milliseconds.
 */
package com.tormeno.starkalyanonline

import kotlin.math.roundToInt

data class QuizScoreRecord(
    val quizId: String,
    val quizTitle: String,
    val categoryTitle: String,
    val score: Int,
    val totalQuestions: Int,
    val completedAtMillis: Long,
) {
    /**
     * Rounds to the nearest whole percent, so 2 of 3 gives 66.67 and then 67; zero questions
     * returns 0 rather than dividing by zero.
     */
    val percentage: Int
        get() = if (totalQuestions == 0) 0 else (score * 100f / totalQuestions).roundToInt()
}
