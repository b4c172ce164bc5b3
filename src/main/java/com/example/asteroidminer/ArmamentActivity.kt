/*
 * Builds a table of the weapons installed on the player's ship, one row per weapon name, showing
 * the count and the total damage. onCreate fills the table once from GameManager's ship and
 * GameData's catalogue, then wires the back button to close the screen.
 */
package com.example.asteroidminer

import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

class ArmamentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_armament)

        val armamentsTableLayout = findViewById<TableLayout>(R.id.armamentsTableLayout)
        val backButton = findViewById<Button>(R.id.backButton)

        populateArmamentsTable(armamentsTableLayout)

        backButton.setOnClickListener {
            finish()
        }
    }

    private fun populateArmamentsTable(table: TableLayout) {
        val padding = 8
        // Indexes the catalogue by name for lookup; if two entries share a name, the later one
        // wins.
        val armamentDataMap = GameData.armaments.associateBy { armament -> armament.name }

        // Combine all installed armaments into a single map
        val allInstalledArmaments = mutableMapOf<String, Int>()
        // Merging by name means a name found in several groups keeps only the last quantity put,
        // so batteries override turrets and turrets override guns.
        allInstalledArmaments.putAll(GameManager.playerShip.installedGuns)
        allInstalledArmaments.putAll(GameManager.playerShip.installedTurrets)
        allInstalledArmaments.putAll(GameManager.playerShip.installedBatteries)

        for ((name, quantity) in allInstalledArmaments) {
            val armamentData = armamentDataMap[name]
            // Installed names missing from the catalogue show zero damage instead of failing.
            val damage = armamentData?.damage ?: 0

            val row = TableRow(this)

            // Create TextViews for each cell
            val nameTextView = TextView(this).apply {
                text = name
                setTextColor(ContextCompat.getColor(this@ArmamentActivity, android.R.color.white))
                setPadding(padding, padding, padding, padding)
            }

            val quantityTextView = TextView(this).apply {
                text = "x$quantity"
                setTextColor(ContextCompat.getColor(this@ArmamentActivity, android.R.color.white))
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
            }

            val damageTextView = TextView(this).apply {
                // Total damage is per-unit damage times quantity, e.g. damage 15 with quantity 3
                // shows 45.
                text = (damage * quantity).toString()
                setTextColor(ContextCompat.getColor(this@ArmamentActivity, android.R.color.white))
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
            }

            row.addView(nameTextView)
            row.addView(quantityTextView)
            row.addView(damageTextView)

            // Rows follow the merged map's insertion order.
            table.addView(row)
        }
    }
}
