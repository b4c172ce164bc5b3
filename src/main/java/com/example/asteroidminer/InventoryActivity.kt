/*
 * Shows every item name from the ship's purchased upgrades and discoveries in a list through
 * InventoryAdapter, with a back button that closes the screen.
 */
package com.example.asteroidminer

import android.os.Bundle
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity

class InventoryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory)

        val inventoryListView: ListView = findViewById(R.id.inventoryListView)
        val backButton: Button = findViewById(R.id.backButton)

        // Upgrade keys come first. distinct drops a name found in both maps, keeping its first
        // position. The list is read once, so changes show only after the activity is recreated.
        val allItems = (GameManager.playerShip.purchasedUpgrades.keys + GameManager.playerShip.discoveries.keys).distinct()

        val adapter = InventoryAdapter(this, allItems)
        inventoryListView.adapter = adapter

        backButton.setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            finish()
        }
    }
}
