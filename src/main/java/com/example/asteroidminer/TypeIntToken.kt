/*
 * Keeps the Map<String, Int> type that erasure would lose, for Gson.
 */
package com.example.asteroidminer

import com.google.gson.reflect.TypeToken

class TypeIntToken : TypeToken<Map<String, Int>>()
