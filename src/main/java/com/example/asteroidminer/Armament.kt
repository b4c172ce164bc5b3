/*
 * Holds one weapon's catalogue entry: name, cost, mass and damage.
 */
package com.example.asteroidminer

data class Armament(val name: String, val cost: Int, val mass: Int, val damage: Int)
