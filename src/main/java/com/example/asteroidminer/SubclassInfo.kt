/*
 * Holds a name and a description as an immutable value.
 */
package com.example.asteroidminer

data class SubclassInfo(val name: String, val description: String)
