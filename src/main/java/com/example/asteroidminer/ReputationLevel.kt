/*
 * Holds one reputation tier: its rating label, numeric level and required points.
 */
package com.example.asteroidminer

data class ReputationLevel(
    val rating: String,
    val level: Int,
    val pointsRequired: Int
)
