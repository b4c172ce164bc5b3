/*
 * Shows the player's mining level, scan progress and total credits, read once from GameManager
 * when the screen is created. The scans needed for the next level come from GameData.levels. One
 * button opens AlliancesActivity and the other closes this screen.
 */
package com.example.asteroidminer

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class PersonalStatsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_stats)

        val miningLevelLabel = findViewById<TextView>(R.id.miningLevelLabel)
        val scansThisLevelLabel = findViewById<TextView>(R.id.scansThisLevelLabel)
        val scansForNextLevelLabel = findViewById<TextView>(R.id.scansForNextLevelLabel)
        val totalCreditsLabel = findViewById<TextView>(R.id.totalCreditsLabel)
        val backButton = findViewById<Button>(R.id.backButton)
        val alliancesButton = findViewById<Button>(R.id.alliancesButton)

        // Set up click listener for alliances button
        alliancesButton.setOnClickListener {
            val intent = Intent(this, AlliancesActivity::class.java)
            startActivity(intent)
        }

        // Set up back button
        backButton.setOnClickListener {
            finish()
        }

        // These labels are filled only in onCreate. Values that change while AlliancesActivity is
        // open are not redrawn when the player comes back.
        miningLevelLabel.text = "Mining Level: ${GameManager.playerData.miningLevel}"
        scansThisLevelLabel.text = "Successful Scans this level: ${GameManager.playerData.successfulScans}"

        // Finds the entry for the level one above the current one, for example level 4 when the
        // player is at level 3. If no such entry exists, as at the top level, the label shows
        // "MAX".
        val nextLevel = GameData.levels.find { it.level == GameManager.playerData.miningLevel + 1 }
        scansForNextLevelLabel.text = "Successful scans required for next level: ${nextLevel?.scansRequired ?: "MAX"}"

        totalCreditsLabel.text = "Total Credits: ${GameManager.playerData.totalCredits}"
    }
}
