/*
 * Holds a fixed, in-memory catalogue of multiple-choice reading quizzes and hands out categories,
 * single quizzes, a date-based featured quiz and per-quiz header entries built from it. Questions
 * are created once through q and indexed by id. Each quiz definition is then assembled by quiz,
 * which resolves its list of question ids against that index, and the quizzes are grouped into
 * categories. A flat list of every quiz backs the lookup by id and the featured pick, while a
 * separate map of tips keyed by category id feeds entryForQuiz. All of this is built when the
 * object is first accessed, and nothing here changes it afterwards, so the public functions only
 * read shared state.
 */
package com.tormeno.starkalyanonline

import java.time.LocalDate

/**
 * Kotlin runs this object's property initializers top to bottom on first access, and that order
 * matters: categories calls quiz, which reads questionBank, and allQuizzes reads categories.
 * Moving a declaration above one it depends on would make it read a property that is not yet
 * initialized.
 */
object MarketDailyRepository {
    /**
     * Question pool keyed by id through associateBy, which keeps insertion order and keeps only
     * the last question for a repeated id. The ids here are all distinct, using five prefixes
     * (timing, result, pattern, practice and mix) with eight questions each, so 40 questions map
     * to 40 keys. Each correctIndex is a zero-based position in its four options; pattern_01 uses
     * 1, which points at "7". Quizzes refer to questions only through the id string literals
     * further down, so renaming an id here without the same rename there silently drops the
     * question from those quizzes.
     */
    private val questionBank = listOf(
        q(
            "timing_01",
            "What should you check first before reading a Matka Live Line board?",
            "Opening and closing time",
            "Battery level",
            "Screen brightness",
            "Wi-Fi strength",
            0,
            "Timing tells you when the board window begins and when it ends."
        ),
        q(
            "timing_02",
            "If a board shows two time points, what do they usually represent?",
            "Date and language",
            "Opening time and closing time",
            "Name and city",
            "Day and month",
            1,
            "Two time points help users track the full daily window."
        ),
        q(
            "timing_03",
            "Why is it useful to read the complete time line instead of only one value?",
            "It helps you understand the full schedule",
            "It changes the phone theme",
            "It increases the score automatically",
            "It hides the result",
            0,
            "Reading the full line avoids missing a timing detail."
        ),
        q(
            "timing_04",
            "Which line should be reviewed when you want to know whether a session is still open?",
            "The footer note",
            "The opening and closing line",
            "The app version",
            "The support icon",
            1,
            "The schedule line is the main source for active window timing."
        ),
        q(
            "timing_05",
            "What is the best habit when a time looks unfamiliar?",
            "Ignore it",
            "Read the label and compare both time points",
            "Restart the app",
            "Open the camera",
            1,
            "Comparing both labels keeps the schedule easy to follow."
        ),
        q(
            "timing_06",
            "What does a clean daily schedule help with most?",
            "Faster understanding",
            "Louder sound",
            "More storage space",
            "Battery charging",
            0,
            "A clean schedule reduces confusion and improves reading speed."
        ),
        q(
            "timing_07",
            "When reading a schedule card, what should come after checking the title?",
            "The icon color",
            "The date only",
            "The timing row",
            "The wallpaper",
            2,
            "The timing row is the next key detail after the title."
        ),
        q(
            "timing_08",
            "Why do users often compare today’s timing with the same card every day?",
            "To spot schedule consistency",
            "To change the language",
            "To clear history",
            "To resize the app",
            0,
            "A repeated check makes the daily routine easier."
        ),
        q(
            "result_01",
            "A result line such as 248-43-670 is easiest to read by splitting it into:",
            "Left, center, and right groups",
            "Color names",
            "Phone settings",
            "Date blocks",
            0,
            "Breaking the line into groups makes the format easier to follow."
        ),
        q(
            "result_02",
            "What should you read first on a result line?",
            "The group structure",
            "The app icon",
            "The support link",
            "The battery percentage",
            0,
            "Understanding the structure first helps every other value make sense."
        ),
        q(
            "result_03",
            "Why is it helpful to read the result from left to right?",
            "It follows the display order on the card",
            "It changes the score",
            "It loads a new quiz",
            "It hides older records",
            0,
            "Reading in display order reduces mistakes."
        ),
        q(
            "result_04",
            "Which part of a result line usually acts as the middle value?",
            "The value between two hyphens",
            "The first title",
            "The app name",
            "The date stamp",
            0,
            "The middle segment is typically placed between the two outer groups."
        ),
        q(
            "result_05",
            "What is the safest way to compare two result lines?",
            "Check them group by group",
            "Read only the last number",
            "Ignore the labels",
            "Compare the wallpaper",
            0,
            "Group-by-group comparison keeps the reading accurate."
        ),
        q(
            "result_06",
            "If two result lines look similar, what should you verify next?",
            "The exact order of the groups",
            "The phone ringtone",
            "The theme mode",
            "The login button",
            0,
            "The same numbers in a different order still form a different line."
        ),
        q(
            "result_07",
            "What makes a result card easier to understand?",
            "A clean format and visible labels",
            "A louder speaker",
            "A longer password",
            "A darker wallpaper",
            0,
            "Clear formatting is the main reason result cards stay readable."
        ),
        q(
            "result_08",
            "When a result line is displayed with separators, those separators mainly help users:",
            "Read the line in smaller parts",
            "Open another screen",
            "Download an image",
            "Change the date",
            0,
            "Separators split long values into readable groups."
        ),
        q(
            "pattern_01",
            "In a three-digit value like 475, which number is the middle digit?",
            "4",
            "7",
            "5",
            "0",
            1,
            "The middle digit is the second value in the sequence."
        ),
        q(
            "pattern_02",
            "In a pair like 62, which number is on the right side?",
            "6",
            "2",
            "0",
            "8",
            1,
            "The right-side digit is the second digit in the pair."
        ),
        q(
            "pattern_03",
            "Why do users practice simple number order questions?",
            "To read patterns faster",
            "To change the account name",
            "To open the wallet",
            "To change the wallpaper",
            0,
            "Order practice builds reading confidence."
        ),
        q(
            "pattern_04",
            "Which reading style is best for 135?",
            "First-middle-last",
            "Bottom-top-left",
            "Color-size-shape",
            "Date-month-year",
            0,
            "Reading 135 as first-middle-last is the clearest pattern method."
        ),
        q(
            "pattern_05",
            "What changed between 246 and 642?",
            "Only the color",
            "The order of the digits",
            "The date",
            "The title",
            1,
            "The same digits appear in a different sequence."
        ),
        q(
            "pattern_06",
            "If a value starts and ends with the same digit, what is a quick observation?",
            "The outer digits match",
            "The title is wrong",
            "The time is hidden",
            "The result is blank",
            0,
            "Matching outer digits are easy to spot quickly."
        ),
        q(
            "pattern_07",
            "Which pair has a different order from 58?",
            "58",
            "85",
            "55",
            "88",
            1,
            "85 uses the same digits but in reversed order."
        ),
        q(
            "pattern_08",
            "In the sequence 3-6-9, what is the last digit?",
            "3",
            "6",
            "9",
            "0",
            2,
            "The last digit is the third value in the sequence."
        ),
        q(
            "practice_01",
            "How many options does each Matka Live Line quiz question show?",
            "Two",
            "Three",
            "Four",
            "Five",
            2,
            "Each question is built as a four-option multiple-choice quiz."
        ),
        q(
            "practice_02",
            "What is shown after you complete a full quiz set?",
            "A final result card",
            "A phone restart",
            "A password reset",
            "A network test",
            0,
            "The result card appears after the last answer."
        ),
        q(
            "practice_03",
            "Why is a short explanation useful after each answer?",
            "It clarifies the correct idea",
            "It changes the time zone",
            "It opens the dashboard",
            "It closes the quiz",
            0,
            "A short explanation reinforces the lesson behind the answer."
        ),
        q(
            "practice_04",
            "What is the most useful way to improve on quiz sets?",
            "Practice and review explanations",
            "Skip the questions",
            "Change the wallpaper",
            "Turn off sound",
            0,
            "Reviewing explanations is the most direct way to improve."
        ),
        q(
            "practice_05",
            "What should you do if a quiz title looks interesting?",
            "Open the quiz and read its subtitle",
            "Delete the app",
            "Close the screen",
            "Ignore the category",
            0,
            "The subtitle helps you know what that quiz focuses on."
        ),
        q(
            "practice_06",
            "Why is a category list helpful in a quiz app?",
            "It groups related quiz sets together",
            "It changes your password",
            "It lowers the volume",
            "It resets the date",
            0,
            "Categories make browsing more organized."
        ),
        q(
            "practice_07",
            "What does a saved quiz score help you review later?",
            "Your past quiz performance",
            "Your phone storage size",
            "Your screen brightness",
            "Your network speed",
            0,
            "Score history makes progress easy to track."
        ),
        q(
            "practice_08",
            "If you want a fresh attempt on the same quiz, what is the best action?",
            "Start a new set",
            "Delete the score page",
            "Restart the phone",
            "Close the app forever",
            0,
            "A new set creates a fresh run of the same quiz."
        ),
        q(
            "mix_01",
            "Which combination is best when reading a daily quiz card?",
            "Title, timing, then detail",
            "Battery, wallpaper, sound",
            "Password, date, camera",
            "Theme, brightness, storage",
            0,
            "Reading title first and timing next is the clearest flow."
        ),
        q(
            "mix_02",
            "Why do quiz categories and score history work well together?",
            "One helps you choose and the other helps you track progress",
            "They change the app icon",
            "They unlock the wallet",
            "They disable quizzes",
            0,
            "Categories guide selection and scores record outcomes."
        ),
        q(
            "mix_03",
            "What should you compare when two lines use the same numbers?",
            "The order and grouping",
            "The font size only",
            "The wallpaper only",
            "The phone brand only",
            0,
            "Order and grouping still matter even when digits repeat."
        ),
        q(
            "mix_04",
            "What is the clearest way to read a pair, a three-digit value, and a result line?",
            "Each with its own group structure",
            "All exactly the same way",
            "Only from right to left",
            "Only by color",
            0,
            "Different formats are easiest when each is read by its own structure."
        ),
        q(
            "mix_05",
            "Why does a featured quiz work well on the main quiz page?",
            "It gives users a quick starting point",
            "It changes the account number",
            "It hides the category list",
            "It reduces the question count to zero",
            0,
            "A featured quiz makes the first action obvious."
        ),
        q(
            "mix_06",
            "What should be visible on a production-ready quiz page?",
            "Clear title, short notes, quiz actions, and result",
            "Only a logout button",
            "Only a wallpaper image",
            "Only one question",
            0,
            "A complete quiz flow needs clear entry points and visible results."
        ),
        q(
            "mix_07",
            "What is the best reason to keep score history on device?",
            "It gives users quick progress review",
            "It changes the language automatically",
            "It renames quiz categories",
            "It edits the board title",
            0,
            "Local history is fast and useful for progress tracking."
        ),
        q(
            "mix_08",
            "What makes a quiz list easier to scan?",
            "Short titles and focused subtitles",
            "Very long paragraphs only",
            "Random icon sizes",
            "Hidden category names",
            0,
            "Compact titles and subtitles improve scanning."
        )
    ).associateBy { it.id }

