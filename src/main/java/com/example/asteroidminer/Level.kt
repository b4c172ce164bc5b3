package com.example.asteroidminer

// Defines the properties of each ship level, used for progression and enhancements.
data class Level(
    val level: Int,
    val scansRequired: Int,
    val enhancement: String
)
