/*
 * The start (README): runs the app under Robolectric against the stand-in backend and drives it
 * from standard input, one command a line, printing the screen after each:
 *   type ID TEXT | click ID-or-TEXT [N] | nav ID | back | wait | shot FILE.png | quit
 */
package com.tormeno.starkalyanonline.start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.tormeno.starkalyanonline.MainActivity
import com.tormeno.starkalyanonline.stubs.StubBackend
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Runs the session through JUnit so that Robolectric's runner sets up the Android environment. The
 * exit code is 0 only if it passed.
 */
fun main() {
    val result = JUnitCore().run(StartSession::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    System.exit(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartSession {
    /**
     * The back stack as lifecycle controllers, with the top last. open() and settle() keep it in
     * step with started and finished activities.
     */
    private val stack = ArrayList<ActivityController<out Activity>>()
    /**
     * Toasts already printed, so each one shows once.
     */
    private var toasts = 0
    private val snackbarsSeen = HashSet<View>()
    private val snackbars = ArrayList<String>()
    private val top get() = stack.last().get()
    /**
     * Drawing into this 1x1 bitmap only runs the views' draw code, and what it draws is thrown
     * away.
     */
    private val frame by lazy { Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) }

    @Test
    fun session() {
        println("stand-in backend on 127.0.0.1:${StubBackend.start()}")
        // Frames then run as settle advances the clock, instead of each frame moving it on: a
        // marquee would otherwise run the clock far ahead in one step, and a snackbar come and go.
        ShadowChoreographer.setPaused(true)
        open(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        settle(1500)
        print()
        val input = System.`in`.bufferedReader()
        while (true) {
            // End of input ends the session, as quit does.
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            if (line == "quit") break
            println("> $line")
            try {
                run(line)
            } catch (e: Exception) {
                println("error: ${e.message}")
            }
            settle(if (line == "wait") 4000 else 1500)
            print()
        }
    }

    private fun run(line: String) {
        // limit = 3 keeps the spaces in typed text: "type etName Asha V" sets "Asha V".
        val parts = line.split(" ", limit = 3)
        val arg = parts.getOrNull(1).orEmpty()
        when (parts[0]) {
            "type" -> (find(arg, 1) as? EditText ?: error("no field $arg")).setText(parts.getOrNull(2).orEmpty())
            "click" -> click(line.removePrefix("click").trim())
            "nav" -> nav(arg)
            "back" -> dialog()?.dismiss() ?: top.onBackPressed()
            "wait" -> Unit
            "shot" -> shot(arg)
            else -> error("unknown command ${parts[0]}")
        }
    }

    /** `click TEXT N` picks the Nth match; a number alone at the end is read as N. */
    private fun click(target: String) {
        // "click Open 2" gives n = 2 and what = "Open". A lone "500" has no space, so it gives no
        // n and is matched as text.
        val n = target.substringAfterLast(" ", "").toIntOrNull()
        val what = if (n != null) target.substringBeforeLast(" ") else target
        val nth = n ?: 1
        var view: View? = find(what, nth)
        if (view == null) {
            // An item of a dialog's list that is not laid out is found by its value.
            val list = dialog()?.let { views(it.window!!.decorView).filterIsInstance<AdapterView<*>>().firstOrNull() }
            val items = list?.let { (0 until it.count).filter { i -> it.getItemAtPosition(i).toString() == what } }.orEmpty()
            if (items.size < nth) error("nothing to click named $what")
            list!!.performItemClick(null, items[nth - 1], list.getItemIdAtPosition(items[nth - 1])); return
        }
        // A day of a date picker's month grid, say, is an item of its AdapterView.
        (view?.parent as? AdapterView<*>)?.let { grid ->
            val position = grid.getPositionForView(view)
            grid.performItemClick(view, position, grid.getItemIdAtPosition(position)); return
        }
        // Text inside a clickable row is clicked through its nearest clickable ancestor.
        while (view != null && !view.isClickable) view = view.parent as? View
        (view ?: error("$what is not clickable")).performClick()
    }

    private fun nav(idName: String) {
        val id = idOf(idName)
        val drawer = top.findViewById<NavigationView>(idOf("nav_view"))
        if (drawer != null && drawer.menu.findItem(id) != null) {
            drawer.menu.performIdentifierAction(id, 0)
        } else {
            shadowOf(top).clickMenuItem(id)
        }
    }

    private fun shot(file: String) {
        val root = dialog()?.window?.decorView ?: top.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(File(file)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote $file")
    }

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * getIdentifier gives 0 for a name it does not know.
     */
    private fun idOf(name: String) = top.resources.getIdentifier(name, "id", top.packageName)
        .takeIf { it != 0 } ?: error("no id $name")

    private fun idName(v: View) = if (v.id == View.NO_ID || v.id == 0) "_"
    else runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("_")

    /**
     * A view that is not shown hides its whole subtree from finding, clicking and printing.
     */
    private fun views(root: View): List<View> = if (!root.isShown) emptyList()
    else listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Matches by id name, then by shown text or content description, in the open dialog first. */
    private fun find(what: String, nth: Int): View? {
        val roots = listOfNotNull(dialog()?.window?.decorView, top.window.decorView)
        for (root in roots) {
            val all = views(root)
            val byId = all.filter { idName(it) == what }
            // && binds before ||, so an EditText is never matched by its text but is matched by
            // its content description.
            val byText = all.filter { it !is EditText && (it as? TextView)?.text?.toString()?.equals(what, true) == true ||
                it.contentDescription?.toString()?.equals(what, true) == true }
            // What is on screen comes first, as a day of the month shown before one scrolled away.
            (byId + byText).sortedBy { !it.getGlobalVisibleRect(Rect()) }.getOrNull(nth - 1)?.let { return it }
        }
        return null
    }

    private fun open(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // CLEAR_TASK destroys every activity. Otherwise the old top is only paused and stopped,
        // and it stays below.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            stack.forEach { it.pause().stop().destroy() }
            stack.clear()
        } else {
            stack.lastOrNull()?.pause()?.stop()
        }
        stack += Robolectric.buildActivity(type, intent).setup()
    }

    /** Runs the main looper for [ms] of real time, following started and finished activities. */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        // Each pass advances the looper 50 ms and sleeps 10 ms of real time, so 1500 ms of real
        // time runs at most 150 passes, or 7500 ms of looper time.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // An activity may start the next one while it is being set up, so all are taken.
            while (true) {
                val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
                // Intents with no component, such as a share chooser or a link, are only printed.
                if (next.component != null) open(next)
                else println("opened outside the app: ${describe(next)}")
            }
            val finished = stack.filter { it.get().isFinishing }
            if (finished.isNotEmpty()) {
                // The activity below is restarted and resumed only when the top one finished.
                val wasTop = stack.last() in finished
                finished.forEach { stack.remove(it); it.pause().stop().destroy() }
                if (wasTop && stack.isNotEmpty()) stack.last().restart().resume()
                if (stack.isEmpty()) { println("the app closed"); System.exit(0) }
            }
            val window = stack.lastOrNull()?.get()?.window?.decorView
            // Robolectric draws no frames, and a drawer slides (computeScroll) only as it is drawn.
            window?.draw(frame)
            // A snackbar may be gone again before the screen prints, so each is noted as it shows.
            listOfNotNull(dialog()?.window?.decorView, window).flatMap(::views)
                .filter { idName(it) == "snackbar_text" && snackbarsSeen.add(it) }
                .forEach { snackbars += "snackbar: ${(it as TextView).text}" }
            Thread.sleep(10)
        }
    }

    private fun describe(intent: Intent): String {
        // A chooser carries the real intent in EXTRA_INTENT.
        val inner = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: intent
        return listOfNotNull(inner.action, inner.dataString, inner.getStringExtra(Intent.EXTRA_TEXT)?.let { "text=$it" },
            inner.`package`?.let { "package=$it" }).joinToString(" ")
    }

    private fun print() {
        println("== ${top.javaClass.simpleName} ==")
        views(top.window.decorView).forEach { line(it)?.let(::println) }
        // Only the latest toast since the last print is shown.
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount()
            println("toast: ${ShadowToast.getTextOfLatestToast()}")
        }
        snackbars.forEach(::println)
        snackbars.clear()
        dialog()?.let { d ->
            println("-- dialog --")
            views(d.window!!.decorView).forEach { v ->
                if (v is AdapterView<*>) {
                    // List dialogs print at most 30 items.
                    val count = v.count
                    (0 until minOf(count, 30)).forEach { println("item: ${v.getItemAtPosition(it)}") }
                    if (count > 30) println("… ${count - 30} more items")
                } else if (v.parent !is AdapterView<*>) line(v)?.let(::println)
            }
        }
        println()
        System.out.flush()
    }

    private fun line(v: View): String? {
        if (v is android.webkit.WebView) return "${idName(v)}: ${shadowOf(v).lastLoadedUrl}"
        if (v !is TextView) return null
        val text = v.text?.toString().orEmpty()
        // A field prints even when empty, with its hint and error.
        if (v is EditText) return "${idName(v)}: $text" + (v.hint?.let { " (hint: $it)" } ?: "") + (v.error?.let { " (error: $it)" } ?: "")
        if (text.isBlank()) return null
        val kind = if (v is android.widget.Button) " [button${if (!v.isEnabled) ", disabled" else ""}]" else ""
        return "${idName(v)}: $text$kind"
    }
}
