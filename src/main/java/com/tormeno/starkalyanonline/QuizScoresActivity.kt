/*
 * Shows summary figures and one row for each stored quiz attempt. onCreate binds the views, makes
 * the toolbar's navigation button close the screen and calls renderScores once. renderScores asks
 * QuizScoreStore for the records, count, average and best attempt. It then inflates an
 * item_quiz_score row for each record in stored order, newest first.
 */
package com.tormeno.starkalyanonline

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

class QuizScoresActivity : BaseActivity() {
    private lateinit var toolbar: MaterialToolbar
    private lateinit var tvAttemptsValue: TextView
    private lateinit var tvAverageValue: TextView
    private lateinit var tvBestValue: TextView
    private lateinit var scoresContainer: LinearLayout
    private lateinit var emptyState: View

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that the layout inflated afterwards uses it.
        setTheme(R.style.Theme_StarKalyan)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_scores)

        toolbar = findViewById(R.id.toolbarQuizScores)
        tvAttemptsValue = findViewById(R.id.tvAttemptsValue)
        tvAverageValue = findViewById(R.id.tvAverageValue)
        tvBestValue = findViewById(R.id.tvBestValue)
        scoresContainer = findViewById(R.id.layoutScoresContainer)
        emptyState = findViewById(R.id.emptyScoreState)

        toolbar.setNavigationOnClickListener { finish() }
        renderScores()
    }

    private fun renderScores() {
        // Each store call re-reads and re-parses preferences, so this list and the summary figures
        // come from separate reads.
        val records = QuizScoreStore.records(this)
        tvAttemptsValue.text = QuizScoreStore.attemptCount(this).toString()
        tvAverageValue.text = getString(
            R.string.quiz_percentage_value,
            QuizScoreStore.averagePercentage(this)
        )

        val best = QuizScoreStore.bestRecord(this)
        // best is null only when no records exist, and then the empty-best text is shown instead.
        tvBestValue.text = if (best != null) {
            getString(R.string.quiz_best_value, best.score, best.totalQuestions)
        } else {
            getString(R.string.quiz_best_empty)
        }

        // Clearing first means a repeated renderScores replaces the rows instead of appending
        // duplicates.
        scoresContainer.removeAllViews()
        // With no records, the empty-state view is shown and no rows are built.
        emptyState.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
        if (records.isEmpty()) return

        // Locale.US keeps the month and AM/PM text in English whatever the device language. The
        // time zone comes from the device, so the displayed time follows the device's current
        // zone.
        val formatter = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale.US)
        records.forEach { record ->
            val item = layoutInflater.inflate(R.layout.item_quiz_score, scoresContainer, false)
            item.findViewById<TextView>(R.id.tvScoreQuizTitle).text = record.quizTitle
            item.findViewById<TextView>(R.id.tvScoreCategory).text = record.categoryTitle
            item.findViewById<TextView>(R.id.tvScoreValue).text = getString(
                R.string.quiz_score_value,
                record.score,
                record.totalQuestions,
                record.percentage
            )
            item.findViewById<TextView>(R.id.tvScoreTimestamp).text =
                Instant.ofEpochMilli(record.completedAtMillis)
                    .atZone(ZoneId.systemDefault())
                    .format(formatter)
            scoresContainer.addView(item)
        }
    }
}