    /**
     * Four categories with two quizzes each, eight quizzes in total, and each quiz lists ten
     * question ids. The categoryId and categoryTitle passed to every quiz repeat the enclosing
     * category's id and title by hand, and nothing checks that they agree. entryForQuiz uses the
     * quiz's own categoryId, not the enclosing category, to find insights. A question id may
     * appear in several quizzes, for example timing_02 in both schedule quizzes, and each of those
     * quizzes then holds the same question object taken from questionBank.
     */
    private val categories = listOf(
        QuizCategory(
            id = "schedule_basics",
            title = "Schedule Basics",
            description = "Learn how to read timing windows, labels, and daily schedule cards with confidence.",
            accentLabel = "Timing",
            quizzes = listOf(
                quiz(
                    id = "opening_window_essentials",
                    categoryId = "schedule_basics",
                    categoryTitle = "Schedule Basics",
                    title = "Opening Window Essentials",
                    subtitle = "A focused set on titles, timing rows, and reading the full schedule line.",
                    estimatedTime = "4 min",
                    questionIds = listOf(
                        "timing_01",
                        "timing_02",
                        "timing_03",
                        "timing_04",
                        "timing_05",
                        "timing_06",
                        "timing_07",
                        "practice_04",
                        "practice_06",
                        "mix_01"
                    )
                ),
                quiz(
                    id = "closing_time_focus",
                    categoryId = "schedule_basics",
                    categoryTitle = "Schedule Basics",
                    title = "Closing Time Focus",
                    subtitle = "Practice reading both time points, labels, and repeat daily checks.",
                    estimatedTime = "4 min",
                    questionIds = listOf(
                        "timing_02",
                        "timing_04",
                        "timing_05",
                        "timing_06",
                        "timing_07",
                        "timing_08",
                        "practice_01",
                        "practice_05",
                        "mix_05",
                        "mix_06"
                    )
                )
            )
        ),
        QuizCategory(
            id = "result_reading",
            title = "Result Reading",
            description = "Break result lines into clear sections and compare them without losing the order.",
            accentLabel = "Result",
            quizzes = listOf(
                quiz(
                    id = "result_format_basics",
                    categoryId = "result_reading",
                    categoryTitle = "Result Reading",
                    title = "Result Format Basics",
                    subtitle = "Understand groups, separators, and left-to-right reading.",
                    estimatedTime = "5 min",
                    questionIds = listOf(
                        "result_01",
                        "result_02",
                        "result_03",
                        "result_04",
                        "result_05",
                        "result_06",
                        "result_07",
                        "practice_02",
                        "practice_03",
                        "mix_03"
                    )
                ),
                quiz(
                    id = "result_review_drill",
                    categoryId = "result_reading",
                    categoryTitle = "Result Reading",
                    title = "Result Review Drill",
                    subtitle = "A quick review set for group comparison and clean result formatting.",
                    estimatedTime = "5 min",
                    questionIds = listOf(
                        "result_01",
                        "result_03",
                        "result_04",
                        "result_05",
                        "result_06",
                        "result_08",
                        "practice_04",
                        "mix_04",
                        "mix_06",
                        "mix_08"
                    )
                )
            )
        ),
        QuizCategory(
            id = "pattern_practice",
            title = "Pattern Practice",
            description = "Work on order, middle values, and simple sequence spotting with number-based questions.",
            accentLabel = "Pattern",
            quizzes = listOf(
                quiz(
                    id = "pattern_builder",
                    categoryId = "pattern_practice",
                    categoryTitle = "Pattern Practice",
                    title = "Pattern Builder",
                    subtitle = "A steady set focused on order, pairs, and middle values.",
                    estimatedTime = "4 min",
                    questionIds = listOf(
                        "pattern_01",
                        "pattern_02",
                        "pattern_03",
                        "pattern_04",
                        "pattern_05",
                        "pattern_06",
                        "pattern_07",
                        "practice_03",
                        "practice_08",
                        "mix_04"
                    )
                ),
                quiz(
                    id = "sequence_spotter",
                    categoryId = "pattern_practice",
                    categoryTitle = "Pattern Practice",
                    title = "Sequence Spotter",
                    subtitle = "Spot the last digit, compare order changes, and build faster pattern reading.",
                    estimatedTime = "4 min",
                    questionIds = listOf(
                        "pattern_02",
                        "pattern_03",
                        "pattern_04",
                        "pattern_05",
                        "pattern_06",
                        "pattern_07",
                        "pattern_08",
                        "practice_01",
                        "mix_03",
                        "mix_08"
                    )
                )
            )
        ),
        QuizCategory(
            id = "daily_challenge",
            title = "Daily Challenge",
            description = "Mixed quiz sets that combine timing, result reading, and pattern practice in one run.",
            accentLabel = "Daily",
            quizzes = listOf(
                quiz(
                    id = "daily_rapid_ten",
                    categoryId = "daily_challenge",
                    categoryTitle = "Daily Challenge",
                    title = "Daily Rapid Ten",
                    subtitle = "A balanced ten-question set for quick daily practice.",
                    estimatedTime = "5 min",
                    questionIds = listOf(
                        "timing_01",
                        "timing_08",
                        "result_02",
                        "result_08",
                        "pattern_01",
                        "pattern_08",
                        "practice_02",
                        "practice_06",
                        "mix_02",
                        "mix_05"
                    )
                ),
                quiz(
                    id = "weekly_review_mix",
                    categoryId = "daily_challenge",
                    categoryTitle = "Daily Challenge",
                    title = "Weekly Review Mix",
                    subtitle = "A complete mixed review across schedule, results, and pattern reading.",
                    estimatedTime = "6 min",
                    questionIds = listOf(
                        "timing_03",
                        "timing_07",
                        "result_01",
                        "result_06",
                        "pattern_04",
                        "pattern_07",
                        "practice_04",
                        "practice_07",
                        "mix_06",
                        "mix_07"
                    )
                )
            )
        )
    )

