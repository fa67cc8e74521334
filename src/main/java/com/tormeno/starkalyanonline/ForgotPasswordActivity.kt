/*
 * Lets a user ask for a password reset by opening a WhatsApp chat with a prefilled message.
 * onCreate binds the views, starts Config loading and wires up three controls: the request button,
 * the floating WhatsApp button and back. The request button runs openChatWithValidation, which
 * keeps only the digits, requires exactly ten and builds the message. The floating button opens
 * the chat with no text. Both paths end in launchWhatsApp, which uses Config.WHATSAPP and shows a
 * toast when WhatsAppHelper.openChat returns false.
 */
package com.tormeno.starkalyanonline

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import android.os.Bundle

class ForgotPasswordActivity : BaseActivity() {
    private lateinit var etMobile: EditText
    private lateinit var btnRequest: MaterialButton
    private lateinit var fabWhatsApp: FloatingActionButton
    private lateinit var ivBack: ImageButton
    private lateinit var loader: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        etMobile = findViewById(R.id.etMobile)
        btnRequest = findViewById(R.id.btnRequest)
        fabWhatsApp = findViewById(R.id.fabWhatsApp)
        ivBack = findViewById(R.id.ivBack)
        loader = findViewById(R.id.loaderOverlay)

        Config.ensureLoaded(this) { }

        loader.visibility = View.GONE
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)

        // Returning false leaves the touch unconsumed, so the click listener still fires. The
        // scale is only press feedback: it shrinks to 94% on down and returns to full size on up
        // or cancel.
        btnRequest.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.animate().scaleX(0.94f).scaleY(0.94f).setDuration(80).start()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(80).start()
            }
            false
        }

        btnRequest.setOnClickListener { openChatWithValidation() }
        fabWhatsApp.setOnClickListener { launchWhatsApp() }
        ivBack.setOnClickListener { finish() }
    }

    private fun openChatWithValidation() {
        // Only the digits are kept, so "98765 43210" becomes 9876543210 and passes the ten-digit
        // check. An entry with a leading +91 keeps twelve digits and fails.
        val mobile = etMobile.text.toString().filter { it.isDigit() }
        if (mobile.length != 10) { toast("Enter a valid 10-digit mobile number"); return }
        val message = "Hello, I'd like to reset my password. My mobile number is $mobile"
        launchWhatsApp(message)
    }

    private fun launchWhatsApp(message: String? = null) {
        if (!WhatsAppHelper.openChat(this, Config.WHATSAPP, message)) {
            Log.d("tag",Config.WHATSAPP)
            Toast.makeText(this, "WhatsApp number not available", Toast.LENGTH_SHORT).show()
        }
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
