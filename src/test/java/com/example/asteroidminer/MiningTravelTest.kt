/*
 * Checks travel on the mining screen. The +10 button moves the run 10 m at a time and charges
 * fuel, with a cargo surcharge, scoop refunds, a low-fuel warning and a tugboat rescue when fuel
 * runs out. A second test feeds GPS fixes into a run begun from the main menu. Both tests share
 * GameManager's singleton state, so each calls freshGame and then sets distances, fuel and
 * upgrades directly. The first fix only sets a baseline, a jump past the filter moves the baseline
 * without credit, and disabling GPS or destroying the screen stops any crediting.
 */
package com.example.asteroidminer

import android.Manifest
import android.view.View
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
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MiningTravelTest {

    /**
     * Reads a TextView's current text as a String.
     */
    private fun MiningActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun plusTenBurnsFuelWithCargoPenaltyAndScoopsClearsScanCooldownAndEndsInTugboat() {
        freshGame()
        // A located facility silences the random travel events and encounters; manual travel still moves.
        GameManager.distanceToFacility = 500
        GameManager.playerShip.cargoHold[GameData.asteroidCommon[0]] = 50 // 50T: +0.5 fuel per 10 m
        GameManager.isFacilityScanOnCooldown = true // as a failed facility scan leaves it
        GameManager.playerShip.purchasedUpgrades["Facility Scanner Recalibration MK3"] = 1 // back after 25 m
        val activity = Robolectric.buildActivity(MiningActivity::class.java).setup().get()
        val plusTen = activity.findViewById<View>(R.id.icon_plus_ten)
        val scanFacility = activity.findViewById<View>(R.id.icon_scan_facility)
        assertFalse(scanFacility.isEnabled)
        assertEquals(R.drawable.red_border, shadowOf(scanFacility.background).createdFromResId)

        // Each jump costs 1.5 fuel with the 50 T aboard, so 20 m uses 3 and leaves 197 of 200.
        repeat(2) { plusTen.performClick() }
        assertEquals("Run Distance: 20m", activity.text(R.id.runDistanceText))
        assertEquals("Daily Distance: 20m", activity.text(R.id.dailyDistanceText))
        assertEquals("Fuel: 197/200", activity.text(R.id.fuelRemainingLabel)) // 1.5 per 10 m
        // 20 m is short of the 25 m the MK3 recalibration needs, so the cooldown stays on.
        assertTrue(GameManager.isFacilityScanOnCooldown)

        // All five scoop levels are owned. The next 20 m burns 3 and scoops back 1, so 197 − 3 + 1
        // = 195, and reaching 40 m passes the 25 m mark and clears the scan cooldown.
        for (level in 1..5) GameManager.playerShip.purchasedUpgrades["Fuel Scoop Level $level"] = 1
        repeat(2) { plusTen.performClick() }
        assertEquals(195, GameManager.playerShip.fuelRemaining) // 3 burnt, 2 x 0.5 scooped
        assertFalse(GameManager.isFacilityScanOnCooldown)
        assertTrue(scanFacility.isEnabled)
        assertEquals(R.drawable.purple_border, shadowOf(scanFacility.background).createdFromResId)

        // The first engines tap turns them off; then +10 is disabled and the distance stays at 40
        // m. The second tap turns them on again.
        activity.findViewById<View>(R.id.icon_engines).performClick()
        plusTen.performClick()
        assertEquals(40f, GameManager.totalDistanceWalked)
        assertFalse(plusTen.isEnabled)
        activity.findViewById<View>(R.id.icon_engines).performClick()

        // A jump from 51 fuel raises the Low Fuel Warning.
        GameManager.playerShip.fuelRemaining = 51
        plusTen.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Low Fuel Warning", latestDialog().titleText)
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)

        // With 1 fuel the jump runs dry and the engines shut off. The tug charges 500, and 500
        // credits remain, matching the 1000 a new game starts with.
        GameManager.playerShip.fuelRemaining = 1
        plusTen.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(GameManager.isEnginesOn)
        val tug = latestDialog()
        assertEquals("OUT OF FUEL", tug.titleText)
        assertTrue(tug.messageText.endsWith("nearest facility for 500 credits."))
        tug.press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(500, GameManager.playerData.totalCredits)
        assertEquals(1, GameManager.tugboatUses)
        // Accepting the tug sends the player to the facility.
        assertEquals(FacilityActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun runBegunFromTheMainMenuMovesByGpsFixesJumpsOnlyMoveTheBaselineAndGpsOffDropsFixes() {
        freshGame()
        val app = RuntimeEnvironment.getApplication()
        // Saved so the menu launch finds a save instead of starting a new game.
        GameManager.saveGame(app)
        val menu = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        menu.findViewById<View>(R.id.mining_button_container).performClick()
        assertTrue(GameManager.isRunInProgress)
        val begun = shadowOf(menu).nextStartedActivity
        assertEquals(MiningActivity::class.java.name, begun.component?.className)
        // Fine location is granted before the mining screen is built from the menu's intent.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val screen = Robolectric.buildActivity(MiningActivity::class.java, begun).setup()
        val activity = screen.get()
        var fixes = 0L
        // Each fix gets a strictly rising counter as its second argument.
        fun fix(metresNorth: Double) = activity.gpsFix(metresNorth, ++fixes)

        val first = fix(0.0) // the first fix only sets the baseline
        val second = fix(3.0)
        val third = fix(7.0)
        // The credit is the 3 m and 4 m steps, measured from the returned locations instead of
        // assumed.
        val credited = first.distanceTo(second) + third.distanceTo(second)
        assertEquals(credited, GameManager.totalDistanceWalked, 0.001f)

        val jumped = fix(32.0) // 25 m: over the 10 m filter
        assertEquals(credited, GameManager.totalDistanceWalked, 0.001f)
        val total = credited + jumped.distanceTo(fix(34.0)) // measured from the moved baseline
        assertEquals(total, GameManager.totalDistanceWalked, 0.001f)
        // The label shows the float distance cut down with toInt.
        assertEquals("Run Distance: ${total.toInt()}m", activity.text(R.id.runDistanceText))

        // With GPS disabled, this fix adds nothing.
        GameManager.isGpsDisabled = true
        fix(36.0)
        assertEquals(total, GameManager.totalDistanceWalked, 0.001f)

        // A screen that is left stops its GPS tracking and its scrolling background.
        GameManager.isGpsDisabled = false
        val background = activity.findViewById<View>(R.id.mining_background_1)
        val engines = activity.findViewById<View>(R.id.icon_engines)
        repeat(2) { engines.performClick() } // engines off and on: the background scrolls anew
        // After destroy, neither a later fix nor a second of looper time changes the distance or
        // the background's translationX.
        screen.pause().stop().destroy()
        val scrolled = background.translationX
        fix(38.0)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(total, GameManager.totalDistanceWalked, 0.001f)
        assertEquals(scrolled, background.translationX)
    }
}
