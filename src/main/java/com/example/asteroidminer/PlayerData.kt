/*
 * Holds one player's whole mutable game state (names, counters, credits, upgrades, story flags and
 * keyed reputation, status and rank maps) in one data class.
 */
package com.example.asteroidminer

/**
 * With no arguments this builds a new player with 1000 credits, zeroed counters, false flags and
 * empty strings. Each instance gets its own fresh maps, but copy() reuses the same map objects, so
 * editing a copy's map also changes the original's.
 */
data class PlayerData(
    // --- Pilot & Ship Info ---
    var pilotName: String = "",
    var shipName: String = "",

    // --- Core Stats ---
    var miningLevel: Int = 0,
    var successfulScans: Int = 0,
    var totalCredits: Int = 1000,
    var pottedPlantsReturned: Int = 0,

    // --- Inventory ---
    var hasExileScannerUpgrade: Boolean = false,
    var facilityFindingBonus: Float = 0.0f,

    // --- Story Flags ---
    var hasJoinedPrimaryFaction: Boolean = false,
    var hasMetGrizzledMiner: Boolean = false,
    var hasMetSylvanRest: Boolean = false,
    var hasMetSylvanWisdom: Boolean = false,
    var sylvanWisdomIndex: Int = 0,

    // --- Reputation & Standing Systems ---
    var factionReputation: MutableMap<String, Int> = mutableMapOf(),
    var guildReputation: MutableMap<String, Int> = mutableMapOf(),
    var speciesReputation: MutableMap<String, Int> = mutableMapOf(),
    var factionStatus: MutableMap<String, String> = mutableMapOf(),
    var guildStatus: MutableMap<String, String> = mutableMapOf(),
    var speciesStatus: MutableMap<String, String> = mutableMapOf(),
    var factionRank: MutableMap<String, Int> = mutableMapOf(),
    var factionSubclass: MutableMap<String, String> = mutableMapOf(),

    // --- Insurance ---
    var insuranceClaims: Int = 0
)
