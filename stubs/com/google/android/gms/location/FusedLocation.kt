/*
 * Stand-in for Google Play services' fused location provider (com.google.android.gms.location),
 * which needs Play services on a device. Only the members the game calls are here; fixes are
 * handed on from Android's own LocationManager (GPS provider), so any host that feeds that
 * provider, such as Robolectric's location shadows, drives the game's location callbacks.
 */
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

object LocationServices {
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

class FusedLocationProviderClient(private val context: Context) {
    private val manager get() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = mutableMapOf<LocationCallback, LocationListener>()

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper) {
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        listeners.put(callback, listener)?.let { manager.removeUpdates(it) }
        // Priority is ignored and only the GPS provider is used, unlike Play services, which
        // chooses among providers by priority.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minOf(request.interval, request.minUpdateIntervalMillis), 0f, listener, looper)
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        listeners.remove(callback)?.let { manager.removeUpdates(it) }
    }
}

class LocationRequest private constructor(var priority: Int, var interval: Long) {
    var minUpdateIntervalMillis: Long = interval

    class Builder(private val priority: Int, private val intervalMillis: Long) {
        private var minUpdateIntervalMillis = intervalMillis
        fun setWaitForAccurateLocation(wait: Boolean) = this
        fun setMinUpdateIntervalMillis(millis: Long) = apply { minUpdateIntervalMillis = millis }
        fun build() = LocationRequest(priority, intervalMillis).also { it.minUpdateIntervalMillis = minUpdateIntervalMillis }
    }

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        fun create() = LocationRequest(PRIORITY_HIGH_ACCURACY, 3600000L)
    }
}

abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult) {}
}

class LocationResult(val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()
}
