/*
 * Makes MaterialToolbars in activities that extend this class sit below the status bar. Each time
 * the content view changes, it walks the view tree from android.R.id.content and installs a
 * window-insets listener on each MaterialToolbar it finds. A view tag makes sure each toolbar gets
 * the listener only once. The listener adds the status-bar inset to the toolbar's saved top
 * padding and, when the toolbar has a fixed height, to that height as well.
 */
package com.tormeno.starkalyanonline

import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.google.android.material.appbar.MaterialToolbar

open class BaseActivity : AppCompatActivity() {

    override fun onContentChanged() {
        super.onContentChanged()
        applyToolbarSafeAreaInsets()
    }

    private fun applyToolbarSafeAreaInsets() {
        val root = findViewById<ViewGroup>(android.R.id.content) ?: return
        applyToolbarInsetsRecursively(root)
    }

    private fun applyToolbarInsetsRecursively(view: View) {
        if (view is MaterialToolbar) {
            installToolbarInsetHandler(view)
        }

        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                applyToolbarInsetsRecursively(view.getChildAt(i))
            }
        }
    }

    private fun installToolbarInsetHandler(toolbar: MaterialToolbar) {
        if (toolbar.getTag(R.id.tag_toolbar_inset_applied) == true) {
            return
        }

        // Remember the original padding and height so repeated inset passes don't accumulate.
        toolbar.setTag(R.id.tag_toolbar_inset_applied, true)
        toolbar.setTag(R.id.tag_toolbar_original_padding_top, toolbar.paddingTop)
        // If layoutParams is null here, null is stored, and the listener then falls back to
        // WRAP_CONTENT, which leaves the height alone.
        toolbar.setTag(R.id.tag_toolbar_original_height, toolbar.layoutParams?.height)

        ViewCompat.setOnApplyWindowInsetsListener(toolbar) { view, insets ->
            val statusInsetTop = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val originalPaddingTop = view.getTag(R.id.tag_toolbar_original_padding_top) as? Int ?: 0
            val originalHeight = view.getTag(R.id.tag_toolbar_original_height) as? Int
                ?: ViewGroup.LayoutParams.WRAP_CONTENT

            view.setPadding(
                view.paddingLeft,
                originalPaddingTop + statusInsetTop,
                view.paddingRight,
                view.paddingBottom
            )

            // WRAP_CONTENT and MATCH_PARENT are negative constants, so only a fixed pixel height
            // is grown; for example, 56px with a 24px inset becomes 80px. The inequality check
            // skips reassigning the params when the height already matches.
            if (originalHeight > 0 && view.layoutParams.height != originalHeight + statusInsetTop) {
                view.layoutParams = view.layoutParams.apply {
                    height = originalHeight + statusInsetTop
                }
            }

            insets
        }

        ViewCompat.requestApplyInsets(toolbar)
    }
}
