/*
 * Runs the in-flight mining screen: it binds the layout's views, registers itself as the set of UI
 * callbacks that GameManager invokes, and redraws everything from GameManager's state in updateUi.
 * Fused location fixes arrive on the main looper, are turned into metre distances between
 * consecutive fixes and passed to GameManager.handleMovement, so device movement drives travel.
 * Scan and mine buttons run CountDownTimers that set and clear GameManager flags, then hand off to
 * scanForResources or mineResources when they finish. Warping plays a full-screen video before
 * GameManager.warpToFacility, and the facility activity's OK result resets the encounter and
 * decontamination flags.
 */
package com.example.asteroidminer

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

/**
 * Holds view references, the background animator and the last location fix; every value that
 * updateUi displays is read from GameManager, GameData or SoundManager state.
 */
class MiningActivity : AppCompatActivity() {

    private lateinit var backgroundImageView1: ImageView
    private lateinit var backgroundImageView2: ImageView
    private lateinit var encounterSpriteImageView: ImageView
    /**
     * Null until the first layout pass gives backgroundImageView1 a width, so startScrolling and
     * stopScrolling must tolerate null.
     */
    private var backgroundAnimator: ValueAnimator? = null

    private lateinit var warpVideoView: VideoView

    private lateinit var shipNameLabel: TextView
    private lateinit var creditsLabel: TextView
    private lateinit var hullStrengthLabel: TextView
    private lateinit var fuelRemainingLabel: TextView
    private lateinit var cargoRemainingLabel: TextView
    private lateinit var miningLevelLabel: TextView
    private lateinit var levelInfoLabel: TextView
    private lateinit var commonCargoLabel: TextView
    private lateinit var uncommonCargoLabel: TextView
    private lateinit var rareCargoLabel: TextView
    private lateinit var exoticCargoLabel: TextView
    private lateinit var metastableCargoLabel: TextView
    private lateinit var statusText: TextView
    /**
     * Public, like mineProgressBar, and valid only after onCreate assigns it; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var scanProgressBar: ProgressBar
    lateinit var mineProgressBar: ProgressBar
    private lateinit var logText: TextView
    private lateinit var topLeftContainer: View
    private lateinit var topRightContainer: View
    private lateinit var scanIcon: ImageView
    private lateinit var mineIcon: ImageView
    private lateinit var consoleIcon: ImageView
    private lateinit var enginesIcon: ImageView
    private lateinit var plusTenIcon: ImageView
    private lateinit var scanFacilityIcon: ImageView
    private lateinit var warpIcon: ImageView
    private lateinit var efwIcon: ImageView
    private lateinit var runDistanceText: TextView
    private lateinit var dailyDistanceText: TextView
    private lateinit var pilotNameLabel: TextView
    private lateinit var shipConditionLabel: TextView
    private lateinit var miningDataLabel: TextView
    private lateinit var bottomToolbar: View
    private lateinit var fusedLocation: FusedLocationProviderClient
    /**
     * The previous reference fix; null until the first fix arrives, and that first fix only seeds
     * it without crediting any distance.
     */
    private var lastLocation: Location? = null