    /**
     * Holds three tips per category, keyed by the same id strings used for the categories above. A
     * quiz whose categoryId has no key here gets an empty insight list from entryForQuiz rather
     * than an error, so a mismatch shows up only as missing tips on screen.
     */
    private val categoryInsights = mapOf(
        "schedule_basics" to listOf(
            DailyInsight("Timing", "Check both time points", "Read the opening and closing values together so the full schedule makes sense."),
            DailyInsight("Label", "Start with the title", "A clear title gives context before you read the timing row."),
            DailyInsight("Routine", "Review the same section daily", "A repeated reading habit makes timing cards easier to scan.")
        ),
        "result_reading" to listOf(
            DailyInsight("Format", "Read in visible groups", "Split each line into left, center, and right groups before comparing details."),
            DailyInsight("Order", "Keep the same reading direction", "Left-to-right reading avoids mistakes on similar-looking lines."),
            DailyInsight("Compare", "Use one group at a time", "Comparing every group separately keeps result review simple.")
        ),
        "pattern_practice" to listOf(
            DailyInsight("Order", "Read first, middle, last", "This keeps three-digit values quick and easy to understand."),
            DailyInsight("Pairs", "Check both sides of the pair", "Pairs become easier when you notice left and right positions clearly."),
            DailyInsight("Practice", "Use short drills often", "Small pattern exercises build better speed over time.")
        ),
        "daily_challenge" to listOf(
            DailyInsight("Mix", "Use more than one reading skill", "A mixed set helps timing, result reading, and patterns work together."),
            DailyInsight("Review", "Check explanations after each answer", "Short explanations are the fastest way to improve on the next set."),
            DailyInsight("Progress", "Use score history to track growth", "Recent scores show which quiz types need another round.")
        )
    )

