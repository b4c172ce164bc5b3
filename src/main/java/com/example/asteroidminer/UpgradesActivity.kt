/*
 * UpgradesActivity shows the upgrades the current facility can offer. It caps levelRequired based
 * on the facility type and level passed as intent extras. The daily-limit dialog is only a
 * warning, and the list is built either way.
 */
package com.example.asteroidminer

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class UpgradesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrades)

        val upgradesListView: ListView = findViewById(R.id.upgradesListView)
        val backButton: Button = findViewById(R.id.backToFacilityButton)
        val playerInfoLabel: TextView = findViewById(R.id.playerInfoLabel)

        playerInfoLabel.text = "Player Level: ${GameManager.playerData.miningLevel} | Credits: ${GameManager.playerData.totalCredits}"

        // Runs before upgradesPurchasedToday is read, so the check does not use a count left over
        // from an earlier day.
        GameManager.checkAndResetDailyData()

        if (GameManager.upgradesPurchasedToday >= 4) {
            AlertDialog.Builder(this)
                .setTitle("Limit Reached")
                .setMessage("Maximum daily upgrade limit reached (4).")
                .setPositiveButton("OK", null)
                .show()
        }

        // With no extras the screen acts as a level 1 Outpost, which caps levels at 3.
        val facilityType = intent.getStringExtra("FACILITY_TYPE") ?: "Outpost"
        val facilityLevel = intent.getIntExtra("FACILITY_LEVEL", 1)
        // For example, Outpost level 2 gives 6, Starbase level 2 gives 15, and any other type or
        // higher level gives 20.
        val maxLevel = if (facilityType == "Outpost") {
            when (facilityLevel) { 1 -> 3; 2 -> 6; 3 -> 9; else -> 20 }
        } else if (facilityType == "Starbase") {
            when (facilityLevel) { 1 -> 12; 2 -> 15; else -> 20 }
        } else {
            20
        }

        // Upgrades whose levelRequired is above the cap are left out of the list.
        val availableUpgrades = GameData.upgrades.filter { it.levelRequired <= maxLevel }
        upgradesListView.adapter = UpgradesAdapter(this, availableUpgrades)

        backButton.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Rebuilds the same label text as onCreate from the current GameManager values.
     */
    fun updatePlayerInfo() {
        val playerInfoLabel: TextView = findViewById(R.id.playerInfoLabel)
        playerInfoLabel.text = "Player Level: ${GameManager.playerData.miningLevel} | Credits: ${GameManager.playerData.totalCredits}"
    }
}
