package com.example.asteroidminer

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** GameManager is one object for the whole test JVM: each test starts from a new game with this. */
fun freshGame() {
    // The survival tests expect these pilot and ship names.
    GameManager.playerData = PlayerData(pilotName = "Tester", shipName = "Testship")
    GameManager.playerShip = PlayerShip().apply { installedGuns["Mining Laser"] = 1 }
    // The fields set after startNewRun override whatever it sets, so they must stay after it.
    GameManager.startNewRun()
    GameManager.isRunInProgress = false
    GameManager.isFirstLaunch = false
    GameManager.isEnginesOn = true
    GameManager.isGpsDisabled = false
    GameManager.forcedFacilityType = null
    GameManager.forcedFacilityLevel = null
    GameManager.tugboatUses = 0
    GameManager.upgradesPurchasedToday = 0
    GameManager.hasPurchasedUpgradeThisVisit = false
    // A new set each time, so names used in one test do not carry into the next.
    GameManager.usedPilotNames = mutableSetOf()
    GameManager.distanceWalkedToday = 0f
    GameManager.resourceBonusMultiplier = 1.0
    GameManager.isBonusMineAvailable = false
    GameManager.discoveredResource = null
    GameManager.hasUsedInterleavedRescan = false
    GameManager.deceasedCaptainName = null
    GameManager.deceasedShipName = null
}

/**
 * Throws if no dialog was shown or the latest one is not an AlertDialog.
 */
fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

/** Every dialog shown so far under this title, oldest first. */
fun dialogsTitled(title: String): List<AlertDialog> = ShadowDialog.getShownDialogs().map { it as AlertDialog }.filter { it.titleText == title }

/**
 * A missing view gives the text "null" instead of throwing, because toString() is called on the
 * null.
 */
val AlertDialog.messageText: String get() = findViewById<TextView>(android.R.id.message)?.text.toString()

val AlertDialog.titleText: String get() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text.toString()

/** Presses one of the dialog's buttons (AlertDialog.BUTTON_POSITIVE, ...) and runs what it posts. */
fun AlertDialog.press(which: Int) {
    getButton(which).performClick()
    ShadowLooper.idleMainLooper()
}

/** Hands the GPS provider fix number [n] of a walk north, [metresNorth] from its start and 2 s after the one before, and runs what it posts. */
fun Context.gpsFix(metresNorth: Double, n: Long): Location = Location(LocationManager.GPS_PROVIDER).apply {
    // 111,200 m per degree of latitude: 556 m north adds about 0.005°.
    latitude = 50.0 + metresNorth / 111_200.0
    longitude = 8.0
    // Fix 3 is stamped 1,006,000 ms, 6 s after fix 0.
    time = 1_000_000L + n * 2000
    elapsedRealtimeNanos = n * 2_000_000_000L
    shadowOf(getSystemService(LocationManager::class.java)).simulateLocation(this)
    ShadowLooper.idleMainLooper()
}
