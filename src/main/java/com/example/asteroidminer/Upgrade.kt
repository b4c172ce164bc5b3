/*
 * Holds an upgrade's required level, name, cost and mass as an immutable value.
 */
package com.example.asteroidminer

data class Upgrade(val levelRequired: Int, val name: String, val cost: Int, val mass: Int)
