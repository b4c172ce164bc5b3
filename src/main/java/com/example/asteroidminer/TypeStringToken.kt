/*
 * Keeps the Map<String, String> type that erasure would lose, for Gson.
 */
package com.example.asteroidminer

import com.google.gson.reflect.TypeToken

class TypeStringToken : TypeToken<Map<String, String>>()
