/*
 * SurvivalActivity is the out-of-air survival screen. Each tap on the wait button uses one hour of
 * air and rolls for rescue. A rescue opens a dialog, then either replaces the ship through
 * insurance or gives a loaner for 500000 credits, and both paths end at FacilityActivity. Running
 * out of air without rescue records the dead captain in GameManager, resets the player and ship,
 * saves, and returns to MainActivity.
 */
package com.example.asteroidminer

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import kotlin.random.Random

class SurvivalActivity : AppCompatActivity() {

    /**
     * Starts at 24 and is not saved in the instance state, so a recreated activity begins the
     * countdown again.
     */
    private var hoursRemaining = 24

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_survival)

        val hoursTextView: TextView = findViewById(R.id.hoursRemainingTextView)
        val waitButton: Button = findViewById(R.id.waitHourButton)

        updateHoursText(hoursTextView)

        waitButton.setOnClickListener {
            // The hour is spent before the roll, so the last tap (1 to 0) still rolls for rescue,
            // and death comes only if that roll fails.
            hoursRemaining--

            var rescueChance = 1
            // Each beacon tier adds one percentage point; owning all three gives 4, and
            // nextInt(100) returns 0 to 99, so the chance is 4 in 100.
            if (GameManager.playerShip.purchasedUpgrades.containsKey("Emergency Suit Distress Beacon MK1")) rescueChance++
            if (GameManager.playerShip.purchasedUpgrades.containsKey("Emergency Suit Distress Beacon MK2")) rescueChance++
            if (GameManager.playerShip.purchasedUpgrades.containsKey("Emergency Suit Distress Beacon MK3")) rescueChance++

            if (Random.nextInt(100) < rescueChance) {
                // Disabled so further taps cannot spend hours while the dialog is open.
                waitButton.isEnabled = false
                showRescueDialog()
            } else {
                if (hoursRemaining <= 0) {
                    waitButton.isEnabled = false
                    showDeathDialog()
                } else {
                    // The label changes only on a plain miss; on rescue or death it keeps its last
                    // value.
                    updateHoursText(hoursTextView)
                }
            }
        }
    }

    private fun updateHoursText(textView: TextView) {
        textView.text = "Air Remaining: $hoursRemaining Hours"
    }

    private fun showRescueDialog() {
        AlertDialog.Builder(this)
            .setTitle("Rescued!")
            .setMessage("A nearby Traveller vessel answers your distress call and brings you to the nearest facility.")
            .setCancelable(false)
            .setPositiveButton("OK") { _, _ -> handlePostRescue() }
            .show()
    }

    private fun handlePostRescue() {
        if (GameManager.playerShip.purchasedUpgrades.containsKey("Ship Destruction Insurance")) {
            // The insurance upgrade is used up: it is removed before the copy, so the new ship
            // does not carry it.
            GameManager.playerData.insuranceClaims++
            GameManager.playerShip.purchasedUpgrades.remove("Ship Destruction Insurance")
            val preservedUpgrades = GameManager.playerShip.purchasedUpgrades
            val newShip = PlayerShip()
            // putAll copies every remaining purchased upgrade into the fresh ship.
            newShip.purchasedUpgrades.putAll(preservedUpgrades)
            GameManager.playerShip = newShip
            // Called after the ship swap, so it works on the replacement ship.
            GameManager.applyAllUpgradeEffects()

            AlertDialog.Builder(this)
                .setTitle("Insurance Claim Successful")
                .setMessage("Heres your new ship! Look after this one better, will ya?")
                .setPositiveButton("OK") { _, _ ->
                    navigateToFacility()
                }
                .setCancelable(false)
                .show()

        } else {
            // Taken without checking the balance, so credits can drop below zero; the message
            // calls this a debt.
            GameManager.playerData.totalCredits -= 500000
            // The loaner starts with no purchased upgrades.
            GameManager.playerShip = PlayerShip()
            GameManager.applyAllUpgradeEffects()

            val message = "No insurance? Bummer, man. Well, heres a basic loaner, got to work hard now to pay off that debt, Captain ${GameManager.playerData.pilotName}."

            AlertDialog.Builder(this)
                .setTitle("Loaner Ship Provided")
                .setMessage(message)
                .setPositiveButton("OK") { _, _ ->
                    navigateToFacility()
                }
                .setCancelable(false)
                .show()
        }
    }

    private fun navigateToFacility() {
        val intent = Intent(this, FacilityActivity::class.java)
        // CLEAR_TOP removes activities above an existing FacilityActivity, and finish removes this
        // screen, so Back cannot return to it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    private fun showDeathDialog() {
        // The name is recorded here, before "Start Anew" replaces playerData.
        GameManager.usedPilotNames.add(GameManager.playerData.pilotName)
        GameManager.deceasedCaptainName = GameManager.playerData.pilotName
        GameManager.deceasedShipName = GameManager.playerData.shipName
        AlertDialog.Builder(this)
            .setTitle("The End")
            .setMessage("You take your last breath as the stars fade and become yet another ghost drifting aimlessly through the depths of space.")
            .setCancelable(false)
            .setPositiveButton("Start Anew") { _, _ ->
                GameManager.playerData = PlayerData()
                GameManager.playerShip = PlayerShip()
                // The new ship starts with "Mining Laser" set to 1 in installedGuns.
                GameManager.playerShip.installedGuns["Mining Laser"] = 1
                GameManager.isFirstLaunch = true
                // Saved before navigating, so the reset state is written first.
                GameManager.saveGame(this)
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                finish()
            }
            .show()
    }
}
