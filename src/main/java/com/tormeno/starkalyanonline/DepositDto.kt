package com.tormeno.starkalyanonline

/**
 * Deposit item parsed from API
 */
data class DepositDto(
    val id: Int,
    val amount: Double,
    val status: String,
    val appName: String,
    val createdAt: String
)
