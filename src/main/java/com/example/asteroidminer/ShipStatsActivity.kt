/*
 * Shows the player ship's maximum hull, cargo and fuel, its base fuel consumption, and a table of
 * purchased upgrades with quantity and total mass. All values are read from GameManager.playerShip
 * once, in onCreate, so the screen does not update while it stays open. Upgrade masses are looked
 * up by name in GameData.upgrades. The armament button opens ArmamentActivity, and back finishes
 * this screen.
 */
package com.example.asteroidminer

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

class ShipStatsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ship_stats)

        val hullStrengthLabel = findViewById<TextView>(R.id.hullStrengthLabel)
        val cargoCapacityLabel = findViewById<TextView>(R.id.cargoCapacityLabel)
        val fuelCapacityLabel = findViewById<TextView>(R.id.fuelCapacityLabel)
        val fuelConsumptionLabel = findViewById<TextView>(R.id.fuelConsumptionLabel)
        val upgradesTableLayout = findViewById<TableLayout>(R.id.upgradesTableLayout)
        val armamentButton = findViewById<Button>(R.id.armamentButton)
        val backButton = findViewById<Button>(R.id.backButton)

        // Populate labels with current ship stats
        hullStrengthLabel.text = "Max Hull: ${GameManager.playerShip.maxHullStrength}"
        cargoCapacityLabel.text = "Max Cargo: ${GameManager.playerShip.totalCargo} T"
        fuelCapacityLabel.text = "Max Fuel: ${GameManager.playerShip.totalFuel}"
        // Formats to one decimal place in the default locale: 12 shows as "12.0/10m", and 1.25
        // rounds to "1.3".
        fuelConsumptionLabel.text = "Base Fuel Consumption: ${"%.1f".format(GameManager.playerShip.fuelConsumptionPer10m)}/10m"

        // Populate Upgrades Table
        populateUpgradesTable(upgradesTableLayout)

        // Set Click Listeners
        armamentButton.setOnClickListener {
            startActivity(Intent(this, ArmamentActivity::class.java))
        }

        backButton.setOnClickListener {
            finish()
        }
    }

    private fun populateUpgradesTable(table: TableLayout) {
        // Create a map of all possible upgrades for easy lookup
        val allUpgradesMap = GameData.upgrades.associateBy { it.name }

        // Iterate through the purchased upgrades and add them to the table
        for ((upgradeName, quantity) in GameManager.playerShip.purchasedUpgrades) {
            val upgradeDetails = allUpgradesMap[upgradeName]
            // A purchased name with no match in GameData shows a mass of 0 instead of failing.
            val mass = upgradeDetails?.mass ?: 0

            val row = TableRow(this)

            val nameText = TextView(this).apply {
                text = upgradeName
                // Each cell sets white text itself, because TextViews created in code get only
                // default styling.
                setTextColor(ContextCompat.getColor(this@ShipStatsActivity, android.R.color.white))
                setPadding(8, 8, 8, 8)
            }

            val quantityText = TextView(this).apply {
                text = "x$quantity"
                setTextColor(ContextCompat.getColor(this@ShipStatsActivity, android.R.color.white))
                gravity = Gravity.CENTER
                setPadding(8, 8, 8, 8)
            }

            // An upgrade of mass 5 bought 3 times shows 15.
            val massText = TextView(this).apply {
                // Display the total mass for this upgrade type
                text = "${mass * quantity}"
                setTextColor(ContextCompat.getColor(this@ShipStatsActivity, android.R.color.white))
                gravity = Gravity.CENTER
                setPadding(8, 8, 8, 8)
            }

            row.addView(nameText)
            row.addView(quantityText)
            row.addView(massText)

            // Rows are appended after any rows the layout already contains.
            table.addView(row)
        }
    }
}
