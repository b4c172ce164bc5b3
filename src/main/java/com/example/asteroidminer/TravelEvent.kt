package com.example.asteroidminer

/**
 * A point of interest met while travelling; type names the outcome handled by
 * GameManager.handleTravelEvent.
 */
data class TravelEvent(val type: String)
