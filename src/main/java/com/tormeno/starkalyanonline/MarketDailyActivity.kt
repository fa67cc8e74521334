/*
 * Shows a daily market page with three insight cards, then runs a multiple-choice quiz over up to
 * ten shuffled questions from the chosen quiz. onCreate reads the account and quiz id from the
 * launching intent, binds views, renders the day's entry and starts a question set, then wires the
 * buttons. The quiz state fields are shared by startNewSet, renderQuestion, handleAnswer, goNext
 * and showResult. One cycle is renderQuestion, then handleAnswer, then goNext, which either
 * renders the next question or shows the result. The result step saves the score once per set.
 */
package com.tormeno.starkalyanonline

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.random.Random

class MarketDailyActivity : BaseActivity() {
    private var accountName: String = ""
    private var accountPhone: String = ""
    /**
     * Seeds the shuffle in startNewSet, so the same seed gives the same question order; only the
     * restart button reassigns it.
     */
    private var quizSeed: Long = System.currentTimeMillis()
    private lateinit var currentQuiz: QuizDefinition
    private lateinit var entry: MarketDailyEntry
    private var questionSet: List<MarketDailyQuestion> = emptyList()
    private var currentIndex = 0
    private var score = 0
    /**
     * True from the moment an option is picked until the next question is rendered; handleAnswer
     * and goNext both branch on it.
     */
    private var answered = false
    /**
     * Keeps showResult from storing more than one attempt per question set; only startNewSet
     * clears it.
     */
    private var scoreSaved = false

