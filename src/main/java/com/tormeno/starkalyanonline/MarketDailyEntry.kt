package com.tormeno.starkalyanonline

/**
 * Immutable holder for a daily headline, a subheading and a list of insights.
 */
data class MarketDailyEntry(
    val hero: String,
    val subhead: String,
    val insights: List<DailyInsight>
)
