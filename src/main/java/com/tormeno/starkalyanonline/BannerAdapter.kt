/*
 * Binds a list of banner sources to image views in a RecyclerView, where a source may be an
 * embedded base64 image (a data URI or bare base64 text) or an ordinary URL. onBindViewHolder asks
 * extractBase64Payload for embedded data and decodes it to a bitmap when it can. Otherwise it
 * hands the trimmed string to Glide to load.
 */
package com.tormeno.starkalyanonline

import android.graphics.BitmapFactory
import android.util.Base64
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

class BannerAdapter(private val urls: List<String>) :
    RecyclerView.Adapter<BannerAdapter.VH>() {

    inner class VH(val img: ImageView) : RecyclerView.ViewHolder(img)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val img = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_banner, parent, false) as ImageView
        return VH(img)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val source = urls[position].trim()
        val base64Payload = extractBase64Payload(source)
        val decodedBitmap = base64Payload?.let {
            // Malformed base64 makes decode throw, which runCatching turns into null.
            // BitmapFactory also returns null for bytes that are not an image. Either way the
            // source falls through to the Glide path below.
            runCatching { Base64.decode(it, Base64.DEFAULT) }
                .getOrNull()
                ?.let { bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }
        }
        if (decodedBitmap != null) {
            // A load still pending from the holder's earlier URL would overwrite the decoded banner.
            Glide.with(holder.img).clear(holder.img)
            holder.img.setImageBitmap(decodedBitmap)
        } else {
            Glide.with(holder.img).load(source).into(holder.img)
        }
    }

    override fun getItemCount() = urls.size

    // Returns the base64 image data from a data URI or a raw base64 string, or null for a normal URL.
    private fun extractBase64Payload(value: String): String? {
        if (value.startsWith("data:image/", ignoreCase = true)) {
            // A data URI without a "base64," marker gives an empty payload here, so it returns
            // null.
            val payload = value.substringAfter("base64,", "")
            return payload.takeIf { it.isNotBlank() }
        }

        val compact = value.replace("\\s".toRegex(), "")
        // Text shorter than 80 characters once whitespace is removed is treated as a URL. This
        // stops short alphanumeric strings from being taken as image data.
        if (compact.length < 80) return null
        val isLikelyBase64 = compact.matches(Regex("^[A-Za-z0-9+/=]+$"))
        return if (isLikelyBase64) compact else null
    }
}
