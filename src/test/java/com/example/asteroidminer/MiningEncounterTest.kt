/*
 * Exercises MiningActivity during an encounter, where GameManager holds the encounter flags, the
 * discovered resource and quantity, and the ship's cargo, fuel, hull and upgrades. startEncounter
 * sets the encounter state before the activity is built, so its first layout already shows the
 * encounter. Timed scans and mines are finished by idling the main looper for 3 seconds. Because
 * GameManager picks events at random, applyEvent calls its private applyEventEffect by reflection
 * with an event named from GameData. Each result dialog is then pressed so its handler runs and
 * updates the state and the screen.
 */
package com.example.asteroidminer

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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MiningEncounterTest {

    /**
     * The flags are set before building because the activity's setup already draws the encounter;
     * the type defaults to an asteroid.
     */
    private fun startEncounter(type: String = "asteroid"): MiningActivity {
        GameManager.isEncounterActive = true
        GameManager.encounteredObjectType = type
        return Robolectric.buildActivity(MiningActivity::class.java).setup().get()
    }

    /** GameManager picks its scan and mine events at random; this applies the one named from GameData. */
    private fun applyEvent(events: List<MiningEvent>, name: String, isScanEvent: Boolean, minedAmount: Int = 0) {
        // getDeclaredMethod needs the exact parameter list (event, int, boolean; Int::class.java
        // and Boolean::class.java are the primitives) or it throws NoSuchMethodException. first
        // throws if no event carries that name.
        GameManager::class.java.getDeclaredMethod("applyEventEffect", MiningEvent::class.java, Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }
            .invoke(GameManager, events.first { it.name == name }, minedAmount, isScanEvent)
        // Lets the dialogs that the effect shows come up before the caller inspects them.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun scanTimerShowsLevelUpAndInterleavedRescanThenFailureEndsTheEncounter() {
        freshGame()
        // At level 0 a scan finds a common resource one time in two: this run is set to find none.
        val chances = GameData.resourceProbabilities as MutableMap<Int, Map<ResourceTier, Int>>
        val level0 = chances.getValue(0)
        chances[0] = mapOf(ResourceTier.COMMON to 0)
        try {
            GameManager.playerData.successfulScans = 10 // enough for level 1
            // Owning this upgrade is what makes a failed first scan offer a re-scan.
            GameManager.playerShip.purchasedUpgrades["Interleaved Scanner Level 1 Upgrade"] = 1
            val activity = startEncounter()
            val scanIcon = activity.findViewById<View>(R.id.icon_scan)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.bottom_toolbar).visibility)
            assertEquals("Your scanners have detected an asteroid!", activity.findViewById<TextView>(R.id.statusText).text.toString())
            // Mining starts disabled before any scan.
            assertFalse(activity.findViewById<View>(R.id.icon_mine).isEnabled)

            scanIcon.performClick()
            assertEquals(View.GONE, scanIcon.visibility)
            assertEquals(View.VISIBLE, activity.scanProgressBar.visibility)
            // 3000 ms covers the scan timer, so its completion runs and the progress bar hides.
            ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS)
            assertEquals(View.GONE, activity.scanProgressBar.visibility)

            val rescan = latestDialog()
            assertEquals("Your initial scan found no resources. Use your Interleaved Scanner for a re-scan attempt?", rescan.messageText)
            // With the level 0 chance at zero, the re-scan also finds nothing and the Scan Failed
            // dialog follows.
            rescan.press(AlertDialog.BUTTON_POSITIVE)
            val failed = latestDialog()
            assertEquals("Scan Failed", failed.titleText)
            assertEquals("Your scanners could not find any viable resources in this asteroid.", failed.messageText)
            failed.press(AlertDialog.BUTTON_POSITIVE)
            // Dismissing the failure ends the encounter and brings the toolbar back.
            assertFalse(GameManager.isEncounterActive)
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottom_toolbar).visibility)

            // single() demands exactly one Level Up! dialog. The level only moves from 0 to 1 once
            // it is confirmed, which also resets the scan count to 0 and grants MGC membership.
            val levelUp = dialogsTitled("Level Up!").single()
            assertTrue(levelUp.messageText.startsWith("You reached Mining Level 1."))
            assertEquals(0, GameManager.playerData.miningLevel)
            levelUp.press(AlertDialog.BUTTON_POSITIVE)
            assertEquals(1, GameManager.playerData.miningLevel)
            assertEquals(0, GameManager.playerData.successfulScans)
            assertEquals("Member", GameManager.playerData.factionStatus["Mining and Geological Consortium (MGC)"])
        } finally {
            // Restores the original level 0 chances even when an assertion above fails.
            chances[0] = level0
        }
    }

    @Test
    fun hiddenOrePocketAndRichVeinAreMinedIntoCargoAndAFullHoldShowsItsDialog() {
        freshGame()
        // 7 T of Tin is the discovery this encounter will mine.
        val tin = GameData.asteroidCommon.first { it.name == "Tin" }
        GameManager.discoveredResource = tin
        GameManager.discoveredQuantity = 7
        val activity = startEncounter()
        val mineIcon = activity.findViewById<View>(R.id.icon_mine)

        // Once the Hidden ore pocket dialog is dismissed, the mine icon is enabled and gets a
        // purple border.
        applyEvent(GameData.asteroidMineEvents, "Hidden ore pocket!", isScanEvent = false)
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(mineIcon.isEnabled)
        assertEquals(R.drawable.purple_border, shadowOf(mineIcon.background).createdFromResId)
        mineIcon.performClick()
        assertEquals(View.VISIBLE, activity.mineProgressBar.visibility)
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS)
        // After the 3 s mining timer all 7 T of Tin are in cargo, the bonus message heads the
        // event log, and the encounter is over.
        assertEquals(7, GameManager.playerShip.cargoHold[tin])
        assertEquals("Bonus ore pocket successfully mined.", GameManager.eventLog.first)
        assertFalse(GameManager.isEncounterActive)
        assertEquals("Common: 7", activity.findViewById<TextView>(R.id.commonCargoLabel).text.toString())

        // The hold holds 50 T here (60 T after one +10T module, as later shown), so 50 T of Tin
        // leaves no room for 3 T of Zinc. updateUi is called directly because the fields were
        // changed behind the activity.
        GameManager.playerShip.cargoHold[tin] = 50
        GameManager.isEncounterActive = true
        GameManager.isReadyToMine = true
        GameManager.discoveredResource = GameData.asteroidCommon.first { it.name == "Zinc" }
        GameManager.discoveredQuantity = 3
        activity.updateUi()
        mineIcon.performClick()
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS)
        assertEquals("Cargo Hold Full", latestDialog().titleText)
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        // The hold is unchanged, so none of the Zinc was added.
        assertEquals(mapOf(tin to 50), GameManager.playerShip.cargoHold)
        assertFalse(GameManager.isEncounterActive)

        // A Rich Vein after mining 7 T of Tin: the same amount again, or nothing into a full hold.
        GameManager.discoveredResource = tin
        applyEvent(GameData.asteroidMineEvents, "Rich Vein", isScanEvent = false, minedAmount = 7)
        assertEquals("You found a rich vein, but had no cargo space for the extra resources!", latestDialog().messageText)
        assertEquals(mapOf(tin to 50), GameManager.playerShip.cargoHold)
        // With 7 T aboard, the Rich Vein adds another 7 T equal to the amount mined, so 7 + 7 =
        // 14.
        GameManager.playerShip.cargoHold[tin] = 7
        GameManager.discoveredResource = tin
        applyEvent(GameData.asteroidMineEvents, "Rich Vein", isScanEvent = false, minedAmount = 7)
        assertEquals("You found a rich vein and recovered an extra 7T of Tin!", latestDialog().messageText)
        assertEquals(14, GameManager.playerShip.cargoHold[tin])
    }

    @Test
    fun hullFuelItemBlackBoxAndPirateTrapEventsReachTheirHandlers() {
        freshGame()
        val activity = startEncounter("comet")

        // Operator error costs 125 hull and, in the same event, records 5 Gemstones among the
        // discoveries.
        applyEvent(GameData.asteroidMineEvents, "Operator error!", isScanEvent = false)
        assertTrue(latestDialog().messageText.startsWith("You grazed the asteroid and suffered 125 hull damage"))
        assertEquals(2375, GameManager.playerShip.currentHullStrength) // 5 % of 2500
        assertEquals(5, GameManager.playerShip.discoveries["Gemstones"])
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        assertFalse(GameManager.isEncounterActive) // a mine event ends the encounter

        GameManager.isEncounterActive = true
        // Ice Shard Rupture burns 50 fuel from the full 200, leaving 150.
        applyEvent(GameData.cometMineEvents, "Ice Shard Rupture", isScanEvent = false)
        assertTrue(latestDialog().messageText.endsWith("burning 50 units of fuel."))
        assertEquals(150, GameManager.playerShip.fuelRemaining)
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)

        GameManager.isEncounterActive = true
        // This scan event grants one +10T expansion, raising total cargo from 50 T to 60 T.
        applyEvent(GameData.cometScanEvents, "Mechanoid Cargo Hold Module", isScanEvent = true)
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(1, GameManager.playerShip.purchasedUpgrades["+10T cargo hold expansion"])
        assertEquals(60, GameManager.playerShip.totalCargo)
        assertTrue(GameManager.isEncounterActive) // a scan event leaves it open for mining

        // Ship Wreckage yields a Black Box.
        applyEvent(GameData.asteroidMineEvents, "Ship Wreckage", isScanEvent = false)
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(1, GameManager.playerShip.discoveries["Black Box"])
        assertTrue(GameManager.isEncounterActive) // mining can go on after a Black Box

        // An EWO Module lets the ambush end in escape. The module is spent and 625 hull (a quarter
        // of 2500) is lost, so the hull goes from 2375 to 1750.
        GameManager.playerShip.purchasedUpgrades["EWO Module"] = 1
        applyEvent(GameData.cometScanEvents, "Embedded Power leech trap!", isScanEvent = true)
        val ambush = latestDialog()
        assertEquals("Pirate Ambush!", ambush.titleText)
        ambush.press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(0, GameManager.playerShip.purchasedUpgrades["EWO Module"])
        assertEquals(2375 - 625, GameManager.playerShip.currentHullStrength)
        assertEquals("Escape Successful!", latestDialog().titleText)
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        // The escape closes the encounter and restores the toolbar.
        assertFalse(GameManager.isEncounterActive)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottom_toolbar).visibility)
    }
}