    private lateinit var root: NestedScrollView
    private lateinit var tvAccountName: TextView
    private lateinit var tvAccountPhone: TextView
    private lateinit var tvDailyDate: TextView
    private lateinit var tvHeroHeadline: TextView
    private lateinit var tvHeroSubhead: TextView
    private lateinit var tvInsightTag1: TextView
    private lateinit var tvInsightTitle1: TextView
    private lateinit var tvInsightBody1: TextView
    private lateinit var tvInsightTag2: TextView
    private lateinit var tvInsightTitle2: TextView
    private lateinit var tvInsightBody2: TextView
    private lateinit var tvInsightTag3: TextView
    private lateinit var tvInsightTitle3: TextView
    private lateinit var tvInsightBody3: TextView
    private lateinit var tvProgress: TextView
    private lateinit var tvQuizQuestion: TextView
    private lateinit var tvExplanationTitle: TextView
    private lateinit var tvExplanation: TextView
    private lateinit var btnBrowseQuizzes: MaterialButton
    private lateinit var btnQuizScores: MaterialButton
    private lateinit var btnNext: MaterialButton
    private lateinit var btnLogout: MaterialButton
    private lateinit var btnRestart: MaterialButton
    private lateinit var resultCard: MaterialCardView
    private lateinit var tvResultTitle: TextView
    private lateinit var tvResultBody: TextView
    private lateinit var optionButtons: List<MaterialButton>

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_StarKalyan)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market_daily)

        accountName = intent.getStringExtra(EXTRA_USER_NAME).orEmpty()
        accountPhone = intent.getStringExtra(EXTRA_USER_PHONE).orEmpty()
        // When quizById returns null, the featured quiz is used, so currentQuiz is set before
        // bindIdentity and startNewSet read it.
        currentQuiz = MarketDailyRepository.quizById(intent.getStringExtra(EXTRA_QUIZ_ID))
            ?: MarketDailyRepository.featuredQuiz()
        entry = MarketDailyRepository.entryForQuiz(currentQuiz)

        // bindViews must run first, because every later step writes to lateinit views and
        // startNewSet touches resultCard and the option buttons.
        bindViews()
        bindIdentity()
        renderEntry(entry)
        startNewSet()

        // The button's position in optionButtons is the answer index compared with correctIndex.
        optionButtons.forEachIndexed { index, button ->
            button.setOnClickListener { handleAnswer(index) }
        }

        btnBrowseQuizzes.setOnClickListener {
            startActivity(
                Intent(this, QuizCategoriesActivity::class.java).apply {
                    putExtra(EXTRA_USER_NAME, accountName)
                    putExtra(EXTRA_USER_PHONE, accountPhone)
                }
            )
        }
        btnQuizScores.setOnClickListener {
            startActivity(Intent(this, QuizScoresActivity::class.java))
        }
        btnNext.setOnClickListener { goNext() }
        // A fresh seed gives a new order, and startNewSet resets score and scoreSaved, so
        // finishing again stores a new attempt.
        btnRestart.setOnClickListener {
            quizSeed = System.currentTimeMillis()
            startNewSet()
        }
        btnLogout.setOnClickListener {
            // The token is cleared before the login screen opens, and finish removes this screen
            // from the back stack.
            DashboardActivity.clearToken(this)
            startActivity(
                Intent(this, LoginActivity::class.java)
            )
            finish()
        }
    }

    private fun bindViews() {
        root = findViewById(R.id.marketDailyRoot)
        tvAccountName = findViewById(R.id.tvAccountName)
        tvAccountPhone = findViewById(R.id.tvAccountPhone)
        tvDailyDate = findViewById(R.id.tvDailyDate)
        tvHeroHeadline = findViewById(R.id.tvHeroHeadline)
        tvHeroSubhead = findViewById(R.id.tvHeroSubhead)
        tvInsightTag1 = findViewById(R.id.tvInsightTag1)
        tvInsightTitle1 = findViewById(R.id.tvInsightTitle1)
        tvInsightBody1 = findViewById(R.id.tvInsightBody1)
        tvInsightTag2 = findViewById(R.id.tvInsightTag2)
        tvInsightTitle2 = findViewById(R.id.tvInsightTitle2)
        tvInsightBody2 = findViewById(R.id.tvInsightBody2)
        tvInsightTag3 = findViewById(R.id.tvInsightTag3)
        tvInsightTitle3 = findViewById(R.id.tvInsightTitle3)
        tvInsightBody3 = findViewById(R.id.tvInsightBody3)
        tvProgress = findViewById(R.id.tvProgress)
        tvQuizQuestion = findViewById(R.id.tvQuizQuestion)
        tvExplanationTitle = findViewById(R.id.tvExplanationTitle)
        tvExplanation = findViewById(R.id.tvExplanation)
        btnBrowseQuizzes = findViewById(R.id.btnBrowseQuizzes)
        btnQuizScores = findViewById(R.id.btnQuizScores)
        btnNext = findViewById(R.id.btnNext)
        btnLogout = findViewById(R.id.btnLogout)
        btnRestart = findViewById(R.id.btnRestart)
        resultCard = findViewById(R.id.resultCard)
        tvResultTitle = findViewById(R.id.tvResultTitle)
        tvResultBody = findViewById(R.id.tvResultBody)
        // This order fixes option indices 0 to 3; renderQuestion reads options[index], so each
        // question needs at least four options.
        optionButtons = listOf(
            findViewById(R.id.btnOption1),
            findViewById(R.id.btnOption2),
            findViewById(R.id.btnOption3),
            findViewById(R.id.btnOption4)
        )
    }

    private fun bindIdentity() {
        // A blank name falls back to the app name.
        tvAccountName.text = accountName.ifBlank { getString(R.string.app_name) }
        // With no phone, only the quiz category is shown; otherwise both phone and category go
        // into one line.
        tvAccountPhone.text = if (accountPhone.isBlank()) getString(
            R.string.market_daily_category_line,
            currentQuiz.categoryTitle
        ) else getString(
            R.string.market_daily_phone_and_category,
            accountPhone,
            currentQuiz.categoryTitle
        )
    }

    private fun renderEntry(entry: MarketDailyEntry) {
        // Uses the device's current date with US month names, for example "05 March".
        tvDailyDate.text = LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMMM", Locale.US))
        tvHeroHeadline.text = entry.hero
        tvHeroSubhead.text = entry.subhead

        // The entry must hold at least three insights; only the first three are shown.
        bindInsight(entry.insights[0], tvInsightTag1, tvInsightTitle1, tvInsightBody1)
        bindInsight(entry.insights[1], tvInsightTag2, tvInsightTitle2, tvInsightBody2)
        bindInsight(entry.insights[2], tvInsightTag3, tvInsightTitle3, tvInsightBody3)
    }

    private fun bindInsight(
        insight: DailyInsight,
        tagView: TextView,
        titleView: TextView,
        bodyView: TextView
    ) {
        tagView.text = insight.tag
        titleView.text = insight.title
        bodyView.text = insight.body
    }

    private fun startNewSet() {
        // The seeded shuffle is followed by take, so a quiz of 25 questions yields 10, while one
        // of 6 yields all 6 and the progress then reads "of 6"; the quiz needs at least one
        // question because renderQuestion reads index 0.
        val allQuestions = currentQuiz.questions.shuffled(Random(quizSeed))
        questionSet = allQuestions.take(QUIZ_COUNT)
        currentIndex = 0
        score = 0
        answered = false
        scoreSaved = false
        // Hides the result card left from a finished set.
        resultCard.visibility = View.GONE
        renderQuestion()
    }

    private fun renderQuestion() {
        val question = questionSet[currentIndex]
        // Progress is shown 1-based, so index 0 in a set of 10 reads as question 1 of 10.
        tvProgress.text = getString(
            R.string.market_daily_question_prefix,
            currentIndex + 1,
            questionSet.size
        )
        tvQuizQuestion.text = question.question
        tvExplanationTitle.visibility = View.GONE
        tvExplanation.visibility = View.GONE
        btnNext.visibility = View.GONE
        // Reopens the question for an answer; handleAnswer rejects input while this flag is true.
        answered = false

        // Re-enables the buttons and restores the neutral style, because handleAnswer disabled and
        // recoloured them.
        optionButtons.forEachIndexed { index, button ->
            button.text = question.options[index]
            button.isEnabled = true
            styleQuizButton(button, R.color.colorSurfaceLight, R.color.textPrimaryOnDark, R.color.colorOutline)
        }
    }

    private fun handleAnswer(selectedIndex: Int) {
        // Any answer after the first for this question only shows a message; the score is not
        // touched.
        if (answered) {
            showMessage(getString(R.string.market_daily_quiz_complete))
            return
        }

        answered = true
        val question = questionSet[currentIndex]
        // Each correct pick adds one point, so score never exceeds questionSet.size.
        if (selectedIndex == question.correctIndex) {
            score += 1
        }

        optionButtons.forEachIndexed { index, button ->
            button.isEnabled = false
            // The correct branch is checked first, so a right pick turns green. With correctIndex
            // 2 and a pick of 0, button 2 turns green, button 0 red and buttons 1 and 3 stay
            // neutral.
            when (index) {
                question.correctIndex -> styleQuizButton(
                    button,
                    R.color.marketDailyQuizCorrect,
                    R.color.white,
                    R.color.marketDailyQuizCorrect
                )

                selectedIndex -> styleQuizButton(
                    button,
                    R.color.marketDailyQuizWrong,
                    R.color.white,
                    R.color.marketDailyQuizWrong
                )

                else -> styleQuizButton(
                    button,
                    R.color.colorSurfaceLight,
                    R.color.textPrimaryOnDark,
                    R.color.colorOutline
                )
            }
        }

        tvExplanationTitle.visibility = View.VISIBLE
        tvExplanation.visibility = View.VISIBLE
        tvExplanation.text = question.explanation
        btnNext.visibility = View.VISIBLE
        // On the last question the button label changes to the result prompt, matching the branch
        // goNext takes.
        btnNext.text = if (currentIndex == questionSet.lastIndex) {
            getString(R.string.market_daily_show_result)
        } else {
            getString(R.string.market_daily_next)
        }
    }

    private fun goNext() {
        // Next does nothing until the current question is answered.
        if (!answered) return
        // On the last question, showResult runs instead of advancing, so currentIndex never passes
        // lastIndex.
        if (currentIndex == questionSet.lastIndex) {
            showResult()
            return
        }

        currentIndex += 1
        renderQuestion()
    }

    private fun showResult() {
        // The attempt is stored once per set, even if showResult runs again.
        if (!scoreSaved) {
            QuizScoreStore.saveAttempt(this, currentQuiz, score, questionSet.size)
            scoreSaved = true
        }

        // Counted after the save above, this is the number of stored records whose quizId matches
        // this quiz.
        val attempts = QuizScoreStore.records(this)
            .count { it.quizId == currentQuiz.id }
        // Integer division truncates: 7 of 10 gives 70, 2 of 3 gives 66; an empty set gives 0
        // instead of dividing by zero.
        val percent = if (questionSet.isEmpty()) {
            0
        } else {
            (score * 100) / questionSet.size
        }

        tvResultTitle.text = getString(R.string.market_daily_result_title)
        tvResultBody.text = getString(
            R.string.market_daily_result_body,
            score,
            questionSet.size,
            percent,
            attempts
        )
        resultCard.visibility = View.VISIBLE
        // Hiding Next ends the cycle; only the restart button starts a new set.
        btnNext.visibility = View.GONE
        // The scroll is posted so it runs after layout, once resultCard.bottom reflects the card
        // that was just made visible.
        root.post {
            root.smoothScrollTo(0, resultCard.bottom)
        }
    }

    private fun styleQuizButton(
        button: MaterialButton,
        backgroundRes: Int,
        textRes: Int,
        strokeRes: Int
    ) {
        // Sets fill, text and outline colours together, with a 1 dp outline, so the neutral,
        // correct and wrong looks fully replace one another.
        button.backgroundTintList = ColorStateList.valueOf(color(backgroundRes))
        button.setTextColor(color(textRes))
        button.strokeColor = ColorStateList.valueOf(color(strokeRes))
        button.strokeWidth = dp(1)
    }

    private fun showMessage(message: String) {
        Snackbar.make(root, message, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Resolves a colour resource id to a colour int for the current theme.
     */
    private fun color(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

    /**
     * Converts dp to pixels by display density and truncates; at density 2.75, dp(1) gives 2 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    companion object {
        const val EXTRA_USER_NAME = "userName"
        const val EXTRA_USER_PHONE = "userPhone"
        const val EXTRA_QUIZ_ID = "extra_quiz_id"
        // Upper bound on questions per set; shorter quizzes use all of their questions.
        private const val QUIZ_COUNT = 10
    }
}
