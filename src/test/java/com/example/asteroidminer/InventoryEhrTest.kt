/*
 * Checks the inventory list and using an EHR module from it. Upgrades and discoveries appear as
 * "name (xcount)" rows, and only the module row shows a use button. Using it repairs the hull,
 * uses up one module and shows a dialog. At full hull a toast is shown and nothing is used up.
 */
package com.example.asteroidminer

import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InventoryEhrTest {

    @Test
    fun listsUpgradesAndDiscoveriesAndEhrModuleRepairsUntilTheHullIsFull() {
        freshGame()
        val ship = GameManager.playerShip
        ship.purchasedUpgrades["+10T cargo hold expansion"] = 1
        ship.purchasedUpgrades["EHR Module II"] = 2
        ship.discoveries["Vacuum Fungus"] = 4
        ship.currentHullStrength = 2200
        val inventory = Robolectric.buildActivity(InventoryActivity::class.java).setup().get()

        val list = inventory.findViewById<ListView>(R.id.inventoryListView)
        // Rows are built straight from the adapter, as the list would draw them.
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        assertEquals(listOf("+10T cargo hold expansion (x1)", "EHR Module II (x2)", "Vacuum Fungus (x4)"),
            rows.map { it.findViewById<TextView>(R.id.itemNameTextView).text.toString() })
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), rows.map { it.findViewById<Button>(R.id.useItemButton).visibility })

        val use = rows[1].findViewById<Button>(R.id.useItemButton)
        use.performClick()
        ShadowLooper.idleMainLooper()
        val repaired = latestDialog()
        // 300 points take 2200 to the 2500 maximum, and one of the two modules is used up.
        assertEquals("Used EHR Module II. Repaired 300 hull points.", repaired.messageText)
        assertEquals(2500, ship.currentHullStrength)
        assertEquals(1, ship.purchasedUpgrades["EHR Module II"])
        repaired.press(AlertDialog.BUTTON_POSITIVE)

        use.performClick()
        ShadowLooper.idleMainLooper()
        // The full-hull refusal is a toast, not a dialog, and the module is kept.
        assertEquals("Hull is already at maximum strength.", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ship.purchasedUpgrades["EHR Module II"])
    }
}
