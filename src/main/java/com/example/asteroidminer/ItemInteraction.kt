package com.example.asteroidminer

// Defines the outcome of a ship interacting with a special item.
data class ItemInteraction(
    val item: String,
    val creditValue: Int,
    val effect: String,
    val interestedParty: String,
    val message: String
)
