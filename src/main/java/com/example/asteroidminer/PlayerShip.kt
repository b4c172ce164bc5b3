/*
 * Holds the whole state of a player's ship in one mutable data class: maximum stats, current
 * levels, equipment slot counts with maps of installed items, component HP, upgrades, discoveries,
 * action timings and hull model figures. Current hull, shield and fuel start from the matching
 * maximum values unless they are passed in.
 */
package com.example.asteroidminer

/**
 * Defaults can refer to earlier parameters, so passing maxHullStrength = 3000 alone gives
 * currentHullStrength 3000. copy() is shallow, so a copied ship shares the same cargo, equipment,
 * upgrade and discovery maps as the original.
 */
data class PlayerShip(
    var shipClass: String = "Mining Barge",
    var shipName: String = "Default",
    
    // Maximum statistics
    var maxHullStrength: Int = 2500,
    var maxShieldStrength: Int = 0,
    var totalFuel: Int = 200,
    var totalCargo: Int = 50,

    // Current status levels
    var currentHullStrength: Int = maxHullStrength,
    var currentShieldStrength: Int = maxShieldStrength,
    var fuelRemaining: Int = totalFuel,
    val cargoHold: MutableMap<Resource, Int> = mutableMapOf(),

    // Equipment Slots
    var mainGunSlots: Int = 0,
    var turretSlots: Int = 0,
    var batterySlots: Int = 0,
    val installedGuns: MutableMap<String, Int> = mutableMapOf(),
    val installedTurrets: MutableMap<String, Int> = mutableMapOf(),
    val installedBatteries: MutableMap<String, Int> = mutableMapOf(),

    // Ship's Vital Organs HP
    var computerHP: Int = 40,
    var mechanicalHP: Int = 40,
    var electronicsHP: Int = 40,
    var shieldGeneratorHP: Int = 80,
    var powerPlantHP: Int = 80,
    var enginesHP: Int = 80,

    // Purchased upgrades
    val purchasedUpgrades: MutableMap<String, Int> = mutableMapOf(),

    // Discoveries log
    val discoveries: MutableMap<String, Int> = mutableMapOf(),

    // Action times in seconds and fuel consumption
    var scanTimeSeconds: Int = 3,
    var mineTimeSeconds: Int = 3,
    var fuelConsumptionPer10m: Float = 1.0f,

    // Hull model details
    var shipDescription: String = "",
    var maxCrew: Int = 0,
    var baseMaxHullStrength: Int = 0,
    var baseMaxCargo: Int = 0,
    var scanSpeed: Int = 0,
    var miningSpeed: Int = 0,
    var travelSpeed: Int = 0,
    var maxScanSpeed: Int = 0,
    var maxMiningSpeed: Int = 0,
    var maxTravelSpeed: Int = 0
)
