/*
 * Checks the number sets in Config against the game's rules: the jodi list, the three pana lists
 * and the sangam lists built from them.
 */
package com.tormeno.starkalyanonline

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ConfigTest {
    /** The game's digit order, in which 0 ranks above 9. */
    private val rank = { c: Char -> "1234567890".indexOf(c) }

    @Test
    fun numberSetsFollowTheGamesRule() {
        assertEquals((0..99).map { "%02d".format(it) }, Config.jodiDigit)
        // Each pana list is paired with the number of distinct digits its members must have. The
        // expected sizes 120 + 90 + 10 make 220, which is every unordered choice of three digits
        // from ten with repeats allowed.
        val sets = listOf(Config.singlePana to 3, Config.doublePana to 2, Config.triplePana to 1)
        assertEquals(listOf(120, 90, 10), sets.map { it.first.size })
        sets.forEach { (set, distinct) ->
            assertEquals(set.size, set.toSet().size)
            set.forEach { pana ->
                assertEquals(3, pana.length)
                assertEquals(distinct, pana.toSet().size)
                // Digits must not fall in rank from left to right. For example, 190 passes with
                // ranks 0, 8, 9, while 019 would fail because 0 ranks after 1.
                assertTrue(pana, pana.zipWithNext().all { (a, b) -> rank(a) <= rank(b) })
            }
        }
        assertTrue(listOf("127", "190", "550", "000").all { it in Config.singlePana + Config.doublePana + Config.triplePana })
        val all = (Config.singlePana + Config.doublePana + Config.triplePana).toSet()
        listOf(Config.halfSangamDigits, Config.fullSangamOpen, Config.fullSangamClose).forEach { assertEquals(all, it.toSet()) }
    }
}
