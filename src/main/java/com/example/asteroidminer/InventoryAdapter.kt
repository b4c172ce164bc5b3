/*
 * Renders each inventory name with a count, plus a Use button on names starting with "EHR Module".
 * Using a module removes one unit from purchasedUpgrades and raises hull strength up to the
 * maximum. It then shows a result dialog whose OK recreates InventoryActivity, so the list is
 * rebuilt from the updated maps.
 */
package com.example.asteroidminer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

/**
 * Custom ArrayAdapter to display inventory items with a "Use" button for usable ones.
 */
class InventoryAdapter(private val context: Context, private val items: List<String>) :
    ArrayAdapter<String>(context, R.layout.list_item_inventory, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled row when the ListView passes one instead of inflating a new view.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.list_item_inventory, parent, false)

        val itemNameTextView: TextView = view.findViewById(R.id.itemNameTextView)
        val useItemButton: Button = view.findViewById(R.id.useItemButton)

        val itemName = getItem(position) ?: ""
        // The purchasedUpgrades count wins when a name exists in both maps. Otherwise the count
        // comes from discoveries, or 0 if neither map has it.
        val quantity = GameManager.playerShip.purchasedUpgrades[itemName] ?: GameManager.playerShip.discoveries.getOrDefault(itemName, 0)
        itemNameTextView.text = "$itemName (x$quantity)"

        // Show "Use" button only for EHR Modules
        if (itemName.startsWith("EHR Module")) {
            useItemButton.visibility = View.VISIBLE
            // The listener is reassigned on each bind, so a recycled row never keeps a previous
            // item's name.
            useItemButton.setOnClickListener {
                SoundManager.playSound(Sound.UI_CLICK)
                handleItemUse(itemName)
            }
        } else {
            // Must be set explicitly because a recycled row may have had its button shown.
            useItemButton.visibility = View.GONE
        }

        return view
    }

    private fun handleItemUse(itemName: String) {
        // Unknown names map to 0 and skip the whole block.
        val repairAmount = when (itemName) {
            "EHR Module I" -> 500
            "EHR Module II" -> 1000
            "EHR Module III" -> 1500
            "EHR Module IV" -> 2000
            else -> 0
        }

        if (repairAmount > 0) {
            val ship = GameManager.playerShip
            // Checked before consuming, so a full hull keeps the module.
            if (ship.currentHullStrength >= ship.maxHullStrength) {
                Toast.makeText(context, "Hull is already at maximum strength.", Toast.LENGTH_SHORT).show()
                return
            }

            // Remove one item from inventory
            val quantity = ship.purchasedUpgrades.getOrDefault(itemName, 0)
            // Decrements the count, or drops the key when one unit remains; for example 3 becomes
            // 2, and 1 removes the entry.
            if (quantity > 1) {
                ship.purchasedUpgrades[itemName] = quantity - 1
            } else {
                ship.purchasedUpgrades.remove(itemName)
            }

            // Apply repair
            val oldHull = ship.currentHullStrength
            // Capped at the maximum; for example max 3000, current 2800 and Module II (1000) give
            // 3000, so actualRepair is 200.
            ship.currentHullStrength = minOf(ship.maxHullStrength, oldHull + repairAmount)
            val actualRepair = ship.currentHullStrength - oldHull

            AlertDialog.Builder(context)
                .setTitle("Repair Complete")
                .setMessage("Used $itemName. Repaired $actualRepair hull points.")
                .setPositiveButton("OK") { _, _ ->
                    (context as? InventoryActivity)?.recreate() // Refresh the list
                }
                .setCancelable(false)
                .show()
        }
    }
}