    /**
     * Flattens the categories in declaration order, which fixes each quiz's index: 0
     * opening_window_essentials, 1 closing_time_focus, 2 result_format_basics, and so on through 7
     * weekly_review_mix. featuredQuiz depends on this order, so adding, removing or reordering
     * quizzes or categories changes which quiz is featured on a given day.
     */
    private val allQuizzes: List<QuizDefinition> = categories.flatMap { it.quizzes }

    // Rotates through all quizzes, one per day of the year
    fun featuredQuiz(): QuizDefinition {
        // dayOfYear runs from 1 to 365, or 366 in a leap year, and LocalDate.now() reads it in the
        // device's default time zone. With eight quizzes, day 45 gives 45 mod 8 = 5, the Sequence
        // Spotter quiz. Day 1 starts at index 1, not 0, and the cycle does not carry across the
        // new year: day 365 gives 5, and the next day gives 1. floorMod throws ArithmeticException
        // when the divisor is zero, so this requires allQuizzes to be non-empty.
        val index = Math.floorMod(LocalDate.now().dayOfYear, allQuizzes.size)
        // floorMod with a positive size always yields a value from 0 to size minus 1, so this
        // index is always in range for the current list.
        return allQuizzes[index]
    }

    /**
     * Returns the quiz with a matching id. It returns null when the id is null, empty,
     * whitespace-only or matches no quiz, so callers can pass a possibly missing id without
     * checking it first and must handle null in every case.
     */
    fun quizById(id: String?): QuizDefinition? {
        // isNullOrBlank smart-casts id to non-null for the comparison below and rejects blank
        // input before any scan. No quiz id here is blank, so a blank id could not match anything
        // anyway.
        if (id.isNullOrBlank()) {
            return null
        }
        // Scans the eight quizzes in category order with an exact, case-sensitive comparison. If
        // two quizzes ever shared an id, the one that comes first in allQuizzes would be returned
        // and the other could never be found.
        return allQuizzes.firstOrNull { it.id == id }
    }

