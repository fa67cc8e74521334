/*
 * Holds one game's name, open and close times, optional schedule status and result.
 */
package com.tormeno.starkalyanonline

data class GameDto(
    val id: Int,
    val game_name_hindi: String,
    val open_time: String,
    val close_time: String,
    val schedule_status: String?,
    val result: ResultDto
)
