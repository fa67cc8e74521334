/*
 * Shows the quiz categories as sections, each holding one card per quiz with its question count,
 * estimated time and most recent score. onCreate reads the account name and phone from the
 * launching intent, binds the toolbar and container, then calls renderCategories once. The account
 * values are kept in fields so each card's start button can pass them, with the chosen quiz id, on
 * to MarketDailyActivity. Scores are read only while rendering in onCreate, so returning to this
 * screen shows the values read when it was created.
 */
package com.tormeno.starkalyanonline

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton

class QuizCategoriesActivity : BaseActivity() {

    private lateinit var toolbar: MaterialToolbar
    private lateinit var categoryContainer: LinearLayout

    private var accountName = ""
    private var accountPhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme has to run before super.onCreate and setContentView so the inflated views pick
        // up this theme.
        setTheme(R.style.Theme_StarKalyan)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_categories)

        // orEmpty turns a missing extra into an empty string, so the forwarded values are never
        // null.
        accountName = intent.getStringExtra(MarketDailyActivity.EXTRA_USER_NAME).orEmpty()
        accountPhone = intent.getStringExtra(MarketDailyActivity.EXTRA_USER_PHONE).orEmpty()

        toolbar = findViewById(R.id.toolbarQuizCategories)
        categoryContainer = findViewById(R.id.layoutCategoryContainer)

        toolbar.setNavigationOnClickListener { finish() }
        renderCategories()
    }

    private fun renderCategories() {
        val inflater = layoutInflater
        // Sections appear in the order the repository returns categories; nothing clears the
        // container first, so a second call would add every section again.
        MarketDailyRepository.categories().forEach { category ->
            val sectionView = inflater.inflate(
                R.layout.item_quiz_category_section,
                categoryContainer,
                false,
            )
            sectionView.findViewById<TextView>(R.id.tvCategoryAccent).text = category.accentLabel
            sectionView.findViewById<TextView>(R.id.tvCategoryTitle).text = category.title
            sectionView.findViewById<TextView>(R.id.tvCategoryDescription).text = category.description

            // Cards are inflated with this container as parent but not attached, so they get its
            // layout params and are added explicitly afterwards.
            val quizContainer = sectionView.findViewById<LinearLayout>(R.id.layoutQuizItems)
            category.quizzes.forEach { quiz ->
                val quizView = inflater.inflate(R.layout.item_quiz_option, quizContainer, false)
                // Null when the store has no score for this quiz id; this is one store lookup per
                // quiz card.
                val latestScore = QuizScoreStore.latestForQuiz(this, quiz.id)

                quizView.findViewById<TextView>(R.id.tvQuizTag).text = category.accentLabel
                quizView.findViewById<TextView>(R.id.tvQuizTitle).text = quiz.title
                quizView.findViewById<TextView>(R.id.tvQuizSubtitle).text = quiz.subtitle
                quizView.findViewById<TextView>(R.id.tvQuizMeta).text = getString(
                    R.string.quiz_meta_line,
                    quiz.questions.size,
                    quiz.estimatedTime,
                )
                // A record of 7 out of 10 passes 7, 10 and 70 to the format string; with no
                // record, the no-attempts text is shown.
                quizView.findViewById<TextView>(R.id.tvQuizLastScore).text = latestScore?.let {
                    getString(R.string.quiz_latest_score, it.score, it.totalQuestions, it.percentage)
                } ?: getString(R.string.quiz_no_attempts)

                // Each click starts a new MarketDailyActivity and leaves this screen on the back
                // stack.
                quizView.findViewById<MaterialButton>(R.id.btnStartQuiz).setOnClickListener {
                    startActivity(
                        Intent(this, MarketDailyActivity::class.java)
                            .putExtra(MarketDailyActivity.EXTRA_QUIZ_ID, quiz.id)
                            .putExtra(MarketDailyActivity.EXTRA_USER_NAME, accountName)
                            .putExtra(MarketDailyActivity.EXTRA_USER_PHONE, accountPhone),
                    )
                }

                quizContainer.addView(quizView)
            }

            // The section is attached only after all of its quiz cards are filled in.
            categoryContainer.addView(sectionView)
        }
    }
}
