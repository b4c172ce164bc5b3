/*
 * Holds one mining event's text, type, amount and optional item.
 */
package com.example.asteroidminer

data class MiningEvent(
    val name: String,
    val description: String,
    val type: EventType,
    val value: Int,
    val item: String? = null
)
