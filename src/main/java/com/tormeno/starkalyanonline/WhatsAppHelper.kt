/*
 * Opens a chat with a phone number by trying WhatsApp, then WhatsApp Business, then any app that
 * handles the wa.me web link. The raw number is reduced to digits, prefixed with a country code
 * when it has ten, and placed in the link path, with an optional message as the text query
 * parameter. Each launch reports failure as ActivityNotFoundException, which becomes a Boolean
 * result.
 */
package com.tormeno.starkalyanonline

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object WhatsAppHelper {
    private const val PACKAGE_WHATSAPP = "com.whatsapp"
    private const val PACKAGE_WHATSAPP_BUSINESS = "com.whatsapp.w4b"

    /**
     * Returns false when the number has no digits or no app can open the link; true means an
     * activity was started, not that a message was sent.
     */
    fun openChat(context: Context, rawNumber: String?, message: String? = null): Boolean {
        val sanitized = sanitizePhone(rawNumber)
        if (sanitized.isBlank()) return false

        val uri = buildUri(sanitized, message)
        if (launchWithPackage(context, uri, PACKAGE_WHATSAPP)) return true
        if (launchWithPackage(context, uri, PACKAGE_WHATSAPP_BUSINESS)) return true

        // The last attempt names no package, so a browser or any other handler of the link may
        // open it.
        return try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, uri).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            )
            true
        } catch (_: ActivityNotFoundException) {
            false
        }
    }

    private fun sanitizePhone(rawNumber: String?): String {
        // Every non-digit is dropped, so "+91 98765-43210" becomes "919876543210", which at 12
        // digits is returned unchanged.
        val digits = buildString {
            rawNumber.orEmpty().forEach { c -> if (c.isDigit()) append(c) }
        }
        if (digits.isBlank()) return ""
        // A 10-digit local number gets the 91 country code, so 9876543210 becomes 919876543210,
        // and 9123456780 becomes 919123456780; longer numbers already carry their code.
        return if (digits.length == 10) "91$digits" else digits
    }

    private fun buildUri(phone: String, message: String?): Uri {
        return Uri.Builder()
            .scheme("https")
            .authority("wa.me")
            .appendPath(phone)
            .apply {
                // A null or blank message leaves out the parameter; appendQueryParameter encodes
                // spaces and symbols in the text.
                if (!message.isNullOrBlank()) {
                    appendQueryParameter("text", message)
                }
            }
            .build()
    }

    private fun launchWithPackage(context: Context, uri: Uri, packageName: String): Boolean {
        return try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, uri).apply {
                    // Limits the intent to that one app, so startActivity throws when it is not
                    // installed and the caller moves on.
                    setPackage(packageName)
                    // NEW_TASK lets the launch work from a context that is not an Activity, such
                    // as the application context.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            )
            true
        } catch (_: ActivityNotFoundException) {
            false
        }
    }
}
