/*
 * Acts as the main menu screen: it loads saved state through GameManager, starts a looping
 * starfield background and sends menu taps to the other activities. On first launch it chains two
 * modal dialogs, pilot name then ship name. Only the second dialog clears the first-launch flag
 * and saves. The main button's label and its target both depend on GameManager's docked and
 * run-in-progress flags. The label is refreshed in onResume so it follows changes made while
 * another screen was in front.
 */
package com.example.asteroidminer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewTreeObserver
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // This check runs before loadGame, and SoundManager is initialized here only while the
        // first-launch flag is set.
        if (GameManager.isFirstLaunch) {
            SoundManager.initialize(this)
        }

        GameManager.loadGame(this)

        setupStarfieldAnimation()
        setupClickListeners()
        updateVersionName()

        // This check runs after loadGame, so the loaded state picks between the setup dialogs and
        // the greeting; a docked player gets neither.
        if (GameManager.isFirstLaunch) {
            showNameInputDialog()
        } else if (!GameManager.isDocked) {
            showWelcomeBackMessage()
        }
    }

    /**
     * The main button label is recomputed every time this screen returns to the foreground, not
     * only when it is created.
     */
    override fun onResume() {
        super.onResume()
        updateMainActionButton()
    }

    /**
     * While docked, Back brings FacilityActivity forward instead of leaving. CLEAR_TOP with
     * SINGLE_TOP reuses an existing FacilityActivity in the task and drops the activities above
     * it, rather than stacking a new copy.
     */
    override fun onBackPressed() {
        if (GameManager.isDocked) {
            val intent = Intent(this, FacilityActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            startActivity(intent)
        } else {
            super.onBackPressed()
        }
    }

    private fun setupClickListeners() {
        // Follows the same cases as updateMainActionButton. A new run is started only when none is
        // active, so "Continue Run" resumes the current run rather than resetting it.
        findViewById<FrameLayout>(R.id.mining_button_container).setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            if (GameManager.isDocked) {
                val intent = Intent(this, FacilityActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
                startActivity(intent)
            } else {
                if (!GameManager.isRunInProgress) {
                    GameManager.startNewRun()
                }
                val intent = Intent(this, MiningActivity::class.java)
                startActivity(intent)
            }
        }
        findViewById<FrameLayout>(R.id.inventory_button_container).setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            val intent = Intent(this, InventoryActivity::class.java)
            startActivity(intent)
        }
        findViewById<FrameLayout>(R.id.ship_stats_button_container).setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            val intent = Intent(this, ShipStatsActivity::class.java)
            startActivity(intent)
        }
        findViewById<FrameLayout>(R.id.personal_stats_button_container).setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            val intent = Intent(this, PersonalStatsActivity::class.java)
            startActivity(intent)
        }
        findViewById<ImageView>(R.id.help_button).setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            val intent = Intent(this, HelpActivity::class.java)
            startActivity(intent)
        }
        findViewById<ImageView>(R.id.about_button).setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            showAboutDialog()
        }
        // Saves first, then finishAffinity closes this activity and every activity below it in the
        // task.
        findViewById<ImageView>(R.id.save_exit_button).setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            GameManager.saveGame(this)
            finishAffinity()
        }
    }

    /**
     * Docked is checked before the run flag, so a docked player sees "Return to Facility" even if
     * a run is also marked in progress.
     */
    private fun updateMainActionButton() {
        val miningButtonText = findViewById<TextView>(R.id.mining_button_text)
        when {
            GameManager.isDocked -> miningButtonText.text = "Return to Facility"
            GameManager.isRunInProgress -> miningButtonText.text = "Continue Run"
            else -> miningButtonText.text = "Begin Expedition"
        }
    }

    private fun showHelpDialog() {
        AlertDialog.Builder(this)
            .setTitle("Help")
            .setMessage("Welcome to the System Interface, Captain.\n\nFrom here you can begin or continue your mining expedition, or manage your ship and personal statistics.\n\nRemember to watch your fuel and hull integrity. Good luck!")
            .setPositiveButton("OK", null)
            .show()
    }

    private fun showAboutDialog() {
        // Falls back to "N/A" when the package lookup throws, so the dialog still opens.
        val version = try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
            "N/A"
        }

        val message = "ISA: Miner\nVersion: $version\n\nThis game uses your device's GPS for in-game movement. For more information, please see our Privacy Policy."

        AlertDialog.Builder(this)
            .setTitle("About")
            .setMessage(message)
            .setPositiveButton("OK", null)
            .setNeutralButton("Privacy Policy") { _, _ ->
                val url = "https://studio.example/privacy"
                // ACTION_VIEW hands the address to whichever app on the device handles web links.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            }
            .show()
    }

    private fun updateVersionName() {
        val versionNameTextView = findViewById<TextView>(R.id.versionNameText)
        // If the lookup throws, the label is hidden rather than left blank.
        try {
            val versionName = packageManager.getPackageInfo(packageName, 0).versionName
            versionNameTextView.text = "v$versionName"
        } catch (e: Exception) {
            versionNameTextView.visibility = View.GONE
        }
    }

    private fun setupStarfieldAnimation() {
        val starfield1 = findViewById<ImageView>(R.id.starfield1)
        val starfield2 = findViewById<ImageView>(R.id.starfield2)

        // Wait for layout so the view width is known, then scroll both starfields endlessly
        starfield1.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                starfield1.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // The width is read inside onGlobalLayout because it is 0 before layout. The
                // listener removes itself first, so only one animator is ever created.
                val screenWidth = starfield1.width
                val animator = ValueAnimator.ofInt(0, screenWidth)
                // One scroll across a screen width takes 30 seconds; the linear interpolator keeps
                // the speed constant, and INFINITE repeat restarts the value from 0.
                animator.duration = 30000L
                animator.interpolator = LinearInterpolator()
                animator.repeatCount = ValueAnimator.INFINITE
                // The two images sit one width apart and move left together. For example, at value
                // 300 on a 1080-px view, starfield1 is at -300 and starfield2 at 780, filling the
                // gap; when the value restarts at 0, both jump back to their starting offsets.
                animator.addUpdateListener {
                    val value = it.animatedValue as Int
                    starfield1.translationX = -value.toFloat()
                    starfield2.translationX = screenWidth - value.toFloat()
                }
                animator.start()
            }
        })
    }

    private fun showNameInputDialog() {
        val input = EditText(this)
        input.inputType = InputType.TYPE_CLASS_TEXT

        val dialog = AlertDialog.Builder(this)
            .setTitle("Enter Your Pilot Name")
            .setView(input)
            .setPositiveButton("Confirm", null)
            .setCancelable(false)
            .create()

        // Replace the default click handler so the dialog stays open on invalid input
        dialog.setOnShowListener {
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.setOnClickListener {
                // The entry is trimmed before both checks, so "  Ace " is stored as "Ace". A blank
                // or whitespace-only entry keeps the dialog open with an inline error.
                val enteredName = input.text.toString().trim()
                if (enteredName.isEmpty()) {
                    input.error = "Pilot name cannot be empty."
                } else {
                    // Names are compared without regard to case, so "ace" is rejected if "Ace" is
                    // already in usedPilotNames.
                    val isUnique = GameManager.usedPilotNames.none { it.equals(enteredName, ignoreCase = true) }
                    if (!isUnique) {
                        input.error = "That pilot name has been used before. Please choose another."
                    } else {
                        // The name is kept only in memory at this point; nothing is saved until
                        // the ship name dialog is confirmed.
                        GameManager.playerData.pilotName = enteredName
                        dialog.dismiss()
                        showShipNameInputDialog()
                    }
                }
            }
        }
        dialog.show()
    }

    private fun showShipNameInputDialog() {
        val input = EditText(this)
        input.inputType = InputType.TYPE_CLASS_TEXT

        // The ship name is stored as typed, without trimming or checks. Because this dialog can't
        // be cancelled, confirming it is the only way out, and that is the step that clears the
        // first-launch flag and saves.
        AlertDialog.Builder(this)
            .setTitle("Enter Your Ship Name")
            .setView(input)
            .setPositiveButton("Confirm") { _, _ ->
                GameManager.playerData.shipName = input.text.toString()
                GameManager.isFirstLaunch = false
                GameManager.saveGame(this)
            }
            .setCancelable(false)
            .show()
    }

    private fun showWelcomeBackMessage() {
        AlertDialog.Builder(this)
            .setTitle("Welcome Back, Captain ${GameManager.playerData.pilotName}")
            .setMessage("May you have good fortune today!")
            .setPositiveButton("OK", null)
            .show()
    }
}
