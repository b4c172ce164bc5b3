/*
 * Checks what happens when mining destroys the ship. A run is set up mid-encounter with a scanned
 * asteroid ready to mine. The mine icon is pressed, and the pinned draws pick the Booby-trapped
 * Asteroid event, which takes the remaining 500 hull. Without an escape pod the survival screen
 * opens; with one, a repair bill is charged and the facility opens for a result.
 */
package com.example.asteroidminer

import android.view.View
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class HullBreachTest {

    /** Mines a scanned asteroid on a run; the mine event is the Booby-trapped Asteroid (20 % of 2500 hull). */
    private fun breachWhileMining(): MiningActivity {
        GameManager.isRunInProgress = true
        GameManager.isEncounterActive = true
        GameManager.encounteredObjectType = "asteroid"
        GameManager.isReadyToMine = true
        GameManager.discoveredResource = GameData.asteroidCommon[0]
        GameManager.discoveredQuantity = 5
        // 500 is 20% of 2500, so the event leaves the hull at exactly 0.
        GameManager.playerShip.currentHullStrength = 500
        val activity = Robolectric.buildActivity(MiningActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.icon_mine).performClick()
        // The draws are pinned after the click but before the clock moves, so they apply to the
        // mining step that runs once the three seconds pass.
        pinRandom({ Random.nextInt(100) == 0 }, { Random.nextInt(GameData.asteroidMineEvents.size) == 0 })
        // Advances the main looper's clock by three seconds so the delayed mining work runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(0, GameManager.playerShip.currentHullStrength)
        assertFalse(GameManager.isRunInProgress)
        assertEquals("Booby-trapped Asteroid!", latestDialog().titleText)
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        return activity
    }

    @Test
    fun breachWithoutEscapePodOpensTheSurvivalScreen() {
        freshGame()
        val activity = breachWhileMining()
        assertEquals(SurvivalActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun breachWithEscapePodBillsTheRepairAndOpensTheFacility() {
        freshGame()
        GameManager.playerShip.purchasedUpgrades["Emergency Escape Pod"] = 1
        val activity = breachWhileMining()
        val bill = dialogsTitled("Ship Salvaged").single()
        // The bill is 100 credits per point of maximum hull: 2500 × 100 = 250000.
        assertEquals("Your escape pod was recovered and your ship towed in for repairs. The bill of 250000 credits has been deducted from your account.", bill.messageText)
        bill.press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(1000 - 2500 * 100, GameManager.playerData.totalCredits)
        // The salvage brings the hull back to full.
        assertEquals(2500, GameManager.playerShip.currentHullStrength)
        assertEquals(FacilityActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component?.className)
    }
}
