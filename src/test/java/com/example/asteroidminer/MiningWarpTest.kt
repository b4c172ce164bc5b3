/*
 * Covers warping from the mining screen to a facility. A facility must first be located, by a scan
 * or by setting distanceToFacility, before the warp icon works. The warp plays a raw video, and
 * its completion callback charges fuel at one unit per whole 100 m and starts FacilityActivity.
 * The facility's result resets the located distance and the decontamination flag. When fuel cannot
 * cover the cost, a Warp Failed tugboat dialog charges credits and still sends the player on. The
 * Emergency Facility Warp module instead goes through a chooser and a confirmation, is used up,
 * and forces the facility's type and level.
 */
package com.example.asteroidminer

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MiningWarpTest {

    /** Taps warp and lets the placeholder video finish. */
    private fun warp(activity: MiningActivity) {
        activity.findViewById<View>(R.id.icon_warp).performClick()
        val video = activity.findViewById<VideoView>(R.id.warpVideoView)
        assertEquals(View.VISIBLE, video.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottom_toolbar).visibility)
        // The path is built from the package and the raw resource id.
        assertEquals("android.resource://com.example.asteroidminer/${R.raw.warp_sequence}", shadowOf(video).videoPath)
        // Robolectric never plays the video, so the completion listener is called by hand with
        // null as the player.
        shadowOf(video).onCompletionListener.onCompletion(null)
        ShadowLooper.idleMainLooper()
    }

    /**
     * Asserts that the next started activity is FacilityActivity and returns its intent, so a
     * result can be fed back for it.
     */
    private fun startedFacility(activity: MiningActivity): Intent {
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(FacilityActivity::class.java.name, started.component?.className)
        return started
    }

    @Test
    fun facilityScanDuringDecontaminationEnablesWarpWhoseVideoChargesFuelAndReturnResets() {
        freshGame()
        GameManager.isDecontaminationRequired = true // a facility scan cannot fail now
        GameManager.isFacilityScanOnCooldown = true
        val activity = Robolectric.buildActivity(MiningActivity::class.java).setup().get()
        val warpIcon = activity.findViewById<View>(R.id.icon_warp)
        assertFalse(warpIcon.isEnabled)
        // Reading one byte proves the raw video exists and is not empty, since read returns -1 at
        // the end.
        assertTrue(activity.resources.openRawResource(R.raw.warp_sequence).use { it.read() } >= 0)

        activity.findViewById<View>(R.id.icon_scan_facility).performClick()
        // The scan picks a distance between 100 and 2000 m, so the test reads it back instead of
        // fixing one.
        val distance = GameManager.distanceToFacility
        assertTrue(distance in 100..2000)
        assertTrue(warpIcon.isEnabled)
        assertEquals(R.drawable.purple_border, shadowOf(warpIcon.background).createdFromResId)

        warp(activity)
        // Integer division: a distance of 1250 m would cost 12 fuel.
        assertEquals(200 - distance / 100, GameManager.playerShip.fuelRemaining)
        assertEquals("Warp successful. Consumed ${distance / 100} fuel.", GameManager.eventLog.first)
        val facility = startedFacility(activity)

        // Delivers an OK result from the facility, which clears the located distance to -1 and
        // turns decontamination off.
        shadowOf(activity).receiveResult(facility, Activity.RESULT_OK, Intent())
        assertEquals(-1, GameManager.distanceToFacility)
        assertFalse(GameManager.isDecontaminationRequired)
        assertEquals("Returned from facility. Systems reset.", GameManager.eventLog.first)
        assertFalse(warpIcon.isEnabled)
        assertEquals("Scanners active and searching.", activity.findViewById<TextView>(R.id.statusText).text.toString())
        // isShown needs the view and all its ancestors visible, so these prove the HUD is back
        // after the video hid it.
        for (id in listOf(R.id.pilotNameLabel, R.id.creditsLabel, R.id.miningLevelLabel, R.id.commonCargoLabel, R.id.statusText)) {
            assertTrue(activity.findViewById<View>(id).isShown)
        }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.warpVideoView).visibility)
    }

    @Test
    fun warpWithTooLittleFuelShowsTheFailedWarpTugboat() {
        freshGame()
        GameManager.distanceToFacility = 1500 // costs 15 fuel
        // One unit short of the 15 needed.
        GameManager.playerShip.fuelRemaining = 14
        val activity = Robolectric.buildActivity(MiningActivity::class.java).setup().get()
        assertEquals("Facility detected at 1500m. Ready to warp.", activity.findViewById<TextView>(R.id.statusText).text.toString())

        warp(activity)
        val failed = latestDialog()
        assertEquals("Warp Failed", failed.titleText)
        // The tug takes 500 of the 1000 credits, and fuel ends at 0.
        failed.press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(500, GameManager.playerData.totalCredits)
        assertEquals(0, GameManager.playerShip.fuelRemaining)
        assertEquals(1, GameManager.tugboatUses)
        startedFacility(activity)
    }

    @Test
    fun efwModuleIsConsumedAndForcesTheFacilityTypeAndLevel() {
        freshGame()
        // The chooser labels this stock as Level 5 with a count of 2.
        GameManager.playerShip.purchasedUpgrades["Emergency Facility Warp module: 5"] = 2
        val activity = Robolectric.buildActivity(MiningActivity::class.java).setup().get()
        val efwIcon = activity.findViewById<View>(R.id.icon_efw)
        assertEquals(View.VISIBLE, efwIcon.visibility)

        efwIcon.performClick()
        val select = latestDialog()
        assertEquals("Level 5 (x2)", select.listView.adapter.getItem(0))
        // Picks the first and only entry.
        select.listView.performItemClick(null, 0, 0L)
        ShadowLooper.idleMainLooper()
        val confirm = latestDialog()
        assertEquals("Confirm Warp", confirm.titleText)
        confirm.press(AlertDialog.BUTTON_POSITIVE)
        // One of the two modules is used.
        assertEquals(1, GameManager.playerShip.purchasedUpgrades["Emergency Facility Warp module: 5"])
        assertEquals("Starbase", GameManager.forcedFacilityType)
        assertEquals(2, GameManager.forcedFacilityLevel)

        // Confirming starts the video; its completion is fired by hand, as in warp.
        shadowOf(activity.findViewById<VideoView>(R.id.warpVideoView)).onCompletionListener.onCompletion(null)
        ShadowLooper.idleMainLooper()
        assertEquals(200, GameManager.playerShip.fuelRemaining) // the located distance of 1 m costs nothing
        startedFacility(activity)
    }
}
