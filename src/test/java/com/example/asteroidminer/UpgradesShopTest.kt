/*
 * Checks the upgrade shop that UpgradesActivity builds from a facility type and level passed as
 * Intent extras: which upgrades it lists, what buying one does to credits, counts and ship stats,
 * and what each disabled button says. Rows are found by Upgrade name in the adapter and built
 * fresh with getView, so each lookup reflects GameManager's state at that moment rather than a
 * view drawn earlier.
 */
package com.example.asteroidminer

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UpgradesShopTest {

    private fun shop(type: String, level: Int): UpgradesActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), UpgradesActivity::class.java)
            .putExtra("FACILITY_TYPE", type).putExtra("FACILITY_LEVEL", level)
        return Robolectric.buildActivity(UpgradesActivity::class.java, intent).setup().get()
    }

    private val UpgradesActivity.list get() = findViewById<ListView>(R.id.upgradesListView)

    private fun UpgradesActivity.row(name: String): View {
        val adapter = list.adapter
        // first throws NoSuchElementException when the shop does not list that name.
        val position = (0 until adapter.count).first { (adapter.getItem(it) as Upgrade).name == name }
        // A null convertView makes the adapter build a new row from the current state.
        return adapter.getView(position, null, list)
    }

    private fun UpgradesActivity.button(name: String) = row(name).findViewById<Button>(R.id.purchaseButton)

    @Test
    fun buyingChargesCountsInstallsAndAppliesTheUpgrade() {
        freshGame()
        // The daily check runs before the values below are set, so nothing it resets can undo
        // them.
        GameManager.checkAndResetDailyData()
        GameManager.playerData.miningLevel = 1
        GameManager.playerData.totalCredits = 20000
        val shop = shop("Outpost", 1)
        val cargo = "+10T cargo hold expansion"

        val buy = shop.button(cargo)
        assertEquals("Buy", buy.text.toString())
        buy.performClick()

        // This is 20000 minus the 5000 cost, and cargo rises by the expansion's 10 T to 60.
        assertEquals(15000, GameManager.playerData.totalCredits)
        assertEquals(1, GameManager.upgradesPurchasedToday)
        assertEquals(1, GameManager.playerShip.purchasedUpgrades[cargo])
        assertEquals(60, GameManager.playerShip.totalCargo)
        assertEquals("Player Level: 1 | Credits: 15000", shop.findViewById<TextView>(R.id.playerInfoLabel).text.toString())
        assertEquals("$cargo (x1)", shop.row(cargo).findViewById<TextView>(R.id.upgradeName).text.toString())
    }

    @Test
    fun listIsCappedByTheFacilityAndButtonsSayWhyTheyCannotBuy() {
        freshGame()
        // An Outpost at level 1 lists exactly the upgrades with levelRequired up to 3; the
        // Starbase below lists those up to 12.
        assertEquals(GameData.upgrades.count { it.levelRequired <= 3 }, shop("Outpost", 1).list.adapter.count)

        GameManager.checkAndResetDailyData()
        GameManager.upgradesPurchasedToday = 4
        GameManager.playerData.miningLevel = 11
        GameManager.playerData.totalCredits = 60000
        GameManager.playerData.insuranceClaims = 1
        GameManager.playerShip.totalFuel = 250
        GameManager.playerShip.purchasedUpgrades["Imperial Navy Transponder Scanner"] = 1
        val shop = shop("Starbase", 1)
        val mk2b = "Scanner Enhancement MK2b: +0.5%/100m scanning chance increase from 1.5%"
        assertEquals(GameData.upgrades.count { it.levelRequired <= 12 }, shop.list.adapter.count)
        // With four upgrades already bought today, the shop opens with this dialog.
        assertEquals("Maximum daily upgrade limit reached (4).", latestDialog().messageText)

        mapOf(
            "Imperial Navy Transponder Scanner" to "Installed",
            "Metastable Scanning and Packaging unit" to "Lvl Locked",
            "Uncommon Element Scanner" to "No Credits",
            "+10T cargo hold expansion" to "Daily Limit",
            "+10 Unit fuel tank" to "Fuel Cap",
            "Fuel Scoop Level 1" to "Hull Req",
            "Facility Scanner Recalibration MK2" to "Req MK1",
            mk2b to "Req MK1b"
        ).forEach { (name, reason) ->
            val button = shop.button(name)
            // The upgrade name is the assertion message, so a failure says which row showed the
            // wrong reason.
            assertEquals(name, reason, button.text.toString())
            assertFalse(button.isEnabled)
            // Clicked anyway; the checks after the loop confirm that none of these rows bought
            // anything.
            button.performClick()
        }
        assertEquals(60000, GameManager.playerData.totalCredits)
        assertEquals(4, GameManager.upgradesPurchasedToday)
        assertEquals(setOf("Imperial Navy Transponder Scanner"), GameManager.playerShip.purchasedUpgrades.keys)
        // The insurance row shows its price with one claim on record, and the text ends in a
        // space.
        assertEquals("Cost: 150000 Cr. (Lvl Req: 1) ", shop.row("Ship Destruction Insurance").findViewById<TextView>(R.id.upgradeCost).text.toString())

        // With the MK1b prerequisite installed, a freshly built MK2b row no longer says Req MK1b
        // but shows the next blocker, No Credits.
        GameManager.playerShip.purchasedUpgrades["Scanner enhancement MK1b: +0.5%/100m traveled scanning chance increase from base 1%"] = 1
        assertEquals("No Credits", shop.button(mk2b).text.toString())
    }
}
