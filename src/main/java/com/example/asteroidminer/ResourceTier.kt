/*
 * Enumerates the six tiers a Resource can carry in its tier field.
 */
package com.example.asteroidminer

enum class ResourceTier {
    COMMON,
    UNCOMMON,
    RARE,
    EXOTIC,
    METASTABLE,
    SPECIAL
}
