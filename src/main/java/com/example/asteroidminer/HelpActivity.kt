/*
 * Runs a help screen with three dialog encounters and a back button, and every button plays a
 * click sound before acting. The miner and Sylvan dialogs set meeting flags on
 * GameManager.playerData. onResume reads those flags to hide buttons whose encounters are used up,
 * and the Sylvan choice list is built from the same flags. The GPS dialog flips the shared
 * GameManager.isGpsDisabled flag. The two lateinit button fields are assigned in onCreate, which
 * Android calls before onResume reads them.
 */
package com.example.asteroidminer

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class HelpActivity : AppCompatActivity() {

    /**
     * Kept as fields because onResume and the miner dialog's callback change their visibility
     * after onCreate has finished.
     */
    private lateinit var miningHelpButton: Button
    private lateinit var citizenAidButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        miningHelpButton = findViewById(R.id.miningHelpButton)
        citizenAidButton = findViewById(R.id.citizenAidButton)
        // The GPS and back buttons are only wired here and never touched again, so locals are
        // enough.
        val gpsSettingsButton = findViewById<Button>(R.id.gpsSettingsButton)
        val backButton = findViewById<Button>(R.id.backButton)

        miningHelpButton.setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            showGrizzledMinerDialog()
        }

        citizenAidButton.setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            showSylvanDialog()
        }

        gpsSettingsButton.setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            showGpsSettingsDialog()
        }

        backButton.setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            // finish closes only this screen and returns to whichever activity launched it.
            finish()
        }
    }

    /**
     * Runs on first display and on every return, so the buttons follow the current flags. Buttons
     * are only ever set to GONE, so a hidden one stays hidden for this activity instance.
     */
    override fun onResume() {
        super.onResume()
        // Hide Grizzled Miner button once he has been met
        if (GameManager.playerData.hasMetGrizzledMiner) {
            miningHelpButton.visibility = View.GONE
        }

        // Show Sylvan button only if she has things to offer
        if (GameManager.playerData.hasMetSylvanRest && GameManager.playerData.hasMetSylvanWisdom) {
            citizenAidButton.visibility = View.GONE
        }
    }

    /**
     * "Ask for help" sets the met flag, hides the button and chains a second dialog. "Leave" here
     * ends the whole activity rather than just the dialog, and it leaves the flag unset, so the
     * encounter can be repeated.
     */
    private fun showGrizzledMinerDialog() {
        AlertDialog.Builder(this)
            .setTitle("MGC Office")
            .setMessage("You enter the MGC office. An old grizzled miner with an air of impatience eyes you up and down, and in a gravelly voice tinged with disdain asks, \"So what's the issue, rock hopper?\"")
            .setPositiveButton("Ask for help") { _, _ ->
                GameManager.playerData.hasMetGrizzledMiner = true
                // Hidden directly because showing a dialog over this activity does not re-run
                // onResume.
                miningHelpButton.visibility = View.GONE

                // Chain the second dialog
                AlertDialog.Builder(this)
                    .setTitle("MGC Office")
                    .setMessage("He grunts in disdainful amusement. \"You want me to tell you how to fly your ship? If you can't figure that out you've no business being a miner, let alone a captain. Now get out of my office!\"\n\nHe presses a button on his desk and a robotic grappler descends from the ceiling and unceremoniously deposits you outside. You feel suitably chastened.\n\nOn reflection, you do think to yourself, 'Well, there are only 5 or 6 buttons to press. How hard can it be?'")
                    .setPositiveButton("Leave", null)
                    .setCancelable(false)
                    .show()
            }
            .setNegativeButton("Leave") { _, _ ->
                finish()
            }
            .setCancelable(false)
            .show()
    }

    private fun showSylvanDialog() {
        // Inverted so each value means the option is still available.
        val canRest = !GameManager.playerData.hasMetSylvanRest
        val canSeekWisdom = !GameManager.playerData.hasMetSylvanWisdom
        val initialMessage = "You step into the Citizen Aid office. Fresh moist air and the smell of greenery assault your nostrils. A Sylvan smiles at you from her perch on a log in front of a pool of fresh water, vines curling around her as she beckons you closer. You approach, and in a voice that invokes memories of freshly turned earth, babbling brooks and wind rustling the leaves in a forest says, \"How may I aid you today, traveler?\""

        // The button stays visible if both options get used during one visit, because onResume has
        // not run again since. This branch covers a second tap in that case with a short closing
        // dialog.
        if (!canRest && !canSeekWisdom) {
            AlertDialog.Builder(this)
                .setTitle("Citizen Aid")
                .setMessage("The Sylvan smiles knowingly, having already shared her wisdom and peace with you.")
                .setPositiveButton("Leave", null)
                .setCancelable(false)
                .show()
            return
        }

        // "Speak" opens the choice list. Unlike the miner's "Leave", this "Leave" only dismisses
        // the dialog.
        AlertDialog.Builder(this)
            .setTitle("Citizen Aid")
            .setMessage(initialMessage)
            .setPositiveButton("Speak") { _, _ ->
                showSylvanChoices()
            }
            .setNegativeButton("Leave", null)
            .setCancelable(false)
            .show()
    }

    private fun showSylvanChoices() {
        // Built from the flags at call time, so only unused options appear. The list is not empty
        // here because showSylvanDialog returns early when both flags are set.
        val options = mutableListOf<String>()
        if (!GameManager.playerData.hasMetSylvanRest) {
            options.add("I would like to just sit here for awhile.")
        }
        if (!GameManager.playerData.hasMetSylvanWisdom) {
            options.add("I would like help with finding my place in the Universe.")
        }

        AlertDialog.Builder(this)
            .setTitle("How may I aid you?")
            .setItems(options.toTypedArray()) { _, which ->
                val chosenOption = options[which]
                // `which` indexes this filtered list, not a fixed menu; if rest is done, index 0
                // is the wisdom text. The branch is picked by substring, so the option strings
                // must keep "sit here" and "my place".
                if (chosenOption.contains("sit here")) {
                    GameManager.playerData.hasMetSylvanRest = true
                    // Give reputation boost
                    GameManager.playerData.speciesReputation.put("Sylvan", GameManager.playerData.speciesReputation.getOrDefault("Sylvan", 0) + 1)
                    AlertDialog.Builder(this)
                        .setTitle("A Moment of Peace")
                        .setMessage("She smiles and gestures to a clear, mossy area. You sit and let yourself be absorbed by this small enclave of nature, leaving hours later feeling refreshed and ready to start your adventures.\n\n(+1 Sylvan Reputation)")
                        .setPositiveButton("Leave Refreshed", null)
                        .setCancelable(false)
                        .show()
                } else if (chosenOption.contains("my place")) {
                    GameManager.playerData.hasMetSylvanWisdom = true
                    // Give reputation boost
                    GameManager.playerData.speciesReputation.put("Sylvan", GameManager.playerData.speciesReputation.getOrDefault("Sylvan", 0) + 1)
                    AlertDialog.Builder(this)
                        .setTitle("Words of Wisdom")
                        .setMessage("Her laugh tinkles down your spine. \"Wouldn't we all, traveler. Wouldn't we all. Speak with us in facilities you encounter, you may find wisdom, or you may find mystery. The unknown is a frontier both within and without.\"\n\nShe gestures to the door and you leave, feeling perplexed and yet still somehow comforted at the same time.\n\n(+1 Sylvan Reputation)")
                        .setPositiveButton("Leave Comforted", null)
                        .setCancelable(false)
                        .show()
                }
            }
            .setNegativeButton("Nevermind", null)
            .setCancelable(false)
            .show()
    }

    private fun showGpsSettingsDialog() {
        // The label shows the action the positive button will take, which inverts the flag. This
        // dialog is the only cancelable one, so Back or an outside tap leaves the setting
        // unchanged.
        val buttonText = if (GameManager.isGpsDisabled) "Enable GPS" else "Disable GPS"

        AlertDialog.Builder(this)
            .setTitle("GPS Settings")
            .setMessage("Disable GPS movement if you are in a vehicle or wish to only use the manual travel button.")
            .setPositiveButton(buttonText) { _, _ ->
                GameManager.isGpsDisabled = !GameManager.isGpsDisabled
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
