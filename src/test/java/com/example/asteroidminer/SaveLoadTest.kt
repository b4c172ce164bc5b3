/*
 * Checks that GameManager.saveGame and the load done on MainActivity launch carry the game through
 * the AsteroidMinerPrefs shared preferences. The first test saves a varied state, resets with
 * freshGame and lets MainActivity's launch load it. It then compares the player, cargo, upgrades,
 * flags, counters and names, and derived ship values such as total cargo. The second test first
 * corrupts the stored ship JSON and then clears every key. Both cases must start a new game with
 * 1000 credits and one Mining Laser, mark it as a first launch and write a fresh save.
 */
package com.example.asteroidminer

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SaveLoadTest {

    /**
     * A getter, so each access uses the running test's application.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * The preference file that holds the save.
     */
    private val prefs get() = app.getSharedPreferences("AsteroidMinerPrefs", Context.MODE_PRIVATE)

    @Test
    fun savedGameIsLoadedOnLaunchWithCargoMapsFlagsCountersAndRecomputedStats() {
        freshGame()
        val tin = GameData.asteroidCommon.first()
        // player keeps this object, so the later check compares it with the loaded PlayerData
        // through equals.
        val player = GameManager.playerData.apply {
            totalCredits = 12345
            miningLevel = 3
            factionReputation["Navy"] = 40
            factionRank["Navy"] = 2
            factionSubclass["Navy"] = "Pilot"
            guildStatus["Miners Guild"] = "Member"
            speciesReputation["Sylvan"] = 5
            hasJoinedPrimaryFaction = true
            insuranceClaims = 2
        }
        GameManager.playerShip.cargoHold[tin] = 7
        GameManager.playerShip.purchasedUpgrades["+10T cargo hold expansion"] = 2
        GameManager.isGpsDisabled = true
        GameManager.isRunInProgress = true
        GameManager.tugboatUses = 2
        GameManager.upgradesPurchasedToday = 3
        GameManager.usedPilotNames = mutableSetOf("Vega")
        GameManager.deceasedCaptainName = "Vega"
        GameManager.saveGame(app)

        freshGame()
        // Building the activity is what loads the save.
        Robolectric.buildActivity(MainActivity::class.java).setup()

        assertEquals(player, GameManager.playerData)
        val ship = GameManager.playerShip
        assertEquals(mapOf(tin to 7), ship.cargoHold)
        assertEquals(mapOf("+10T cargo hold expansion" to 2), ship.purchasedUpgrades)
        assertEquals(mapOf("Mining Laser" to 1), ship.installedGuns)
        // The 50 T hold plus two 10 T expansions gives 70.
        assertEquals(70, ship.totalCargo)
        assertEquals(0.5f, ship.fuelConsumptionPer10m)
        assertTrue(GameManager.isGpsDisabled && GameManager.isRunInProgress && !GameManager.isFirstLaunch)
        assertEquals(listOf(2, 3), listOf(GameManager.tugboatUses, GameManager.upgradesPurchasedToday))
        assertEquals(setOf("Vega"), GameManager.usedPilotNames)
        assertEquals("Vega", GameManager.deceasedCaptainName)
    }

    @Test
    fun corruptOrMissingSaveStartsNewGameWithOneMiningLaserAndSavesIt() {
        freshGame()
        GameManager.saveGame(app)
        // Only the ship entry is broken, yet the whole load falls back to a new game, undoing the
        // credits and gun set below.
        prefs.edit().putString("playerShip", "{broken").commit()
        // Set after the save so that the new game visibly replaces them.
        GameManager.playerData.totalCredits = 1
        GameManager.playerShip.installedGuns["Pulse Cannon"] = 1
        Robolectric.buildActivity(MainActivity::class.java).setup()

        assertEquals("Enter Your Pilot Name", latestDialog().titleText)
        assertEquals(1000, GameManager.playerData.totalCredits)
        assertEquals(mapOf("Mining Laser" to 1), GameManager.playerShip.installedGuns)
        assertTrue(prefs.getBoolean("isFirstLaunch", false))
        // The new game is saved at once, with the single Mining Laser in the stored JSON.
        assertTrue(prefs.getString("playerShip", null)!!.contains("\"installedGuns\":{\"Mining Laser\":1}"))

        // Clearing every key makes the save missing instead of corrupt, and loadGame called
        // directly gives the same new game.
        prefs.edit().clear().commit()
        GameManager.isFirstLaunch = false
        GameManager.playerShip.installedGuns["Pulse Cannon"] = 1
        GameManager.loadGame(app)
        assertTrue(GameManager.isFirstLaunch)
        assertEquals(mapOf("Mining Laser" to 1), GameManager.playerShip.installedGuns)
        assertFalse(prefs.getString("playerShip", null).isNullOrEmpty())
    }
}
