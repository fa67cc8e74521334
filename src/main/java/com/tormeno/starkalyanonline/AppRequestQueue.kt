package com.tormeno.starkalyanonline

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * The one Volley queue that every screen sends its requests through. Its dispatcher threads start
 * on first use and live as long as the app, instead of a new set for each request.
 */
object AppRequestQueue {
    private var queue: RequestQueue? = null

    /**
     * Synchronized so that two first calls from different threads cannot build two queues. The
     * application context keeps no activity alive through the queue.
     */
    @Synchronized
    fun of(context: Context): RequestQueue =
        queue ?: Volley.newRequestQueue(context.applicationContext).also { queue = it }
}
