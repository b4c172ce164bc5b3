/*
 * Names event kinds, such as hull damage or fuel loss.
 */
package com.example.asteroidminer

enum class EventType {
    HULL_DAMAGE,
    FUEL_LOSS,
    ITEM_DISCOVERY,
    RESOURCE_BONUS,
    SCAN_BONUS,
    SPECIAL,
    DOUBLE_MINE
}
