/*
 * Runs the main play screen: it binds views, hands GameManager lambdas for dialogs, vibration and
 * navigation, and turns button presses and GPS movement into GameManager calls. Game state lives
 * in the shared GameManager object, and updateUi reads it back after each action and callback.
 * Location fixes pass the metres between consecutive positions to handleMovement. The facility
 * screen opens through one result launcher whose callback clears event flags on return. The game
 * is loaded in onCreate before the first redraw and saved on every pause.
 */
package com.example.asteroidminer

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import kotlin.random.Random

class GameActivity : AppCompatActivity() {

    private lateinit var statusText: TextView
    private lateinit var scanButton: Button
    private lateinit var distanceText: TextView
    private lateinit var logText: TextView
    private lateinit var fuelRemainingLabel: TextView
    private lateinit var cargoRemainingLabel: TextView
    private lateinit var miningLevelLabel: TextView
    private lateinit var levelInfoLabel: TextView
    private lateinit var levelBenefitsButton: Button
    private lateinit var creditsLabel: TextView
    private lateinit var hullStrengthLabel: TextView
    private lateinit var scanFacilityButton: Button
    private lateinit var warpFacilityButton: Button
    private lateinit var engineToggleButton: Button
    private lateinit var manualDistanceButton: Button
    private lateinit var fusedLocation: FusedLocationProviderClient
    /**
     * Previous GPS fix. It stays null until the first fix, so that fix only sets a baseline and
     * adds no distance.
     */
    private var lastLocation: Location? = null

