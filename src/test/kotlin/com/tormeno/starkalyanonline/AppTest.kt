package com.tormeno.starkalyanonline

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import com.tormeno.starkalyanonline.stubs.StubBackend
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.TimeZone

/** Runs each test against a freshly seeded stand-in backend, signed out. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Context get() = RuntimeEnvironment.getApplication()
    val prefs get() = app.getSharedPreferences("StarKalyanPrefs", Context.MODE_PRIVATE)

    @Before
    fun freshBackend() {
        StubBackend.start()
        // commit rather than apply, so the clear has landed before the test launches a screen.
        prefs.edit().clear().commit()
    }

    /**
     * Stores a token for phone as though it had logged in, without going through the login screen.
     */
    fun signIn(phone: String = StubBackend.ACTIVE_PHONE) {
        prefs.edit().putString("token", StubBackend.newToken(phone)).commit()
    }

    /** Lets the main looper and the stand-in work until [done] holds. */
    fun waitFor(what: String, done: () -> Boolean) {
        // Gives up after 15 seconds and fails the test, naming what in the message.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            // Idling the main looper delivers Volley responses, which are posted to the main
            // thread. The short sleep leaves time for work on other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    fun <A : Activity> launch(type: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup().get()

    /** Waits for the next started activity and returns its intent. */
    fun started(): Intent {
        var next: Intent? = null
        waitFor("an activity to start") {
            // nextStartedActivity removes the intent it returns, so each start is seen only once.
            next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            next != null
        }
        return next!!
    }

    /** Waits for the next started activity, checks it is a [type], and launches it. */
    fun <A : Activity> follow(type: Class<A>): A {
        val next = started()
        // The class is checked by name because the intent is only inspected here, not run.
        if (next.component?.className != type.name) fail("started ${next.component?.className}, not ${type.name}")
        return launch(type, next)
    }

    /** Every text shown under [root], in screen order. */
    fun shownTexts(root: View): List<String> = if (!root.isShown) emptyList() else
        listOfNotNull((root as? TextView)?.text?.toString()) +
            ((root as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shownTexts(g.getChildAt(it)) } } ?: emptyList())

    fun Activity.shown(): List<String> = shownTexts(window.decorView)

    /** Taps the shown view with [text] under [root], or its nearest clickable parent. */
    fun tapText(root: View, text: String) {
        // EditTexts are skipped so that typed input never matches as a label.
        fun find(v: View): View? = if (!v.isShown) null
        else if (v !is android.widget.EditText && (v as? TextView)?.text?.toString() == text) v
        else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        waitFor("\"$text\" to show") { find(root) != null }
        var view = find(root)!!
        // Climbs to the first clickable ancestor, because the matched label itself may not handle
        // clicks.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    fun Activity.tapText(text: String) = tapText(window.decorView, text)

    /** Picks [item] from the list of the dialog that is open. */
    fun pickFromDialog(item: String) {
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val list = dialog.listView
        // first throws when item is not in the list, which fails the test.
        val position = (0 until list.count).first { list.getItemAtPosition(it).toString() == item }
        list.performItemClick(null, position, list.getItemIdAtPosition(position))
    }

    fun dialogMessage(): String? = (org.robolectric.shadows.ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)
        ?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Sends [body] as JSON to the stand-in, as [phone]'s session, the way the app's calls reach it. */
    fun post(path: String, phone: String, body: org.json.JSONObject): Int {
        val c = java.net.URL("https://backend.example/api/$path").openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("Authorization", "Bearer " + StubBackend.newToken(phone))
        c.outputStream.use { it.write(body.toString().toByteArray()) }
        return c.responseCode
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Confirms [selection] in the date picker that [screen] has open, as its OK button would. */
    fun confirmPicker(screen: androidx.appcompat.app.AppCompatActivity, selection: Any) {
        waitFor("the date picker") { screen.supportFragmentManager.fragments.any { it is MaterialDatePicker<*> } }
        val picker = screen.supportFragmentManager.fragments.filterIsInstance<MaterialDatePicker<*>>().last()
        // The OK button's listeners sit in a private field, so reflection calls them directly
        // instead of clicking.
        val field = MaterialDatePicker::class.java.getDeclaredField("onPositiveButtonClickListeners").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (field.get(picker) as Set<MaterialPickerOnPositiveButtonClickListener<Any>>).forEach { it.onPositiveButtonClick(selection) }
        picker.dismiss()
    }

    /** What a date picker returns for [day]: its midnight in UTC. */
    fun pickerValue(day: java.time.LocalDate): Long = day.atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli()

    /** Runs [block] with the device's time zone set to one west of UTC. */
    fun <T> westOfUtc(block: () -> T): T {
        val old = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        // finally restores the zone even when block fails, so later tests see the original
        // default.
        try { return block() } finally { TimeZone.setDefault(old) }
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
    fun Activity.type(id: Int, value: String) = findViewById<TextView>(id).setText(value)
    fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
}
