/*
 * Binds each name in the list to a row showing its display name, reputation level, mission count
 * and points, and shows a rank cell only when a rank map is supplied and the name is a primary
 * faction or one of two named groups. Tapping the name, rank, missions, level or points cell
 * builds an AlertDialog on the spot from GameManager player data and GameData tables. Rows are
 * recycled through convertView, so each bind resets texts, visibility and listeners.
 */
package com.example.asteroidminer

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

class ReputationAdapter(
    context: Context,
    private val items: List<String>,
    private val reputationMap: Map<String, Int>,
    private val statusMap: Map<String, String>,
    private val rankMap: Map<String, Int>?
) : ArrayAdapter<String>(context, 0, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled row when there is one. Otherwise it inflates the row without
        // attaching it, because the ListView attaches it itself.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.list_item_reputation, parent, false)
        // The !! assumes the list holds no nulls. getItem reads the same list that was passed to
        // the ArrayAdapter constructor.
        val fullName = getItem(position)!!

        // A name missing from the map shows 0 points and whatever level getReputationLevel returns
        // for 0.
        val reputation = reputationMap[fullName] ?: 0
        val repLevel = GameManager.getReputationLevel(reputation)
        // This is null when no rank map was given or the name has no entry, and both cases are
        // shown as rank 0.
        val rank = rankMap?.get(fullName)
        val missionsCompleted = 0 // Placeholder

        val nameText = view.findViewById<TextView>(R.id.rep_name)
        val repText = view.findViewById<TextView>(R.id.rep_level)
        val missionsText = view.findViewById<TextView>(R.id.rep_missions)
        val pointsText = view.findViewById<TextView>(R.id.rep_points)
        val rankText = view.findViewById<TextView>(R.id.rep_rank)

        // Shows the acronym when GameData defines one, and otherwise the full name.
        nameText.text = GameData.factionAcronyms[fullName] ?: fullName
        repText.text = "${repLevel.level}"
        missionsText.text = "$missionsCompleted"
        pointsText.text = "$reputation"

        // The activity supplies a rank map only for factions, and the two literal names must match
        // item strings exactly.
        val shouldShowExpandedStats = rankMap != null && (
                GameData.primaryFactions.contains(fullName) ||
                        fullName == "Mining and Geological Consortium (MGC)" ||
                        fullName == "Smugglers (SM)"
                )

        if (shouldShowExpandedStats) {
            rankText.visibility = View.VISIBLE
            rankText.text = "${rank ?: 0}"
        } else {
            // GONE leaves no gap in the row. Both branches set visibility because a recycled row
            // keeps its old state.
            rankText.visibility = View.GONE
        }

        nameText.setOnClickListener {
            // The subclass is read when the cell is tapped, so the dialog reflects the current
            // subclass rather than the one at bind time.
            val subclass = GameManager.playerData.factionSubclass[fullName] ?: "None"
            AlertDialog.Builder(context)
                .setTitle(fullName)
                .setMessage("Subclass: $subclass")
                .setPositiveButton("OK", null)
                .show()
        }

        rankText.setOnClickListener {
            val currentRank = rank ?: 0
            // Falls back to "default", unlike the name dialog's "None", so the lookup reaches the
            // default title list.
            val subclass = GameManager.playerData.factionSubclass[fullName] ?: "default"
            // Rank is a zero-based index into the titles. An out-of-range rank yields null, and
            // the dialog then shows only the number.
            val rankTitle = GameData.factionRankTitles[fullName]?.get(subclass)?.getOrNull(currentRank)
            // The rank is shown one-based, so a stored rank of 2 displays as "Rank 3".
            val message = if (rankTitle != null) {
                "Current Rank: $rankTitle (Rank ${currentRank + 1})"
            } else {
                "Rank: ${currentRank + 1}"
            }
            AlertDialog.Builder(context)
                .setTitle("Rank Information")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show()
        }

        missionsText.setOnClickListener {
            val currentRankNum = (rank ?: 0) + 1
            // The target is four missions per rank: stored rank 0 gives 4, and stored rank 2 gives
            // 12.
            val nextRankTarget = currentRankNum * 4
            val message = "You have completed $missionsCompleted missions.\nYou need to complete a total of $nextRankTarget missions to be eligible for the next rank."
            AlertDialog.Builder(context)
                .setTitle("Missions for Next Rank")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show()
        }

        // The level and points cells share this listener. It captures this bind's repLevel to bold
        // the current tier.
        val showChartListener = View.OnClickListener {
            // Each click inflates a fresh view, so rows don't pile up when the dialog is reopened.
            val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_reputation_chart, null)
            val tableLayout = dialogView.findViewById<TableLayout>(R.id.reputationTable)
            val sortedLevels = GameData.reputationLevels.sortedByDescending { it.level }
            for (level in sortedLevels) {
                val row = TableRow(context)
                // Matching is by level number, so any tier sharing the current number is bolded
                // too.
                val isCurrent = level.level == repLevel.level
                val textStyle = if (isCurrent) Typeface.BOLD else Typeface.NORMAL
                val ratingView = TextView(context).apply {
                    text = level.rating
                    setPadding(8, 4, 8, 4)
                    setTypeface(null, textStyle)
                }
                val levelView = TextView(context).apply {
                    text = level.level.toString()
                    gravity = Gravity.CENTER
                    setPadding(8, 4, 8, 4)
                    setTypeface(null, textStyle)
                }
                val pointsView = TextView(context).apply {
                    text = level.pointsRequired.toString()
                    gravity = Gravity.CENTER
                    setPadding(8, 4, 8, 4)
                    setTypeface(null, textStyle)
                }
                row.addView(ratingView)
                row.addView(levelView)
                row.addView(pointsView)
                tableLayout.addView(row)
            }
            AlertDialog.Builder(context)
                .setTitle("Reputation Levels")
                .setView(dialogView)
                .setPositiveButton("OK", null)
                .show()
        }

        repText.setOnClickListener(showChartListener)
        pointsText.setOnClickListener(showChartListener)

        return view
    }
}
