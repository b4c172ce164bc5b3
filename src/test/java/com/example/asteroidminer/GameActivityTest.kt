/*
 * Exercises GameActivity under Robolectric. Each test resets and saves the game, starts the screen
 * by an explicit intent, then drives distance, scans, fuel and hull loss through button presses or
 * location fixes, pinning the random draws each step makes. breachByScan brings the hull to zero
 * and leaves the hourly survival prompt open; the tests that use it end either in a rescue or in
 * the air running out. Activity results are fed back with receiveResult to check what the screen
 * does when FacilityActivity returns.
 */
package com.example.asteroidminer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {

    /** Saves the game and starts GameActivity by an explicit intent, as the first screen. */
    private fun start(): GameActivity {
        val app = RuntimeEnvironment.getApplication()
        GameManager.saveGame(app)
        return Robolectric.buildActivity(GameActivity::class.java, Intent(app, GameActivity::class.java)).setup().get()
    }

    private fun GameActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** A scan finds a common resource, then the Pirate Ammo-Cache scan event takes the last 250 hull. */
    private fun breachByScan(): GameActivity {
        val activity = start()
        GameManager.isEncounterActive = true
        GameManager.encounteredObjectType = "asteroid"
        // 250 is exactly what the Pirate Ammo-Cache event takes, so the hull ends at zero.
        GameManager.playerShip.currentHullStrength = 250
        // Five draws are pinned for the scan and the event it brings, in the order the scan makes
        // them. Changing how many draws the scan makes, or their order, breaks this setup.
        pinRandom({ Random.nextInt(100) == 0 }, { Random.nextInt(15) < 14 }, { Random.nextInt(1, 11) > 0 },
            { Random.nextInt(100) == 0 }, { Random.nextInt(9) == 6 })
        activity.findViewById<Button>(R.id.scanButton).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(GameManager.isRunInProgress)
        assertEquals("Pirate Ammo-Cache", latestDialog().titleText)
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Hull: 0/2500", activity.text(R.id.hullStrengthLabel))
        // The destroyed dialog need not be the latest one, so it is found by title and must be the
        // only one.
        dialogsTitled("SHIP DESTROYED").single().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Adrift", latestDialog().titleText)
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        // The first wait prompt reports 22 hours left.
        assertEquals("Wait one hour\nTime remaining: 22 hours", latestDialog().messageText)
        return activity
    }

    @Test
    fun startedByIntentShowsItsStatusAndTenMetresMoveTheRun() {
        freshGame()
        val activity = start()
        assertEquals("Mining cruise mode engaged, scanners active and awaiting target.", activity.text(R.id.statusText))
        assertEquals("Hull: 2500/2500", activity.text(R.id.hullStrengthLabel))
        assertEquals("Credits: 1000", activity.text(R.id.creditsLabel))

        // A draw of 1.0 or more on this 0 to 100 scale means the move brings no travel event.
        pinRandom({ Random.nextDouble() * 100 >= 1.0 }) // no travel event
        activity.findViewById<Button>(R.id.manualDistanceButton).performClick()
        // One manual press adds 10 metres.
        assertEquals("Distance: 10m", activity.text(R.id.distanceText))

        activity.findViewById<Button>(R.id.engineToggleButton).performClick()
        assertEquals("Engines offline. Ready to engage.", activity.text(R.id.statusText))
        assertEquals("Start Engines", activity.text(R.id.engineToggleButton))
        activity.findViewById<Button>(R.id.manualDistanceButton).performClick()
        // With engines off, a manual press adds nothing and the distance stays at 10m.
        assertEquals("Distance: 10m", activity.text(R.id.distanceText))
    }

    @Test
    fun gpsFixesMoveTheRunUntilTheScreenIsDestroyed() {
        freshGame()
        val app = RuntimeEnvironment.getApplication()
        // Fine location permission is granted before the screen is built, so it is already in
        // place when location updates are set up.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        GameManager.saveGame(app)
        val screen = Robolectric.buildActivity(GameActivity::class.java, Intent(app, GameActivity::class.java)).setup()
        val activity = screen.get()
        // The run's distance grows by exactly the distance between two consecutive fixes.
        val moved = activity.gpsFix(0.0, 1).distanceTo(activity.gpsFix(4.0, 2))
        assertEquals(moved, GameManager.totalDistanceWalked, 0.001f)
        // After the screen is destroyed, a further fix must add no distance.
        screen.pause().stop().destroy()
        activity.gpsFix(8.0, 3)
        assertEquals(moved, GameManager.totalDistanceWalked, 0.001f)
    }

    @Test
    fun hullBreachRunsTheShipDestroyedSequenceAndTheRescueBringsTheRepairBill() {
        freshGame()
        val activity = breachByScan()
        // The chance reaches 1 in 100 on the first wait (hour 3).
        pinRandom({ Random.nextInt(100) == 0 })
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Distress Beacon Acknowledged", latestDialog().titleText)
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)

        val facility = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(FacilityActivity::class.java.name, facility.component?.className)
        // The bill is 100 credits per point of the 2500 maximum hull: 250000.
        assertEquals(250000, facility.getIntExtra("REPAIR_BILL", 0))
        // FacilityActivity hands its starting intent back with RESULT_OK.
        shadowOf(activity).receiveResult(facility, Activity.RESULT_OK, facility)
        ShadowLooper.idleMainLooper()
        val bill = latestDialog()
        assertEquals("Ship Salvaged", bill.titleText)
        assertTrue(bill.messageText.contains("the 250000 credits"))
        bill.press(AlertDialog.BUTTON_POSITIVE)
        // 1000 less the 250000 bill; the balance may go deeply negative.
        assertEquals(1000 - 250000, GameManager.playerData.totalCredits)
        assertEquals(2500, GameManager.playerShip.currentHullStrength)
        // The salvage sets distanceToFacility to -1 and starts a further FacilityActivity for a
        // result.
        assertEquals(-1, GameManager.distanceToFacility)
        assertEquals(FacilityActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component?.className)
    }

    @Test
    fun scanShowsItsResultAndTheLevelUpCompletesOnOk() {
        freshGame()
        // Ten successful scans reach level 1, so a level-up dialog shows alongside the scan
        // result.
        GameManager.playerData.successfulScans = 10 // enough for level 1
        val activity = start()
        GameManager.isEncounterActive = true
        GameManager.encounteredObjectType = "comet"
        pinRandom({ Random.nextInt(100) >= 50 }) // level 0 finds a common resource one time in two
        activity.findViewById<Button>(R.id.scanButton).performClick()
        val failed = latestDialog()
        assertEquals("Scan Failed", failed.titleText)
        assertEquals("Your scanners could not find any viable resources in this comet.", failed.messageText)
        failed.press(AlertDialog.BUTTON_POSITIVE)
        // Dismissing the failed scan ends the encounter and restores the cruising status.
        assertFalse(GameManager.isEncounterActive)
        assertEquals("Mining cruise mode engaged, scanners active and awaiting target.", activity.text(R.id.statusText))

        // The level-up is applied on OK: the label then shows level 1, and the scan counter
        // restarts at 0 of 20.
        dialogsTitled("Level Up!").single().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Mining Lvl: 1", activity.text(R.id.miningLevelLabel))
        assertEquals("Scans: 0 / 20", activity.text(R.id.levelInfoLabel))
    }

    @Test
    fun outOfFuelTugboatTakesTheShipToTheFacilityAndLevelBenefitsListTheLevels() {
        freshGame()
        val activity = start()
        GameManager.playerShip.fuelRemaining = 1
        // One fuel per 10 m with one fuel left, so a single manual 10 m move empties the tank.
        GameManager.playerShip.fuelConsumptionPer10m = 1.0f
        pinRandom({ Random.nextDouble() * 100 >= 1.0 }) // no travel event
        activity.findViewById<Button>(R.id.manualDistanceButton).performClick()
        val tug = latestDialog()
        assertEquals("OUT OF FUEL", tug.titleText)
        tug.press(AlertDialog.BUTTON_POSITIVE)
        // The tug costs 500 of the 1000 credits.
        assertEquals(500, GameManager.playerData.totalCredits)
        val facility = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(FacilityActivity::class.java.name, facility.component?.className)
        shadowOf(activity).receiveResult(facility, Activity.RESULT_OK, facility)
        // The credits label is refreshed when the facility result comes back.
        assertEquals("Credits: 500", activity.text(R.id.creditsLabel))

        activity.findViewById<Button>(R.id.levelBenefitsButton).performClick()
        val benefits = latestDialog()
        assertEquals("Level Benefits", benefits.titleText)
        // Levels 1 to 20 are listed as "Level N: enhancement", separated by blank lines.
        assertTrue(benefits.messageText.startsWith("Level 1: ${GameData.levels.first().enhancement}\n\nLevel 2: "))
        assertTrue(benefits.messageText.endsWith("Level 20: ${GameData.levels.last().enhancement}"))
    }

    @Test
    fun shipDestroyedSequenceEndsTheGameWhenTheAirRunsOut() {
        freshGame()
        val activity = breachByScan()
        // The chance rises by a point every third hour, to 8 in 100 at the last of 23 waits.
        repeat(23) {
            // A draw of 8 never falls inside a chance that only reaches 8 in 100 at the last wait.
            pinRandom({ Random.nextInt(100) == 8 })
            latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        }
        val over = latestDialog()
        assertEquals("GAME OVER", over.titleText)
        over.press(AlertDialog.BUTTON_POSITIVE)
        // The dead pilot's name is recorded as used, and the game resets to a first-launch captain
        // with default credits, hull and guns.
        assertEquals(setOf("Tester"), GameManager.usedPilotNames)
        assertEquals("Tester", GameManager.deceasedCaptainName)
        assertTrue(GameManager.isFirstLaunch)
        assertWentTo(activity, MainActivity::class.java)
        assertEquals(1000, GameManager.playerData.totalCredits)
        assertEquals(2500, GameManager.playerShip.currentHullStrength)
        assertEquals(mapOf("Mining Laser" to 1), GameManager.playerShip.installedGuns)
        // In-memory credits are cleared, so reading 1000 after MainActivity starts shows the value
        // came from the saved new captain.
        GameManager.playerData.totalCredits = 0 // the saved new captain is what the menu loads
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals("Enter Your Pilot Name", latestDialog().titleText)
        // The pilot name is empty and the name prompt is showing.
        assertEquals("", GameManager.playerData.pilotName)
        assertEquals(1000, GameManager.playerData.totalCredits)
    }
}
