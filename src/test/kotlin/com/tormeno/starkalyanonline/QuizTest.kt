/*
 * Exercises the market-daily quiz flow for the user set in MarketDailyActivity's extras. It
 * answers the featured quiz, checks scoring and the saved attempt, and restarts. It then checks
 * the categories list that starts a chosen quiz and the scores summary built from QuizScoreStore
 * records. Attempts are saved straight through QuizScoreStore where a test needs existing scores.
 */
package com.tormeno.starkalyanonline

import android.content.Intent
import android.view.View
import com.google.android.material.button.MaterialButton
import com.tormeno.starkalyanonline.stubs.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class QuizTest : AppTest() {
    /**
     * A null quiz id leaves the screen on the featured quiz, which the first test relies on.
     */
    private fun dailyQuiz(quizId: String? = null) = launch(MarketDailyActivity::class.java,
        Intent(app, MarketDailyActivity::class.java).putExtra("userName", "Ravi Kumar")
            .putExtra("userPhone", StubBackend.INACTIVE_PHONE).putExtra("extra_quiz_id", quizId))

    /**
     * Button order matches option indexes 0 to 3.
     */
    private val options = listOf(R.id.btnOption1, R.id.btnOption2, R.id.btnOption3, R.id.btnOption4)

    @Test
    fun theFeaturedQuizIsAnsweredScoredAndStoredOnce() {
        val quiz = MarketDailyRepository.featuredQuiz()
        val screen = dailyQuiz()
        val count = minOf(10, quiz.questions.size)
        assertEquals("Ravi Kumar", screen.text(R.id.tvAccountName))
        assertEquals("${StubBackend.INACTIVE_PHONE} · ${quiz.categoryTitle}", screen.text(R.id.tvAccountPhone))
        for (i in 0 until count) {
            assertEquals("Question ${i + 1} of $count", screen.text(R.id.tvProgress))
            // The shown question is matched by its text, so the test does not depend on the order
            // in which questions are asked.
            val question = quiz.questions.first { it.question == screen.text(R.id.tvQuizQuestion) }
            // Only the first answer is wrong. For example, a correct index of 3 gives a pick of 0.
            val pick = if (i == 0) (question.correctIndex + 1) % 4 else question.correctIndex
            screen.tap(options[pick])
            assertEquals(question.explanation, screen.text(R.id.tvExplanation))
            assertFalse(screen.findViewById<MaterialButton>(options[pick]).isEnabled)
            if (i == 0) {
                // callOnClick runs the click listener even though the button is now disabled. The
                // wait expects the quiz-complete text to appear as the refusal.
                screen.findViewById<MaterialButton>(options[pick]).callOnClick()
                waitFor("the refusal of a second tap") { screen.getString(R.string.market_daily_quiz_complete) in screen.shown() }
            }
            screen.tap(R.id.btnNext)
        }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.resultCard).visibility)
        // Integer division. For example, count 10 gives 90, and count 7 would give 6 * 100 / 7 =
        // 85.
        val percent = (count - 1) * 100 / count
        assertEquals("You scored ${count - 1} of $count ($percent%). Attempts of this quiz: 1", screen.text(R.id.tvResultBody))
        screen.tap(R.id.btnNext)
        // single also proves that only one attempt was stored for the whole run.
        val saved = QuizScoreStore.records(app).single()
        assertEquals(listOf(quiz.id, count - 1, count), listOf(saved.quizId, saved.score, saved.totalQuestions))

        screen.tap(R.id.btnRestart)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.resultCard).visibility)
        assertEquals("Question 1 of $count", screen.text(R.id.tvProgress))
        assertTrue(screen.findViewById<MaterialButton>(R.id.btnOption1).isEnabled)
    }

    @Test
    fun categoriesListEveryQuizWithItsLatestScoreAndStartIt() {
        val done = MarketDailyRepository.categories()[1].quizzes[0]
        QuizScoreStore.saveAttempt(app, done, 3, 4)
        dailyQuiz().tap(R.id.btnBrowseQuizzes)
        val categories = follow(QuizCategoriesActivity::class.java)
        val shown = categories.shown()
        MarketDailyRepository.categories().forEach { c ->
            assertTrue(c.title in shown && c.description in shown)
            c.quizzes.forEach { q -> assertTrue(q.title in shown && "${q.questions.size} questions · ${q.estimatedTime}" in shown) }
        }
        // Comes from the 3 of 4 attempt saved before the screen opened: 75%.
        assertTrue("Latest score: 3/4 (75%)" in shown)

        // Child 1 of the container is expected to be the section for category 1, that is, sections
        // follow the categories' order.
        val section = categories.findViewById<android.widget.LinearLayout>(R.id.layoutCategoryContainer).getChildAt(1)
        section.findViewById<android.widget.LinearLayout>(R.id.layoutQuizItems).getChildAt(0).findViewById<View>(R.id.btnStartQuiz).performClick()
        val next = started()
        assertEquals(MarketDailyActivity::class.java.name, next.component?.className)
        assertEquals(done.id, next.getStringExtra("extra_quiz_id"))
        assertEquals(done.title, launch(MarketDailyActivity::class.java, next).text(R.id.tvHeroHeadline))
    }

    @Test
    fun scoresShowAttemptsAverageAndBestOrTheEmptyState() {
        val empty = launch(QuizScoresActivity::class.java)
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.emptyScoreState).visibility)
        assertEquals("0", empty.text(R.id.tvAttemptsValue))

        // The first category needs at least two quizzes for this destructuring.
        val (a, b) = MarketDailyRepository.categories()[0].quizzes
        QuizScoreStore.saveAttempt(app, a, 4, 5)
        QuizScoreStore.saveAttempt(app, b, 8, 10)
        QuizScoreStore.saveAttempt(app, b, 5, 10)
        dailyQuiz().tap(R.id.btnQuizScores)
        val scores = follow(QuizScoresActivity::class.java)
        assertEquals("3", scores.text(R.id.tvAttemptsValue))
        // 70% is the mean of the three percentages, (80 + 80 + 50) / 3. The points ratio, 17 of
        // 25, would give 68%.
        assertEquals("70%", scores.text(R.id.tvAverageValue))
        // 4/5 and 8/10 both score 80%, and the expected best is 8/10.
        assertEquals("8/10", scores.text(R.id.tvBestValue))
        assertEquals(View.GONE, scores.findViewById<View>(R.id.emptyScoreState).visibility)
        assertTrue(scores.shown().containsAll(listOf(a.title, "4/5 (80%)", "5/10 (50%)")))
    }

    @Test
    fun quizScreenLogOutClearsTheTokenAndOpensLogin() {
        signIn(StubBackend.INACTIVE_PHONE)
        val screen = dailyQuiz()
        screen.tap(R.id.btnLogout)
        assertNull(prefs.getString("token", null))
        assertEquals(LoginActivity::class.java.name, started().component?.className)
        assertTrue(screen.isFinishing)
    }
}
