/*
 * Enumerates six named sound identifiers.
 */
package com.example.asteroidminer

enum class Sound {
    SCAN,
    MINE,
    WARP,
    THRUSTER,
    FACILITY_AMBIENCE,
    UI_CLICK
}
