/*
 * Checks the personal statistics screen and the reputation lists reached from it through
 * AlliancesActivity. Each screen is built from the intent the previous one started, so the extras
 * a button sets are what the next screen gets; ReputationListActivity takes its category from
 * REPUTATION_CATEGORY. Rows are drawn by calling the list adapter's getView directly, and a cell's
 * text is read only while it is visible, so hidden columns compare as null. Tapping a cell opens a
 * dialog. Both the level and the points cells show a reputation chart in which the player's
 * current rating is bold.
 */
package com.example.asteroidminer

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PersonalStatsTest {

    /**
     * Builds the list screen with the given category as its extra.
     */
    private fun openList(category: String) = Robolectric.buildActivity(
        ReputationListActivity::class.java,
        Intent().putExtra("REPUTATION_CATEGORY", category)
    ).setup().get()

    /** The list's rows, each as its adapter draws it. */
    private fun rowViews(list: ReputationListActivity): List<View> {
        val listView = list.findViewById<ListView>(R.id.reputationListView)
        // Passing no convertView makes the adapter build a fresh row for every position, even ones
        // a real ListView would not have laid out.
        return (0 until listView.adapter.count).map { listView.adapter.getView(it, null, listView) }
    }

    /** A cell's text, or null when it is hidden. */
    private fun View.text(id: Int) = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    /**
     * Taps a cell, runs the posted work and returns the dialog the tap opened.
     */
    private fun tap(row: View, id: Int): AlertDialog {
        row.findViewById<TextView>(id).performClick()
        ShadowLooper.idleMainLooper()
        return latestDialog()
    }

    @Test
    fun personalStatsShowLevelScansAndNextRequirementAndAlliancesOpensEachList() {
        freshGame()
        // Level 3 with 12 scans; the screen reports 50 scans as the requirement for level 4.
        GameManager.playerData.apply { miningLevel = 3; successfulScans = 12; totalCredits = 4321 }
        val stats = Robolectric.buildActivity(PersonalStatsActivity::class.java).setup().get()
        fun label(id: Int) = stats.findViewById<TextView>(id).text.toString()
        assertEquals("Mining Level: 3", label(R.id.miningLevelLabel))
        assertEquals("Successful Scans this level: 12", label(R.id.scansThisLevelLabel))
        assertEquals("Successful scans required for next level: 50", label(R.id.scansForNextLevelLabel))
        assertEquals("Total Credits: 4321", label(R.id.totalCreditsLabel))

        stats.findViewById<Button>(R.id.alliancesButton).performClick()
        val alliances = Robolectric.buildActivity(AlliancesActivity::class.java, shadowOf(stats).nextStartedActivity).setup().get()
        // Twelve species, twelve factions and eight guilds, and only the FACTIONS list shows the
        // rank header.
        for ((button, category, size) in listOf(
            Triple(R.id.speciesButton, "SPECIES", 12), Triple(R.id.factionsButton, "FACTIONS", 12), Triple(R.id.guildsButton, "GUILDS", 8)
        )) {
            alliances.findViewById<Button>(button).performClick()
            val started = shadowOf(alliances).nextStartedActivity
            assertEquals(ReputationListActivity::class.java.name, started.component?.className)
            val list = Robolectric.buildActivity(ReputationListActivity::class.java, started).setup().get()
            assertEquals("$category Reputation", list.findViewById<TextView>(R.id.reputationListTitle).text.toString())
            assertEquals(size, list.findViewById<ListView>(R.id.reputationListView).adapter.count)
            assertEquals(category == "FACTIONS", list.findViewById<TextView>(R.id.header_rank).visibility == View.VISIBLE)
        }

        // At level 20 the requirement reads MAX.
        GameManager.playerData.miningLevel = 20
        val top = Robolectric.buildActivity(PersonalStatsActivity::class.java).setup().get()
        assertEquals("Successful scans required for next level: MAX", top.findViewById<TextView>(R.id.scansForNextLevelLabel).text.toString())
    }

    @Test
    fun factionRowsShowAcronymLevelPointsRankAndTheirDialogs() {
        freshGame()
        GameManager.playerData.apply {
            // 20 points shows as level 3, 76 as level 6 and −2 as level -1; the guild's 6 points
            // show as level 2.
            factionReputation["Imperial Navy (IN)"] = 20
            factionReputation["Smugglers (SM)"] = 76
            factionReputation["Federation of United Scientists (FUS)"] = -2
            factionRank["Imperial Navy (IN)"] = 2
            factionSubclass["Imperial Navy (IN)"] = "Defence Specialist"
            guildReputation["Thieves"] = 6
        }
        val rows = rowViews(openList("FACTIONS"))
        // Rows follow the order of GameData.factions, so indexOf finds each faction's row.
        val navy = rows[GameData.factions.indexOf("Imperial Navy (IN)")]
        val smugglers = rows[GameData.factions.indexOf("Smugglers (SM)")]
        val ids = listOf(R.id.rep_name, R.id.rep_level, R.id.rep_missions, R.id.rep_points, R.id.rep_rank)
        // The name cell shows the acronym from inside the parentheses.
        assertEquals(listOf("IN", "3", "0", "20", "2"), ids.map { navy.text(it) })
        assertEquals(listOf("SM", "6", "0", "76", "0"), ids.map { smugglers.text(it) })
        assertEquals("-1", rows[GameData.factions.indexOf("Federation of United Scientists (FUS)")].text(R.id.rep_level))
        val thieves = rowViews(openList("GUILDS"))[0]
        // Guild rows hide the rank cell, so it reads null.
        assertEquals(listOf("Thieves", "2", "0", "6", null), ids.map { thieves.text(it) })

        // The dialog adds one to the stored rank: the Navy's 2 shows as Rank 3 with its title, and
        // the Smugglers' 0 shows as Rank: 1.
        assertEquals("Current Rank: Sub-Lieutenant (Rank 3)", tap(navy, R.id.rep_rank).messageText)
        assertEquals("Rank: 1", tap(smugglers, R.id.rep_rank).messageText)
        assertEquals("Subclass: Defence Specialist", tap(navy, R.id.rep_name).messageText)
        assertEquals("Subclass: None", tap(smugglers, R.id.rep_name).messageText)
        // At stored rank 2 with no missions done, the Navy requires 12 missions for the next rank.
        assertEquals(
            "You have completed 0 missions.\nYou need to complete a total of 12 missions to be eligible for the next rank.",
            tap(navy, R.id.rep_missions).messageText
        )

        // The first cell of each table row holds a rating in GameData.reputationLevels order, and
        // only Familiar, the Navy's rating at 20 points, is bold.
        for (id in listOf(R.id.rep_level, R.id.rep_points)) {
            val chart = tap(navy, id)
            assertEquals("Reputation Levels", chart.titleText)
            // The !! fails if the dialog has no reputationTable.
            val table = chart.findViewById<TableLayout>(R.id.reputationTable)!!
            val cells = (0 until table.childCount).map { (table.getChildAt(it) as TableRow).getChildAt(0) as TextView }
            assertEquals(GameData.reputationLevels.map { it.rating }, cells.map { it.text.toString() })
            assertEquals(listOf("Familiar"), cells.filter { it.typeface?.style == Typeface.BOLD }.map { it.text.toString() })
        }
    }
}
