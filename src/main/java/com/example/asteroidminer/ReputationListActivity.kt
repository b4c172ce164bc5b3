/*
 * Shows the player's reputation list for the category named by the REPUTATION_CATEGORY intent
 * extra. onCreate picks that category's name list and its reputation, status and rank maps from
 * game data and hands them to ReputationAdapter for the ListView. Only the factions category
 * supplies a rank map, and the rank column header is shown only for that category.
 */
package com.example.asteroidminer

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class ReputationListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reputation_list)

        // A missing extra becomes "UNKNOWN", which falls to the else branch and shows an empty
        // list titled "UNKNOWN Reputation".
        val category = intent.getStringExtra("REPUTATION_CATEGORY") ?: "UNKNOWN"

        val title = findViewById<TextView>(R.id.reputationListTitle)
        val listView = findViewById<ListView>(R.id.reputationListView)
        val backButton = findViewById<Button>(R.id.backButton)
        val rankHeader = findViewById<TextView>(R.id.header_rank)

        title.text = "$category Reputation"

        // These are declared without values, so Kotlin's definite-assignment check forces every
        // when branch to set all four.
        val items: List<String>
        val reputationMap: Map<String, Int>
        val statusMap: Map<String, String>
        val rankMap: Map<String, Int>?

        when (category) {
            "GUILDS" -> {
                items = GameData.guilds
                reputationMap = GameManager.playerData.guildReputation
                statusMap = GameManager.playerData.guildStatus
                rankMap = null
            }
            "FACTIONS" -> {
                items = GameData.factions
                reputationMap = GameManager.playerData.factionReputation
                statusMap = GameManager.playerData.factionStatus
                rankMap = GameManager.playerData.factionRank
            }
            "SPECIES" -> {
                items = GameData.species
                reputationMap = GameManager.playerData.speciesReputation
                statusMap = GameManager.playerData.speciesStatus
                rankMap = null
            }
            else -> {
                items = emptyList()
                reputationMap = emptyMap()
                statusMap = emptyMap()
                rankMap = null
            }
        }

        // This keeps the header in step with the adapter, which shows rank cells only when rankMap
        // is non-null.
        rankHeader.visibility = if (category == "FACTIONS") View.VISIBLE else View.GONE

        val adapter = ReputationAdapter(this, items, reputationMap, statusMap, rankMap)
        listView.adapter = adapter

        backButton.setOnClickListener {
            finish()
        }
    }
}