    /**
     * Registered in a property initializer so it exists before the activity starts, as the
     * Activity Result API requires. Only RESULT_OK returns reset the flags; any other result
     * leaves them as they were.
     */
    private val facilityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A missing intent or extra falls back to 0, so no bill dialog appears.
            val repairBill = result.data?.getIntExtra("REPAIR_BILL", 0) ?: 0
            if (repairBill > 0) {
                showRepairBill(repairBill)
            }
            // Reset all event flags after returning from the facility
            GameManager.isEncounterActive = false
            // -1 marks "no facility located". The warp button and the "Facility detected" status
            // both need a value above 0.
            GameManager.distanceToFacility = -1
            GameManager.isDecontaminationRequired = false
            GameManager.hasShown25PercentWarning = false
            GameManager.logEvent("Returned from facility. Systems reset.")
            updateUi()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)

        statusText = findViewById(R.id.statusText)
        scanButton = findViewById(R.id.scanButton)
        distanceText = findViewById(R.id.distanceText)
        logText = findViewById(R.id.logText)
        logText.movementMethod = ScrollingMovementMethod()
        fuelRemainingLabel = findViewById(R.id.fuelRemainingLabel)
        cargoRemainingLabel = findViewById(R.id.cargoRemainingLabel)
        miningLevelLabel = findViewById(R.id.miningLevelLabel)
        levelInfoLabel = findViewById(R.id.levelInfoLabel)
        levelBenefitsButton = findViewById(R.id.levelBenefitsButton)
        creditsLabel = findViewById(R.id.creditsLabel)
        hullStrengthLabel = findViewById(R.id.hullStrengthLabel)
        scanFacilityButton = findViewById(R.id.scanFacilityButton)
        warpFacilityButton = findViewById(R.id.warpFacilityButton)
        engineToggleButton = findViewById(R.id.engineToggleButton)
        manualDistanceButton = findViewById(R.id.manualDistanceButton)


        // Set callbacks from GameManager to the Activity
        GameManager.onVibrate = { vibrate() }
        // These lambdas capture this activity. Each onCreate reassigns them, so GameManager calls
        // whichever instance ran onCreate last.
        GameManager.onShowFuelWarning = { showFuelWarning() }
        GameManager.onShowOutOfFuel = { tugCost -> showOutOfFuelDialog(tugCost) }
        GameManager.onUpdateUi = { updateUi() }
        GameManager.onStartSurvival = { showShipDestroyedSequence() }
        GameManager.onShowRepairBill = { cost -> showRepairBill(cost) }
        // The dialog can only be closed with OK, so onConfirm always runs before the UI is
        // redrawn.
        GameManager.onShowEventDialog = { title, message, onConfirm ->
            AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("OK") { _, _ -> onConfirm(); updateUi() }.setCancelable(false).show()
        }
        // Uses the same launcher as the warp button, so a return from here also clears the event
        // flags.
        GameManager.onNavigateToFacility = { facilityResultLauncher.launch(Intent(this, FacilityActivity::class.java)) }

        scanButton.setOnClickListener {
            GameManager.scanForResources()
            updateUi()
        }
        // Lists every level's enhancement, one block per level separated by a blank line, for
        // example "Level 2: ...".
        levelBenefitsButton.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("Level Benefits")
                .setMessage(GameData.levels.joinToString("\n\n") { "Level ${it.level}: ${it.enhancement}" })
                .setPositiveButton("OK", null)
                .show()
        }

        engineToggleButton.setOnClickListener {
            GameManager.toggleEngines()
            updateUi()
        }

        // Simulates movement without GPS
        manualDistanceButton.setOnClickListener {
            // Each press adds 10 m through the same handleMovement path that real GPS distance
            // takes.
            GameManager.handleMovement(10f) // Simulate moving 10 meters
        }

        scanFacilityButton.setOnClickListener {
            GameManager.scanForFacility()
            updateUi()
        }
        warpFacilityButton.setOnClickListener {
            val intent = Intent(this, FacilityActivity::class.java)
            facilityResultLauncher.launch(intent)
        }

        // Load the saved game state
        GameManager.loadGame(this)

        // Redraws right after loading so the labels show the restored state, not the defaults.
        updateUi()

        fusedLocation = LocationServices.getFusedLocationProviderClient(this)
        // Tracking starts at once if permission is already granted. Otherwise it waits for
        // onRequestPermissionsResult.
        requestPermissionsIfNeeded()
    }

    /**
     * Saves on every pause, so progress survives the app being backgrounded or killed.
     */
    override fun onPause() {
        super.onPause()
        // Save the game every time the app is paused (e.g., switched to another app)
        GameManager.saveGame(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The location callback holds this activity, so tracking ends with it.
        fusedLocation.removeLocationUpdates(locationCallback)
    }

    private fun updateUi() {
        // Wrapped in runOnUiThread because GameManager callbacks may call it. On the main thread
        // the block runs immediately.
        runOnUiThread {
            distanceText.text = "Distance: ${GameManager.totalDistanceWalked.toInt()}m"
            fuelRemainingLabel.text = "Fuel: ${GameManager.playerShip.fuelRemaining}/${GameManager.playerShip.totalFuel}"
            creditsLabel.text = "Credits: ${GameManager.playerData.totalCredits}"
            cargoRemainingLabel.text = "Cargo: ${GameManager.cargoRemaining}/${GameManager.playerShip.totalCargo} T"
            miningLevelLabel.text = "Mining Lvl: ${GameManager.playerData.miningLevel}"
            val nextLevel = GameData.levels.find { it.level == GameManager.playerData.miningLevel + 1 }
            // Writes the scan target back into GameManager as a side effect. For example, at
            // mining level 3 it takes the level-4 entry's scansRequired. At the top level no entry
            // exists, so the target becomes 0 and the label reads MAX.
            GameManager.scansForNextLevel = nextLevel?.scansRequired ?: 0
            levelInfoLabel.text = if (nextLevel != null) { "Scans: ${GameManager.playerData.successfulScans} / ${GameManager.scansForNextLevel}" } else { "Scans: MAX" }
            hullStrengthLabel.text = "Hull: ${GameManager.playerShip.currentHullStrength}/${GameManager.playerShip.maxHullStrength}"
            val logContent = GameManager.eventLog.joinToString("\n")
            logText.text = "Log:\n$logContent"

            // Update engine button text based on state
            engineToggleButton.text = if (GameManager.isEnginesOn) "Shutdown Engines" else "Start Engines"

            // Facility scan is offered once cargo is full or fuel is at or below 10%
            scanFacilityButton.visibility = if (GameManager.cargoRemaining > 0 && GameManager.playerShip.fuelRemaining > (GameManager.playerShip.totalFuel * 0.1) ) View.GONE else View.VISIBLE
            // Shown only once a facility scan has stored a positive distance.
            warpFacilityButton.visibility = if (GameManager.distanceToFacility > 0) View.VISIBLE else View.GONE

            // An active encounter overrides the engine status text, and it is the only state that
            // shows the scan button.
            if (GameManager.isEncounterActive) {
                statusText.text = "You've encountered a ${GameManager.encounteredObjectType}!!"
                scanButton.visibility = View.VISIBLE
            } else {
                // The status message is based on the engine state
                statusText.text = when {
                    // Order matters: engines being off wins over a detected facility.
                    !GameManager.isEnginesOn -> "Engines offline. Ready to engage."
                    GameManager.distanceToFacility > 0 -> "Facility detected. Ready to warp."
                    else -> "Mining cruise mode engaged, scanners active and awaiting target."
                }
                scanButton.visibility = View.GONE
            }
        }
    }

    /**
     * Answering "No" only closes the dialog and changes nothing.
     */
    private fun showFuelWarning() {
        AlertDialog.Builder(this)
            .setTitle("Low Fuel Warning")
            .setMessage("You have reached 25% of your fuel reserves. Do you wish to scan for the nearest facility?")
            .setPositiveButton("Yes") { _, _ ->
                GameManager.scanForFacility()
                updateUi()
            }
            .setNegativeButton("No", null)
            .setCancelable(false)
            .show()
    }

    private fun showOutOfFuelDialog(tugCost: Int) {
        // Only the wording depends on the credit balance. For example, 50 credits against a 100
        // cost picks the second message. Both cases pass the same cost to acceptTugboat.
        val message = if (GameManager.playerData.totalCredits >= tugCost) {
            "You are out of fuel. A tugboat has been dispatched automatically to take you to the nearest facility for $tugCost credits."
        } else {
            "You have no credits to pay for the tugboat. Your account has been debited by $tugCost Credits."
        }
        AlertDialog.Builder(this)
            .setTitle("OUT OF FUEL")
            .setMessage(message)
            .setPositiveButton("OK") { _, _ -> GameManager.acceptTugboat(tugCost) }
            .setCancelable(false)
            .show()
    }

    /**
     * hoursWaited and rescueChance are locals captured by the nested function. Each button press
     * updates them and shows the next dialog, so the sequence keeps its state without any fields.
     */
    private fun showShipDestroyedSequence() {
        var hoursWaited = 0
        val maxHours = 24
        var rescueChance = 0

        // Hours 0 and 1 are two narrative dialogs. Hours 2 through 24 repeat the wait dialog.
        fun showNextDialog() {
            when (hoursWaited) {
                0 -> {
                    AlertDialog.Builder(this)
                        .setTitle("SHIP DESTROYED")
                        .setMessage("You press the emergency eject button and are launched into space, watching as your ship dies a fiery death.")
                        .setPositiveButton("Continue") { _, _ ->
                            hoursWaited++
                            showNextDialog()
                        }
                        .setCancelable(false)
                        .show()
                }
                1 -> {
                    AlertDialog.Builder(this)
                        .setTitle("Adrift")
                        .setMessage("You are floating through space with only your suit's emergency distress beacon and 24 hours of air.")
                        .setPositiveButton("Continue") { _, _ ->
                            hoursWaited++
                            showNextDialog()
                        }
                        .setCancelable(false)
                        .show()
                }
                in 2..maxHours -> {
                    // The countdown is maxHours minus hoursWaited. For example, the first wait
                    // dialog at hour 2 shows 22 hours.
                    AlertDialog.Builder(this)
                        .setTitle("Adrift")
                        .setMessage("Wait one hour\nTime remaining: ${maxHours - hoursWaited} hours")
                        .setPositiveButton("Wait") { _, _ ->
                            hoursWaited++
                            if (hoursWaited % 3 == 0) {
                                // The chance rises by one point at every hour divisible by 3:
                                // hours 3, 6 and so on up to 24, reaching 8 at most.
                                rescueChance++
                            }
                            // nextInt(100) yields 0 to 99, so rescueChance is a percentage; at
                            // hour 3 that is a 1% roll. The roll comes before the time check, so
                            // even the last wait can still end in rescue.
                            if (Random.nextInt(100) < rescueChance) {
                                showRescueMessage()
                            } else if (hoursWaited > maxHours) {
                                // Reached when the Wait pressed at hour 24 moves the count to 25
                                // without a rescue.
                                showGameOverMessage()
                            } else {
                                showNextDialog()
                            }
                        }
                        .setCancelable(false)
                        .show()
                }
            }
        }
        showNextDialog()
    }

    private fun showRescueMessage() {
        AlertDialog.Builder(this)
            .setTitle("Distress Beacon Acknowledged")
            .setMessage("Found you in the nick of time! I'll give you a ride back to the nearest facility. Be more careful in the future or get yourself an escape pod!")
            .setPositiveButton("OK") { _, _ ->
                val intent = Intent(this, FacilityActivity::class.java)
                // The bill scales with maximum hull strength; a 50-point hull gives 5000 credits.
                // It goes to the facility screen as an extra.
                intent.putExtra("REPAIR_BILL", GameManager.playerShip.maxHullStrength * 100)
                facilityResultLauncher.launch(intent)
            }
            .setCancelable(false)
            .show()
    }

    private fun showGameOverMessage() {
        val finalMessage = "Your air runs out as you take your last breath. Your distress beacon falls silent. You become another forgotten ghost, drifting aimlessly through the space between stars."
        AlertDialog.Builder(this)
            .setTitle("GAME OVER")
            .setMessage(finalMessage)
            .setPositiveButton("Main Menu") { _, _ ->
                GameManager.usedPilotNames.add(GameManager.playerData.pilotName)
                GameManager.deceasedCaptainName = GameManager.playerData.pilotName
                GameManager.deceasedShipName = GameManager.playerData.shipName
                GameManager.isFirstLaunch = true
                GameManager.playerData = PlayerData()
                GameManager.playerShip = PlayerShip()
                // A new ship starts with one Mining Laser.
                GameManager.playerShip.installedGuns["Mining Laser"] = 1
                // Saves before leaving so the reset persists even if the app closes on the menu.
                GameManager.saveGame(this)
                val intent = Intent(this, MainActivity::class.java)
                // Clears the activities above MainActivity in the stack, and finish() removes this
                // screen as well.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Credits are charged only when OK is pressed, not when the dialog appears.
     */
    private fun showRepairBill(cost: Int) {
        AlertDialog.Builder(this)
            .setTitle("Ship Salvaged")
            .setMessage("Welcome back Captain ${GameManager.playerData.pilotName}! Someone found your ship and towed it in, thought you'd want it fixed up so we went ahead and did it. Don't worry, we'll deduct the $cost credits automatically from your account.")
            .setPositiveButton("OK") { _, _ -> GameManager.chargeForRepairs(cost) }
            .setCancelable(false)
            .show()
    }

    private fun requestPermissionsIfNeeded() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
        } else { startTracking() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denial or an empty result starts no tracking, so only the manual distance button adds
        // movement.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) { startTracking() }
    }

    private fun startTracking() {
        // High accuracy, asking for updates every 5 s but accepting them as often as every 2 s.
        val req = LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 5000).setWaitForAccurateLocation(false).setMinUpdateIntervalMillis(2000).build()
        // Permission is checked again here, and without it tracking does not start.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) { return }
        // Fixes arrive on the main looper, so the callback runs on the UI thread.
        fusedLocation.requestLocationUpdates(req, locationCallback, Looper.getMainLooper())
    }

    /**
     * Property initializers run at construction, so this object exists before startTracking.
     * onDestroy removes this same instance.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            val loc = result.lastLocation ?: return
            lastLocation?.let { prev ->
                val d = prev.distanceTo(loc)
                runOnUiThread { GameManager.handleMovement(d) }
            }
            // The baseline moves on every fix, so each distance is measured from the previous fix,
            // not from the start.
            lastLocation = loc
        }
    }

    private fun vibrate() {
        // From API 31 the vibrator comes from VibratorManager. Older versions use the deprecated
        // VIBRATOR_SERVICE.
        val vibrator =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
            } else {
                @Suppress("DEPRECATION") getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
        // Both branches give a 500 ms pulse; VibrationEffect exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION") vibrator.vibrate(500)
        }
    }
}
