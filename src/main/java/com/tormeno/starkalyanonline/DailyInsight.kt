/*
 * Holds one insight entry as a tag, a title and body text.
 */
package com.tormeno.starkalyanonline

data class DailyInsight(
    val tag: String,
    val title: String,
    val body: String
)