    /**
     * Returns the held list itself rather than a copy. Its static type is the read-only List, and
     * callers get the categories in declaration order with their quizzes nested inside.
     */
    fun categories(): List<QuizCategory> = categories

    /**
     * Builds the header content for one quiz: the quiz title becomes the hero, the subtitle
     * becomes the subhead, and the insights are the tips for the quiz's category. A new entry is
     * created on every call, but the insight list is the same instance held in categoryInsights.
     */
    fun entryForQuiz(quiz: QuizDefinition): MarketDailyEntry {
        // orEmpty turns a missing map key into an empty list. For example, a quiz built with
        // categoryId "typo" still gets its hero and subhead but no insights.
        return MarketDailyEntry(
            hero = quiz.title,
            subhead = quiz.subtitle,
            insights = categoryInsights[quiz.categoryId].orEmpty()
        )
    }

    /**
     * Packs the four answer texts into a list in argument order, so correctIndex must be 0 to 3
     * and match that order. timing_07 passes 2, which selects its third option, "The timing row".
     * The index is not checked against the list here, so a value outside 0 to 3 is passed through
     * unchanged.
     */
    private fun q(
        id: String,
        question: String,
        option1: String,
        option2: String,
        option3: String,
        option4: String,
        correctIndex: Int,
        explanation: String
    ): MarketDailyQuestion {
        // The options list always has exactly four entries because q takes exactly four option
        // parameters. practice_01, whose answer at index 2 is "Four", relies on that fixed count.
        return MarketDailyQuestion(
            id = id,
            question = question,
            options = listOf(option1, option2, option3, option4),
            correctIndex = correctIndex,
            explanation = explanation
        )
    }

    /**
     * Resolves questionIds against questionBank in the listed order to build one quiz definition.
     * It runs while categories is being initialized, which is why questionBank must be declared
     * above categories.
     */
    private fun quiz(
        id: String,
        categoryId: String,
        categoryTitle: String,
        title: String,
        subtitle: String,
        estimatedTime: String,
        questionIds: List<String>
    ): QuizDefinition {
        // Unknown question ids are skipped
        val questions = questionIds.mapNotNull(questionBank::get)
        // The question count is whatever survived the lookup. A quiz listing ten ids with one
        // misspelled ends up with nine questions and no error, and a repeated id would put the
        // same question in the quiz twice. estimatedTime is stored as given and is not derived
        // from the question count.
        return QuizDefinition(
            id = id,
            categoryId = categoryId,
            categoryTitle = categoryTitle,
            title = title,
            subtitle = subtitle,
            estimatedTime = estimatedTime,
            questions = questions
        )
    }
}
