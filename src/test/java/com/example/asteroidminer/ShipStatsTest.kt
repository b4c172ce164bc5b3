/*
 * Checks through Robolectric that the ship stats screen and the armament screen turn GameManager's
 * current ship into labels and into name, count and value table rows. The rows helper flattens any
 * TableLayout into lists of cell texts, so a whole table compares in one assertEquals. Each test
 * first resets the shared game with freshGame and then sets ship fields before building the
 * activity, because the screens read those fields during setup.
 */
package com.example.asteroidminer

import android.widget.Button
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShipStatsTest {

    /**
     * Assumes every child of the table is a TableRow and every cell is a TextView; any other view
     * type throws a ClassCastException.
     */
    private fun rows(table: TableLayout) = (0 until table.childCount).map { r ->
        val row = table.getChildAt(r) as TableRow
        (0 until row.childCount).map { (row.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun shipStatsShowShipAndUpgradeMassesAndArmamentButtonOpensWeaponList() {
        freshGame()
        GameManager.playerShip.apply {
            maxHullStrength = 2600; totalCargo = 70; totalFuel = 210; fuelConsumptionPer10m = 0.8f
            purchasedUpgrades["+10T cargo hold expansion"] = 2
            purchasedUpgrades["EHR Module I"] = 3
        }
        val stats = Robolectric.buildActivity(ShipStatsActivity::class.java).setup().get()
        fun label(id: Int) = stats.findViewById<TextView>(id).text.toString()
        assertEquals("Max Hull: 2600", label(R.id.hullStrengthLabel))
        assertEquals("Max Cargo: 70 T", label(R.id.cargoCapacityLabel))
        assertEquals("Max Fuel: 210", label(R.id.fuelCapacityLabel))
        assertEquals("Base Fuel Consumption: 0.8/10m", label(R.id.fuelConsumptionLabel))
        // The third column grows with the count: two cargo expansions give 2 and three EHR modules
        // give 9.
        assertEquals(
            listOf(listOf("+10T cargo hold expansion", "x2", "2"), listOf("EHR Module I", "x3", "9")),
            rows(stats.findViewById(R.id.upgradesTableLayout))
        )

        stats.findViewById<Button>(R.id.armamentButton).performClick()
        // The click only queues an Intent, and the shadow hands it back so the test can check its
        // target and then build ArmamentActivity from that same Intent.
        val started = shadowOf(stats).nextStartedActivity
        assertEquals(ArmamentActivity::class.java.name, started.component?.className)
        val armament = Robolectric.buildActivity(ArmamentActivity::class.java, started).setup().get()
        // Shows the single Mining Laser that freshGame installs.
        assertEquals(listOf(listOf("Mining Laser", "x1", "1")), rows(armament.findViewById(R.id.armamentsTableLayout)))
        armament.findViewById<Button>(R.id.backButton).performClick()
        assertEquals(true, armament.isFinishing)
    }

    @Test
    fun scoutCutterListsGunsTurretsBatteriesAndShowsUnlistedItemsAtZero() {
        freshGame()
        // Replaces the whole ship, so the scout cutter's own guns and upgrades take the place of
        // freshGame's Mining Laser.
        GameManager.playerShip = GameData.getLightScoutCutter().apply {
            installedTurrets["Pulse Laser"] = 3
            installedBatteries["Railgun"] = 2
        }
        assertEquals(
            listOf(listOf("Light Laser", "x2", "0"), listOf("Pulse Laser", "x3", "15"), listOf("Railgun", "x2", "40")),
            rows(Robolectric.buildActivity(ArmamentActivity::class.java).setup().get().findViewById(R.id.armamentsTableLayout))
        )
        val stats = Robolectric.buildActivity(ShipStatsActivity::class.java).setup().get()
        assertEquals(
            listOf(listOf("Basic Planetary Scanner", "x1", "0"), listOf("Short-Range flight scanner", "x1", "0")),
            rows(stats.findViewById(R.id.upgradesTableLayout))
        )
    }
}
