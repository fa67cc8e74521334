/*
 * Keeps a newest-first history of quiz attempts as one JSON list in private shared preferences.
 * saveAttempt reads the stored list, puts the new record in front and writes the list back. Every
 * reader re-parses the stored JSON on each call.
 */
package com.tormeno.starkalyanonline

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.math.roundToInt

object QuizScoreStore {
    private const val PREFS_NAME = "StarKalyanQuizScores"
    private const val KEY_HISTORY = "history"
    private const val MAX_RECORDS = 40
    private val gson = Gson()
    private val listType = object : TypeToken<List<QuizScoreRecord>>() {}.type

    fun saveAttempt(
        context: Context,
        quiz: QuizDefinition,
        score: Int,
        totalQuestions: Int
    ) {
        val updated = buildList {
            add(
                QuizScoreRecord(
                    quizId = quiz.id,
                    quizTitle = quiz.title,
                    categoryTitle = quiz.categoryTitle,
                    score = score,
                    totalQuestions = totalQuestions,
                    completedAtMillis = System.currentTimeMillis()
                )
            )
            // Taking MAX_RECORDS - 1 older entries caps the saved list at 40, so the oldest entry
            // drops off once the list is full.
            addAll(records(context).take(MAX_RECORDS - 1))
        }

        prefs(context)
            .edit()
            .putString(KEY_HISTORY, gson.toJson(updated))
            .apply()
    }

    fun records(context: Context): List<QuizScoreRecord> {
        val json = prefs(context).getString(KEY_HISTORY, null).orEmpty()
        if (json.isBlank()) {
            return emptyList()
        }

        // Malformed JSON yields an empty list instead of throwing, and a null parse result becomes
        // empty through orEmpty.
        return runCatching {
            gson.fromJson<List<QuizScoreRecord>>(json, listType).orEmpty()
        }.getOrDefault(emptyList())
    }

    fun latestForQuiz(context: Context, quizId: String): QuizScoreRecord? {
        // The list is newest first, so the first match is that quiz's most recent attempt.
        return records(context).firstOrNull { it.quizId == quizId }
    }

    fun attemptCount(context: Context): Int = records(context).size

    fun averagePercentage(context: Context): Int {
        val items = records(context)
        if (items.isEmpty()) return 0
        // Averages the per-record percentages: 50 and 75 give 62.5, which roundToInt turns into
        // 63.
        return items.map { it.percentage }.average().roundToInt()
    }

    fun bestRecord(context: Context): QuizScoreRecord? {
        // The highest percentage wins, and the higher raw score breaks ties. The result is null
        // when there are no records.
        return records(context).maxWithOrNull(
            compareBy<QuizScoreRecord> { it.percentage }.thenBy { it.score }
        )
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
