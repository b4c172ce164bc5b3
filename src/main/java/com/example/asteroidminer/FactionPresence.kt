package com.example.asteroidminer

/**
 * Represents the presence of the three alliance groups.
 */
data class FactionPresence(
    val species: Int,
    val factions: Int,
    val guilds: Int
)
