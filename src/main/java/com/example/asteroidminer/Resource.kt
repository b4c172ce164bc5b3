/*
 * Describes a minable resource by its name, tier and base value.
 */
package com.example.asteroidminer

data class Resource(
    val name: String,
    val tier: ResourceTier,
    val baseValue: Int
)