    /**
     * Updates are requested on the main looper in startLocationUpdates, so this runs on the UI
     * thread and runOnUiThread executes its block immediately rather than posting it.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            // While GPS is disabled in GameManager, fixes are dropped without touching
            // lastLocation, so the first fix after re-enabling is measured against the last one
            // seen before.
            if (GameManager.isGpsDisabled) return

            val loc = result.lastLocation ?: return
            lastLocation?.let {
                // distanceTo gives metres; a gap over 10 m between consecutive fixes only moves
                // the reference point. For example, fixes 4 m apart credit 4 m of movement, while
                // a 25 m jump credits nothing.
                val d = it.distanceTo(loc)
                if (d > 10f) { // Jump filter
                    lastLocation = loc
                    return
                }
                runOnUiThread {
                    GameManager.handleMovement(d)
                }
            }
            // Reached both after a counted move and on the very first fix, so each counted segment
            // starts from the previous accepted fix.
            lastLocation = loc
        }
    }

    // Handles returning from the facility activity
    private val facilityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Finalize the decontamination process
            GameManager.isEncounterActive = false
            // -1 means no facility is known; updateUi enables warp only while this is above zero.
            GameManager.distanceToFacility = -1
            GameManager.isDecontaminationRequired = false
            GameManager.hasShown25PercentWarning = false

            GameManager.logEvent("Returned from facility. Systems reset.")
            // The choice-dialog callback is bound again after returning from the facility, as in
            // onCreate.
            GameManager.onShowChoiceDialog = { title, message, onConfirm, onCancel ->
                showChoiceDialog(title, message, onConfirm, onCancel)
            }
            // With isEncounterActive now false, this redraw takes the mining-HUD branch of
            // updateUi.
            updateUi()
        }
    }

    /**
     * Order matters: every view is bound before setupBackgroundAnimator and the first updateUi,
     * and the GameManager callbacks are registered before any click handler can make GameManager
     * fire them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mining)

        pilotNameLabel = findViewById(R.id.pilotNameLabel)
        shipConditionLabel = findViewById(R.id.shipConditionLabel)
        miningDataLabel = findViewById(R.id.miningDataLabel)
        shipNameLabel = findViewById(R.id.shipNameLabel)
        backgroundImageView1 = findViewById(R.id.mining_background_1)
        backgroundImageView2 = findViewById(R.id.mining_background_2)
        warpVideoView = findViewById(R.id.warpVideoView)
        encounterSpriteImageView = findViewById(R.id.encounter_sprite_image)
        statusText = findViewById(R.id.statusText)
        scanProgressBar = findViewById(R.id.scanProgressBar)
        mineProgressBar = findViewById(R.id.mineProgressBar)
        logText = findViewById(R.id.logText)
        // Lets the event log scroll within its own bounds when updateUi fills it with more lines
        // than fit.
        logText.movementMethod = ScrollingMovementMethod()

        topLeftContainer = findViewById(R.id.topLeftContainer)
        topRightContainer = findViewById(R.id.topRightContainer)

        scanIcon = findViewById(R.id.icon_scan)
        mineIcon = findViewById(R.id.icon_mine)
        runDistanceText = findViewById(R.id.runDistanceText)
        dailyDistanceText = findViewById(R.id.dailyDistanceText)

        fuelRemainingLabel = findViewById(R.id.fuelRemainingLabel)
        cargoRemainingLabel = findViewById(R.id.cargoRemainingLabel)

        commonCargoLabel = findViewById(R.id.commonCargoLabel)
        uncommonCargoLabel = findViewById(R.id.uncommonCargoLabel)
        rareCargoLabel = findViewById(R.id.rareCargoLabel)
        exoticCargoLabel = findViewById(R.id.exoticCargoLabel)
        metastableCargoLabel = findViewById(R.id.metastableCargoLabel)
        miningLevelLabel = findViewById(R.id.miningLevelLabel)
        levelInfoLabel = findViewById(R.id.levelInfoLabel)
        creditsLabel = findViewById(R.id.creditsLabel)
        hullStrengthLabel = findViewById(R.id.hullStrengthLabel)

        consoleIcon = findViewById(R.id.icon_console)
        enginesIcon = findViewById(R.id.icon_engines)
        plusTenIcon = findViewById(R.id.icon_plus_ten)
        scanFacilityIcon = findViewById(R.id.icon_scan_facility)
        warpIcon = findViewById(R.id.icon_warp)
        efwIcon = findViewById(R.id.icon_efw)
        bottomToolbar = findViewById(R.id.bottom_toolbar)

        setupBackgroundAnimator()

        // Each lambda captures this activity, so GameManager calls back into whichever
        // MiningActivity ran onCreate most recently.
        GameManager.onVibrate = { vibrate() }
        GameManager.onShowFuelWarning = { showFuelWarning() }
        GameManager.onShowOutOfFuel = { showOutOfFuelDialog(it) }
        GameManager.onShowInsufficientFuelForWarp = { showInsufficientFuelForWarpDialog(it) }
        GameManager.onUpdateUi = { updateUi() }
        GameManager.onNavigateToFacility = { navigateToFacility() }
        GameManager.onShowEventDialog = { title, message, onConfirm -> showEventDialog(title, message, onConfirm) }
        GameManager.onShowFortune = { showFortuneDialog(it) }
        GameManager.onShowTankDialog = { showTankDialog(it) }
        // Ship destruction triggers no UI from this screen; the handler is empty.
        GameManager.onShipDestroyed = { }
        GameManager.onStartSurvival = { startActivity(Intent(this, SurvivalActivity::class.java)) }
        // The charge is applied only when OK is tapped, so the credits label can still show the
        // pre-repair total while the dialog is open.
        GameManager.onShowRepairBill = { cost -> showEventDialog("Ship Salvaged", "Your escape pod was recovered and your ship towed in for repairs. The bill of $cost credits has been deducted from your account.") { GameManager.chargeForRepairs(cost) } }
        GameManager.onShowChoiceDialog = { title, message, onConfirm, onCancel -> showChoiceDialog(title, message, onConfirm, onCancel) }


        // Disabled before the timer starts so repeat taps cannot launch overlapping scans;
        // updateUi re-enables it when it redraws the encounter HUD with no scan running and no
        // resource found yet.
        scanIcon.setOnClickListener {
            scanIcon.isEnabled = false
            SoundManager.playSound(Sound.SCAN)
            // Set before updateUi so that this redraw hides both action icons while the scan runs.
            GameManager.isScanning = true
            updateUi()
            scanProgressBar.visibility = View.VISIBLE
            scanProgressBar.progress = 0
            // Timer length is the ship's scan time in seconds times 1000; each 30 ms tick updates
            // the bar.
            val scanTimeMillis = GameManager.playerShip.scanTimeSeconds * 1000L
            object : CountDownTimer(scanTimeMillis, 30) {
                override fun onTick(millisUntilFinished: Long) {
                    // Progress is elapsed time over total time as a percentage, e.g. a 3 s scan
                    // with 1200 ms left gives (3000 - 1200) / 3000 * 100 = 60.
                    val progress = ((scanTimeMillis - millisUntilFinished).toFloat() / scanTimeMillis * 100).toInt()
                    scanProgressBar.progress = progress
                }
                /**
                 * The bar is hidden and isScanning cleared before scanForResources, so that call
                 * and the redraw after it both see the scan as finished.
                 */
                override fun onFinish() {
                    scanProgressBar.visibility = View.GONE
                    GameManager.isScanning = false
                    GameManager.scanForResources()
                    updateUi()
                }
            }.start()
        }

        // Mirrors the scan handler; mineIcon stays disabled until updateUi re-derives its state
        // from isReadyToMine.
        mineIcon.setOnClickListener {
            mineIcon.isEnabled = false
            SoundManager.playSound(Sound.MINE)
            GameManager.isMining = true
            updateUi()
            mineProgressBar.visibility = View.VISIBLE
            mineProgressBar.progress = 0
            // With mineTimeSeconds of 5 the timer runs 5000 ms, and a tick with 2000 ms left sets
            // the bar to 60.
            val mineTimeMillis = GameManager.playerShip.mineTimeSeconds * 1000L
            object : CountDownTimer(mineTimeMillis, 30) {
                override fun onTick(millisUntilFinished: Long) {
                    val progress = ((mineTimeMillis - millisUntilFinished).toFloat() / mineTimeMillis * 100).toInt()
                    mineProgressBar.progress = progress
                }
                override fun onFinish() {
                    mineProgressBar.visibility = View.GONE
                    GameManager.isMining = false
                    // isMining is cleared first so mineResources and the following updateUi both
                    // see mining as over.
                    GameManager.mineResources()
                    updateUi()
                }
            }.start()
        }

        consoleIcon.setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            // Only closes this screen; game state was last written by saveGame in onPause, which
            // runs as the activity finishes.
            finish()
        }

        enginesIcon.setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            GameManager.toggleEngines()
            updateUi()
        }

        // Credits a fixed 10f of manual travel to GameManager, and only while the engines are on.
        plusTenIcon.setOnClickListener {
            if (GameManager.isEnginesOn) {
                SoundManager.boostLoopingSound(Sound.THRUSTER)
                GameManager.handleManualTravel(10f)
                updateUi()
            }
        }

        scanFacilityIcon.setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            // isEnabled reflects the cooldown and decontamination state that updateUi last
            // applied.
            if (it.isEnabled) {
                GameManager.scanForFacility()
                updateUi()
            }
        }

        warpIcon.setOnClickListener {
            if (it.isEnabled) {
                // Enabled only when a facility distance above zero is known; the move itself
                // happens when the video completes.
                playWarpSequence()
            }
        }

        efwIcon.setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            if (it.isEnabled) {
                showEfwModuleDialog()
            }
        }

        // First draw happens before location updates begin, so the HUD shows the loaded state
        // immediately.
        updateUi()
        fusedLocation = LocationServices.getFusedLocationProviderClient(this)
        // Updates start here only if permission is already granted; otherwise they start from
        // onRequestPermissionsResult.
        requestPermissionsIfNeeded()
    }

    // Launches the facility activity; reset logic runs when it returns
    private fun navigateToFacility() {
        val intent = Intent(this, FacilityActivity::class.java)
        facilityResultLauncher.launch(intent)
    }

    /**
     * Both views show the same image and slide left together by one view width over 60 s,
     * repeating forever, so image two fills the gap image one leaves. On a 1080 px wide view at
     * value 300, image one sits at -300 and image two at 780.
     */
    private fun setupBackgroundAnimator() {
        backgroundImageView1.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed on the first call, so the animator is built once, from the width
                    // measured in the first layout pass.
                    backgroundImageView1.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val screenWidth = backgroundImageView1.width

                    backgroundAnimator = ValueAnimator.ofInt(0, screenWidth).apply {
                        duration = 60000L
                        interpolator = LinearInterpolator()
                        // At each repeat the value snaps back to 0; because both views show the
                        // same drawable, the jump is not visible.
                        repeatCount = ValueAnimator.INFINITE
                        addUpdateListener { animation ->
                            val offset = -(animation.animatedValue as Int)
                            backgroundImageView1.translationX = offset.toFloat()
                            backgroundImageView2.translationX = (screenWidth + offset).toFloat()
                        }
                    }
                }
            }
        )
    }

    private fun startScrolling() {
        // The isStarted check stops repeated updateUi calls from calling start on an animator that
        // is already running.
        if (backgroundAnimator != null && !backgroundAnimator!!.isStarted) backgroundAnimator?.start()
    }

    private fun stopScrolling() {
        // cancel leaves the images at their current offsets; the encounter branch of updateUi
        // resets image one to 0 itself.
        backgroundAnimator?.cancel()
    }

    override fun onPause() {
        super.onPause()
        // Stops the thruster loop so it does not keep playing while the screen is hidden, and
        // saves the game on every pause.
        SoundManager.stopLoopingSound(Sound.THRUSTER)
        GameManager.saveGame(this)
    }

    override fun onResume() {
        super.onResume()
        // Restarts scrolling and the thruster loop if the engines are on, and picks up state
        // changed on other screens.
        updateUi()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The location callback and the endless scrolling animator hold this activity, so both
        // end with it.
        fusedLocation.removeLocationUpdates(locationCallback)
        stopScrolling()
    }

    /**
     * Thresholds are inclusive: 25 % is red, 50 % is yellow, and anything above 50 % is green.
     */
    private fun getPercentageColor(percentage: Float): Int {
        return when {
            percentage <= 25.0f -> ContextCompat.getColor(this, R.color.red)
            percentage <= 50.0f -> ContextCompat.getColor(this, R.color.yellow)
            else -> ContextCompat.getColor(this, R.color.green)
        }
    }

    /**
     * Runs inside runOnUiThread so GameManager can trigger it through onUpdateUi from any thread.
     * It shows either the mining HUD or the encounter HUD, then always refreshes the toolbar, the
     * facility and warp icons, the EFW icon and the status line.
     */
    fun updateUi() {
        runOnUiThread {
            // Decontamination outranks an encounter: when both flags are set, the mining HUD is
            // shown and the status line carries the contamination warning.
            val isEncounter = GameManager.isEncounterActive && !GameManager.isDecontaminationRequired
            val isDecontamination = GameManager.isDecontaminationRequired

            val fuelPercentage = (GameManager.playerShip.fuelRemaining.toFloat() / GameManager.playerShip.totalFuel) * 100
            val hullPercentage = (GameManager.playerShip.currentHullStrength.toFloat() / GameManager.playerShip.maxHullStrength) * 100
            // Cargo is colored by its free share below: 30 of 40 T used is 75 % used, which is
            // passed as 25 % and shows red.
            val cargoPercentage = (GameManager.cargoUsed.toFloat() / GameManager.playerShip.totalCargo) * 100

            if (!isEncounter) {
                if (GameManager.isEnginesOn) {
                    startScrolling()
                    SoundManager.playLoopingSound(Sound.THRUSTER)
                } else {
                    stopScrolling()
                    SoundManager.stopLoopingSound(Sound.THRUSTER)
                }

                // --- Show Mining HUD ---
                bottomToolbar.visibility = View.VISIBLE
                pilotNameLabel.visibility = View.VISIBLE
                shipNameLabel.visibility = View.VISIBLE
                runDistanceText.visibility = View.VISIBLE
                dailyDistanceText.visibility = View.VISIBLE
                creditsLabel.visibility = View.VISIBLE
                hullStrengthLabel.visibility = View.VISIBLE
                fuelRemainingLabel.visibility = View.VISIBLE
                cargoRemainingLabel.visibility = View.VISIBLE
                miningLevelLabel.visibility = View.VISIBLE
                levelInfoLabel.visibility = View.VISIBLE
                commonCargoLabel.visibility = View.VISIBLE
                uncommonCargoLabel.visibility = View.VISIBLE
                rareCargoLabel.visibility = View.VISIBLE
                exoticCargoLabel.visibility = View.VISIBLE
                metastableCargoLabel.visibility = View.VISIBLE
                shipConditionLabel.visibility = View.VISIBLE
                miningDataLabel.visibility = View.VISIBLE
                logText.visibility = View.VISIBLE

                backgroundImageView1.setImageResource(R.drawable.background_mining)
                backgroundImageView2.visibility = View.VISIBLE
                backgroundImageView2.setImageResource(R.drawable.background_mining)

                // Scan and mine icons belong to the encounter HUD only.
                scanIcon.visibility = View.GONE
                mineIcon.visibility = View.GONE
                encounterSpriteImageView.visibility = View.GONE

                // --- Update Text Content ---
                pilotNameLabel.text = "Pilot: ${GameManager.playerData.pilotName}"
                shipNameLabel.text = "Mining Ship: ${GameManager.playerData.shipName}"
                runDistanceText.text = "Run Distance: ${GameManager.totalDistanceWalked.toInt()}m"
                dailyDistanceText.text = "Daily Distance: ${GameManager.distanceWalkedToday.toInt()}m"
                creditsLabel.text = "Credits: ${GameManager.playerData.totalCredits}"
                hullStrengthLabel.text = "Hull: ${GameManager.playerShip.currentHullStrength}/${GameManager.playerShip.maxHullStrength}"
                fuelRemainingLabel.text = "Fuel: ${GameManager.playerShip.fuelRemaining}/${GameManager.playerShip.totalFuel}"
                cargoRemainingLabel.text = "Cargo: ${GameManager.cargoUsed}/${GameManager.playerShip.totalCargo}T"
                miningLevelLabel.text = "Mining Lvl: ${GameManager.playerData.miningLevel}"
                val scanProgress = GameManager.playerData.successfulScans
                // Looks up the requirement for the next level; at the highest level nothing
                // matches and the target shows as "--".
                val levelReq = GameData.levels.find { it.level == GameManager.playerData.miningLevel + 1 }
                levelInfoLabel.text = "Scans: ${scanProgress}/${levelReq?.scansRequired ?: "--"}"
                logText.text = GameManager.eventLog.joinToString("\n")

                // Each label sums the quantities of every resource in that tier, e.g. two common
                // resources holding 3 and 5 T show "Common: 8".
                val cargoByTier = GameManager.playerShip.cargoHold
                commonCargoLabel.text = "Common: ${cargoByTier.filterKeys { it.tier == ResourceTier.COMMON }.values.sum()}"
                uncommonCargoLabel.text = "Uncommon: ${cargoByTier.filterKeys { it.tier == ResourceTier.UNCOMMON }.values.sum()}"
                rareCargoLabel.text = "Rare: ${cargoByTier.filterKeys { it.tier == ResourceTier.RARE }.values.sum()}"
                exoticCargoLabel.text = "Exotic: ${cargoByTier.filterKeys { it.tier == ResourceTier.EXOTIC }.values.sum()}"
                metastableCargoLabel.text = "Metastable: ${cargoByTier.filterKeys { it.tier == ResourceTier.METASTABLE }.values.sum()}"

                fuelRemainingLabel.setTextColor(getPercentageColor(fuelPercentage))
                hullStrengthLabel.setTextColor(getPercentageColor(hullPercentage))
                cargoRemainingLabel.setTextColor(getPercentageColor(100f - cargoPercentage))
                runDistanceText.setTextColor(ContextCompat.getColor(this, R.color.green))
                dailyDistanceText.setTextColor(ContextCompat.getColor(this, R.color.green))
            } else {
                // --- Show Encounter HUD ---
                stopScrolling()
                SoundManager.stopLoopingSound(Sound.THRUSTER)
                // Only image one remains, pinned at 0, as a still backdrop behind the encounter
                // sprite.
                backgroundImageView2.visibility = View.GONE
                backgroundImageView1.translationX = 0f

                bottomToolbar.visibility = View.GONE
                pilotNameLabel.visibility = View.GONE
                shipNameLabel.visibility = View.GONE
                runDistanceText.visibility = View.GONE
                dailyDistanceText.visibility = View.GONE
                creditsLabel.visibility = View.GONE
                hullStrengthLabel.visibility = View.GONE
                fuelRemainingLabel.visibility = View.GONE
                cargoRemainingLabel.visibility = View.GONE
                miningLevelLabel.visibility = View.GONE
                levelInfoLabel.visibility = View.GONE
                commonCargoLabel.visibility = View.GONE
                uncommonCargoLabel.visibility = View.GONE
                rareCargoLabel.visibility = View.GONE
                exoticCargoLabel.visibility = View.GONE
                metastableCargoLabel.visibility = View.GONE
                shipConditionLabel.visibility = View.GONE
                miningDataLabel.visibility = View.GONE
                logText.visibility = View.GONE

                // Any encounter type other than "comet" uses the asteroid art.
                val backgroundRes = if (GameManager.encounteredObjectType == "comet") R.drawable.background_comet else R.drawable.background_asteroid
                backgroundImageView1.setImageResource(backgroundRes)
                backgroundImageView2.setImageResource(backgroundRes)
                encounterSpriteImageView.visibility = View.VISIBLE

                val spriteResName = if (GameManager.encounteredObjectType == "comet") "sprite_comet" else "sprite_asteroid"
                // Resolved by name at runtime; getIdentifier returns 0 when no drawable of that
                // name exists.
                val resId = resources.getIdentifier(spriteResName, "drawable", packageName)
                encounterSpriteImageView.setImageResource(resId)

                // While a scan or mining timer runs, both icons stay hidden until the timer's
                // onFinish triggers a redraw.
                if (!GameManager.isScanning && !GameManager.isMining) {
                    scanIcon.visibility = View.VISIBLE
                    mineIcon.visibility = View.VISIBLE
                    // After a successful scan, mining is enabled and scanning is locked; before
                    // one, the reverse holds.
                    mineIcon.isEnabled = GameManager.isReadyToMine
                    mineIcon.setBackgroundResource(if (GameManager.isReadyToMine) R.drawable.purple_border else R.drawable.red_border)
                    if (GameManager.isReadyToMine) {
                        scanIcon.isEnabled = false
                        scanIcon.setBackgroundResource(R.drawable.red_border)
                        statusText.text = "Scan complete! Found ${GameManager.discoveredQuantity}T of ${GameManager.discoveredResource?.name ?: "Unknown"}."
                    } else {
                        scanIcon.isEnabled = true
                        scanIcon.setBackgroundResource(R.drawable.purple_border)
                        // Chooses the article by type, giving "an asteroid" but "a comet".
                        statusText.text = "Your scanners have detected ${if (GameManager.encounteredObjectType == "asteroid") "an" else "a"} ${GameManager.encounteredObjectType}!"
                    }
                } else {
                    scanIcon.visibility = View.GONE
                    mineIcon.visibility = View.GONE
                }
            }

            // --- Update Permanent Toolbar & Navigation Icons ---
            val enginesOn = GameManager.isEnginesOn
            enginesIcon.setImageResource(if (enginesOn) R.drawable.ic_engines_on else R.drawable.ic_engines_off)
            consoleIcon.setBackgroundResource(R.drawable.purple_border)
            enginesIcon.setBackgroundResource(R.drawable.purple_border)

            // Manual +10 travel needs the engines on and no decontamination pending.
            plusTenIcon.isEnabled = enginesOn && !isDecontamination
            plusTenIcon.setBackgroundResource(if (enginesOn && !isDecontamination) R.drawable.purple_border else R.drawable.red_border)

            scanFacilityIcon.visibility = View.VISIBLE
            warpIcon.visibility = View.VISIBLE

            // During decontamination the facility scan is offered even while it is on cooldown.
            val scanAvailable = isDecontamination || !GameManager.isFacilityScanOnCooldown
            scanFacilityIcon.isEnabled = scanAvailable
            scanFacilityIcon.setBackgroundResource(if (scanAvailable) R.drawable.purple_border else R.drawable.red_border)

            // A positive distance means a facility has been found; the facility return path sets
            // -1, which disables warp again.
            val warpEnabled = GameManager.distanceToFacility > 0
            warpIcon.isEnabled = warpEnabled
            warpIcon.setBackgroundResource(if (warpEnabled) R.drawable.purple_border else R.drawable.red_border)

            // --- EFW Button UI ---
            val hasEfw = GameManager.playerShip.purchasedUpgrades.any { it.key.startsWith("Emergency Facility Warp") && it.value > 0 }
            // The button is hidden during encounters, scans, mining and decontamination.
            val showEfw = hasEfw && !isEncounter && !GameManager.isScanning && !GameManager.isMining && !isDecontamination
            efwIcon.visibility = if (showEfw) View.VISIBLE else View.GONE
            efwIcon.isEnabled = showEfw
            efwIcon.setBackgroundResource(if (showEfw) R.drawable.purple_border else R.drawable.red_border)

            // Status priority is decontamination, then a known facility, then idle searching; in
            // an encounter with neither, the text set in the encounter branch stays.
            if (isDecontamination) {
                statusText.text = "CRITICAL EVENT: Contamination detected! Return to facility for decontamination immediately!"
            } else if (warpEnabled) {
                statusText.text = "Facility detected at ${GameManager.distanceToFacility}m. Ready to warp."
            } else if (!isEncounter) {
                statusText.text = "Scanners active and searching."
            }
        }
    }

    private fun showFuelWarning() {
        // Informational only; OK just dismisses it.
        AlertDialog.Builder(this).setTitle("Low Fuel Warning").setMessage("Fuel levels are at 25% or below. It might be wise to warp to a facility if one is available.").setPositiveButton("OK", null).setCancelable(false).show()
    }

    private fun showOutOfFuelDialog(cost: Int) {
        // Both messages lead to the same acceptTugboat(cost) call; canAfford changes only the
        // wording.
        val canAfford = GameManager.playerData.totalCredits >= cost
        val message = if (canAfford) "You are out of fuel and drifting aimlessly. A tugboat has been dispatched to take you to the nearest facility for $cost credits." else "You are out of fuel and have insufficient credits for a tugboat. A vessel has been dispatched automatically and your account has been debited by $cost credits."
        AlertDialog.Builder(this).setTitle("OUT OF FUEL").setMessage(message).setPositiveButton("OK") { _, _ -> GameManager.acceptTugboat(cost) }.setCancelable(false).show()
    }

    private fun showInsufficientFuelForWarpDialog(cost: Int) {
        val canAfford = GameManager.playerData.totalCredits >= cost
        val message = if (canAfford) "You do not have enough fuel for the warp jump. A tugboat has been dispatched and your account has been debited by $cost credits." else "You do not have enough fuel for the warp jump and have insufficient credits for a tugboat. A vessel has been dispatched automatically. Your account will be debited by $cost credits."
        // As with the out-of-fuel dialog, affordability changes only the text, and OK always calls
        // acceptWarpTugboat(cost).
        AlertDialog.Builder(this).setTitle("Warp Failed").setMessage(message).setPositiveButton("OK") { _, _ -> GameManager.acceptWarpTugboat(cost) }.setCancelable(false).show()
    }

    private fun showEventDialog(title: String, message: String, onConfirm: () -> Unit) {
        // Not cancelable, so back presses and outside taps cannot dismiss it, and onConfirm runs
        // when OK is tapped.
        AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("OK") { _, _ -> onConfirm() }.setCancelable(false).show()
    }

    private fun showFortuneDialog(message: String) {
        AlertDialog.Builder(this).setTitle("Fortune smiles upon you today!").setMessage(message).setPositiveButton("OK", null).setCancelable(false).show()
    }

    /**
     * Loading needs 41 T free and sets the tank's entry to 41, replacing any existing quantity for
     * that key. cleanupAfterEncounter runs whether or not it fits, so a lack of space means the
     * tank is left behind.
     */
    private fun showTankDialog(description: String) {
        AlertDialog.Builder(this)
            .setTitle("T-72M Tank Found!")
            .setMessage(description)
            .setPositiveButton("OK") { _, _ ->
                val tankResource = GameData.specialItems.find { it.name.startsWith("T-72M") }
                if (tankResource != null && GameManager.cargoRemaining >= 41) {
                    GameManager.playerShip.cargoHold[tankResource] = 41
                    Toast.makeText(this, "The T-72M Tank has been loaded into your cargo hold.", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(this, "You don't have enough cargo space (41T) to retrieve the tank!", Toast.LENGTH_LONG).show()
                }
                GameManager.cleanupAfterEncounter()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Yes and No map to the two callbacks; because it is not cancelable, the dialog cannot be
     * dismissed without choosing one of them.
     */
    private fun showChoiceDialog(title: String, message: String, onConfirm: () -> Unit, onCancel: () -> Unit) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Yes") { _, _ -> onConfirm() }
            .setNegativeButton("No") { _, _ -> onCancel() }
            .setCancelable(false)
            .show()
    }

    // Shows the EFW module selection dialog
    private fun showEfwModuleDialog() {
        // The level is whatever follows the last ": " in the key, e.g. key "Emergency Facility
        // Warp module: 2" with count 3 becomes "Level 2 (x3)".
        val availableModules = GameManager.playerShip.purchasedUpgrades
            .filter { it.key.startsWith("Emergency Facility Warp module:") && it.value > 0 }
            .map { "Level ${it.key.substringAfterLast(": ")} (x${it.value})" }

        if (availableModules.isEmpty()) {
            Toast.makeText(this, "No EFW modules available.", Toast.LENGTH_SHORT).show()
            return
        }

        AlertDialog.Builder(this)
            .setTitle("Select EFW Module")
            .setItems(availableModules.toTypedArray()) { _, which ->
                val selectedString = availableModules[which]
                // Parses the label back into its level, e.g. "Level 2 (x3)" gives 2, and then
                // rebuilds the upgrade key from it.
                val level = selectedString.substringBefore(" (").substringAfter("Level ").toInt()
                val upgradeName = "Emergency Facility Warp module: $level"

                // Confirmation Dialog
                AlertDialog.Builder(this)
                    .setTitle("Confirm Warp")
                    .setMessage("Activate the Level $level module to warp to a corresponding facility? This will consume the module.")
                    .setPositiveButton("Activate") { _, _ ->
                        // Consume one module
                        val currentCount = GameManager.playerShip.purchasedUpgrades[upgradeName] ?: 0
                        // Decrements the stored count before warping; a count of 1 leaves 0, which
                        // the filter above then excludes from later lists.
                        GameManager.playerShip.purchasedUpgrades[upgradeName] = currentCount - 1

                        // Force the scan and play the warp sequence
                        GameManager.forceFacilityScan(level)
                        playWarpSequence()
                    }
                    .setNegativeButton("Cancel", null)
                    .show()

            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun vibrate() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        if (vibrator.hasVibrator()) {
            // API 26 and above use VibrationEffect, and older versions use the deprecated duration
            // overload; both vibrate for 150 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE))
            else @Suppress("DEPRECATION") vibrator.vibrate(150)
        }
    }

    private fun requestPermissionsIfNeeded() {
        // Request code 1 is the value onRequestPermissionsResult checks for.
        if (!checkPermissions()) ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1) else startLocationUpdates()
    }

    private fun checkPermissions() = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    private fun startLocationUpdates() {
        if (checkPermissions()) {
            // Asks for high-accuracy fixes about every 1000 ms.
            val req = LocationRequest.create().apply { priority = LocationRequest.PRIORITY_HIGH_ACCURACY; interval = 1000 }
            fusedLocation.requestLocationUpdates(req, locationCallback, Looper.getMainLooper())
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant for request code 1 starts updates; after a denial no fixes arrive and
        // movement is never credited.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) startLocationUpdates()
    }

    /**
     * Clears the screen down to the warp video, runs it from the raw resource, and moves the ship
     * only from the completion listener, so the warp takes effect after the sequence ends.
     */
    private fun playWarpSequence() {
        topLeftContainer.visibility = View.GONE
        topRightContainer.visibility = View.GONE
        bottomToolbar.visibility = View.GONE
        // These views come back when the video ends; updateUi restores only the toolbar.
        statusText.visibility = View.GONE

        SoundManager.stopLoopingSound(Sound.THRUSTER)
        stopScrolling()

        warpVideoView.visibility = View.VISIBLE

        // Builds an android.resource URI that points at the raw video bundled in this package.
        val videoPath = "android.resource://${packageName}/${R.raw.warp_sequence}"
        warpVideoView.setVideoPath(videoPath)

        warpVideoView.setOnCompletionListener {
            topLeftContainer.visibility = View.VISIBLE
            topRightContainer.visibility = View.VISIBLE
            statusText.visibility = View.VISIBLE
            warpVideoView.visibility = View.GONE
            // Called only after the video ends and the views are restored.
            GameManager.warpToFacility()
        }

        warpVideoView.start()
    }
}
