/*
 * Shows a menu screen with three category buttons and a back button. Each category button opens
 * ReputationListActivity with its own category string, and the back button closes this screen.
 */
package com.example.asteroidminer

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

class AlliancesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alliances)

        val speciesButton = findViewById<Button>(R.id.speciesButton)
        val factionsButton = findViewById<Button>(R.id.factionsButton)
        val guildsButton = findViewById<Button>(R.id.guildsButton)
        val backButton = findViewById<Button>(R.id.backButton)

        speciesButton.setOnClickListener {
            launchReputationList("SPECIES")
        }

        factionsButton.setOnClickListener {
            launchReputationList("FACTIONS")
        }

        guildsButton.setOnClickListener {
            launchReputationList("GUILDS")
        }

        backButton.setOnClickListener {
            finish()
        }
    }

    /**
     * Puts the category under the REPUTATION_CATEGORY extra key. The receiving screen can only
     * read it by that key, and the string is not checked here.
     */
    private fun launchReputationList(category: String) {
        val intent = Intent(this, ReputationListActivity::class.java)
        intent.putExtra("REPUTATION_CATEGORY", category)
        startActivity(intent)
    }
}
