/*
 * Holds one result record as nullable text fields, with open and close values and several optional
 * dates.
 */
package com.tormeno.starkalyanonline

data class ResultDto(
    val open_pana: String?,
    val open_digit: String?,
    val close_digit: String?,
    val close_pana: String?,

    val created_at: String? = null,
    val date: String? = null,
    val win_date: String? = null,
    val result_date: String? = null,
)
