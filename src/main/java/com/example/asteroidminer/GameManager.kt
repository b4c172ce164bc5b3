/*
 * Holds the whole mutable state of the mining game in one singleton and applies its rules to it.
 * Movement reports enter through handleMovement or handleManualTravel and reach processMovement,
 * which burns fuel on each 10 m boundary, may roll a travel event there, and checks for an
 * encounter every 25 m. An encounter then runs scanForResources and mineResources, and either step
 * can roll a random event through applyEventEffect. Results reach the screen through nullable
 * callback properties, and many effects take place only when the UI calls the onConfirm lambda it
 * was given. Derived ship stats must be recomputed with applyAllUpgradeEffects after
 * purchasedUpgrades changes, and saveGame and loadGame store the state as Gson JSON in
 * SharedPreferences.
 */
package com.example.asteroidminer

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedList
import java.util.Locale
import kotlin.random.Random

/**
 * A single process-wide instance: every property below is global state that the UI reads and
 * writes through these members and callbacks.
 */
object GameManager {

    /**
     * Replaced as a whole by loadGame, so a reference to the old instance taken before loading
     * stops reflecting the game.
     */
    var playerData = PlayerData()
    /**
     * Replaced by loadGame and by joinFactionOrGuild. Its maximum hull, fuel and cargo, its
     * consumption rate and its scan and mine times are derived by applyAllUpgradeEffects.
     */
    var playerShip = PlayerShip()
    var isFirstLaunch = true
    var scansForNextLevel = 10
    /**
     * While false, processMovement is never reached. checkFuelState sets it false when the tank is
     * empty, and toggleEngines flips it.
     */
    var isEnginesOn = true
    /**
     * A one-shot flag that limits the low-fuel warning to once per run; startNewRun clears it.
     */
    var hasShown25PercentWarning = false
    /**
     * Multiplies the quantity of the next successful scan, then scanForResources resets it to 1.0.
     * A RESOURCE_BONUS event sets it.
     */
    var resourceBonusMultiplier = 1.0
    var encounterChance = 20
    /**
     * Starts at 75 so that the first 25 m check of a run can already produce an encounter, because
     * checkForEncounter requires at least 75 m since the last one.
     */
    var distanceSinceLastEncounter = 75f
    /**
     * Newest entry first, and logEvent keeps no more than 10 entries.
     */
    val eventLog = LinkedList<String>()
    /**
     * -1 means no facility has been located. A positive value means one has: this stops
     * location-driven movement, encounters and travel events, and warpToFacility charges this
     * value divided by 100 in fuel.
     */
    var distanceToFacility = -1
    /**
     * Filled in, together with forcedFacilityLevel, only by forceFacilityScan(levelKey).
     */
    var forcedFacilityType: String? = null
    var forcedFacilityLevel: Int? = null
    /**
     * Set by a failed scanForFacility. processMovement clears it after enough distance, and the
     * distance needed depends on the recalibration upgrade.
     */
    var isFacilityScanOnCooldown = false
    var distanceSinceFailedScan = 0f
    var isEncounterActive = false
    /**
     * Holds either "asteroid" or "comet". It selects the resource lists and event tables, and it
     * appears in dialog text.
     */
    var encounteredObjectType: String? = null
    var isReadyToMine = false
    var discoveredResource: Resource? = null
    var discoveredQuantity = 0
    /**
     * Lets one more mineResources call pass the full-cargo check, and that call ends the encounter
     * without rolling a mine event.
     */
    var isBonusMineAvailable = false
    /**
     * Limits checkCargoForAutoscan to one automatic facility scan per run; startNewRun clears it.
     */
    private var hasTriggeredFullCargoAutoscan = false
    /**
     * Every callback is nullable and is only called through ?.invoke. If the UI has not set one,
     * the dialog is skipped, and so are any effects that sit in the confirm lambda meant for it.
     */
    var onUpdateUi: (() -> Unit)? = null
    /**
     * The third argument runs when the player confirms. Level-ups, item pickups and encounter
     * cleanup often happen only there.
     */
    var onShowEventDialog: ((title: String, message: String, onConfirm: () -> Unit) -> Unit)? = null
    /**
     * Calls back exactly one of its two lambdas. scanForResources uses it for the interleaved
     * re-scan, and applyEventEffect uses it for the EWO escape choice.
     */
    var onShowChoiceDialog: ((title: String, message: String, onConfirm: () -> Unit, onCancel: () -> Unit) -> Unit)? = null
    var onShowTankDialog: ((String) -> Unit)? = null
    var onShowFortune: ((String) -> Unit)? = null
    var onVibrate: (() -> Unit)? = null
    var onStartSurvival: (() -> Unit)? = null
    /**
     * Receives the tugboat price, which is 500 plus 500 for each earlier tugboat use.
     */
    var onShowOutOfFuel: ((cost: Int) -> Unit)? = null
    var onShowRepairBill: ((cost: Int) -> Unit)? = null
    var onShowFuelWarning: (() -> Unit)? = null
    var onShowInvitation: ((faction: String, type: String, isPrimary: Boolean) -> Unit)? = null
    var onShipDestroyed: (() -> Unit)? = null
    var onNavigateToFacility: (() -> Unit)? = null
    var onShowInsufficientFuelForWarp: ((cost: Int) -> Unit)? = null
    var isRunInProgress = false
    var isDocked = false
    /**
     * Keeps growing through the run. Its 10 m boundaries drive fuel burn, scooping and travel
     * events.
     */
    var totalDistanceWalked = 0f
    /**
     * Reset each calendar day by checkAndResetDailyData, not by startNewRun, so the encounter
     * chance it feeds builds up across runs on the same day.
     */
    var distanceWalkedToday = 0f
    var upgradesPurchasedToday = 0
    /**
     * A yyyy-MM-dd string. It starts empty, so the first daily check after launch without saved
     * data always resets the daily counters.
     */
    private var lastDailyResetDate = ""
    var isGpsDisabled = false
    /**
     * Each use makes the next tugboat quote 500 credits higher.
     */
    var tugboatUses = 0
    var hasPurchasedUpgradeThisVisit: Boolean = false

    /**
     * While true, movement is ignored and scanForFacility succeeds without a roll. Nothing in this
     * object clears it.
     */
    var isDecontaminationRequired: Boolean = false
    var decontaminationEventType: String? = null

    /**
     * Allows the interleaved re-scan once per encounter. It also tells scanForResources to skip
     * the level-up check on the repeated scan. checkForEncounter clears it.
     */
    var hasUsedInterleavedRescan = false
    /**
     * Used once by the Ship Wreckage event to name a black box, then cleared there.
     */
    var deceasedCaptainName: String? = null
    var deceasedShipName: String? = null

    /**
     * Fractional fuel carried between 10 m steps, so rates below one unit still add up to whole
     * units burned.
     */
    var fractionalFuelBurn: Float = 0f
    /**
     * Fractional scooped fuel carried between steps, handled the same way as fractionalFuelBurn.
     */
    var fractionalFuelGained: Float = 0f

    /**
     * Distance gathered toward the next encounter check. processMovement sets it to zero whenever
     * a check runs.
     */
    var distanceSinceLastCheck = 0f
    var usedPilotNames = mutableSetOf<String>()

    /**
     * Resets only per-run state. Player data, installed upgrades, tugboat uses and the daily
     * counters carry over. The cargo hold is emptied and the event log is restarted.
     */
    fun startNewRun() {
        fractionalFuelBurn = 0f
        fractionalFuelGained = 0f
        isDocked = false
        totalDistanceWalked = 0f
        distanceSinceLastCheck = 0f
        distanceSinceLastEncounter = 75f
        encounterChance = 20
        distanceToFacility = -1
        isFacilityScanOnCooldown = false
        distanceSinceFailedScan = 0f
        isEncounterActive = false
        isReadyToMine = false
        isScanning = false
        isMining = false
        isRunInProgress = true
        hasShown25PercentWarning = false
        isDecontaminationRequired = false
        decontaminationEventType = null
        hasTriggeredFullCargoAutoscan = false

        playerShip.cargoHold.clear()
        eventLog.clear()
        // Logged after the clear, so the new run's log starts with this line.
        logEvent("New mining run initiated.")
    }

    /**
     * Only marks the ship as docked. The run stays in progress until endRun is called.
     */
    fun returnToFacility() {
        isDocked = true
    }

    fun endRun() {
        isRunInProgress = false
        logEvent("Mining run concluded.")
    }

    /**
     * Compares today's local date, formatted as text, with the last stored date. For example, a
     * stored "2000-01-01" and today "2000-01-02" differ, so the daily distance and upgrade count
     * go back to zero once and the new date is stored.
     */
    fun checkAndResetDailyData() {
        val today =
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().time)
        if (lastDailyResetDate != today) {
            distanceWalkedToday = 0f
            upgradesPurchasedToday = 0
            lastDailyResetDate = today
        }
    }

    /**
     * The path for location-driven distance. It is also ignored once a facility has been located,
     * unless the distance is zero or less, and it does not refresh the UI when it ignores input.
     */
    fun handleMovement(distance: Float) {
        if (!isEnginesOn || distanceToFacility > 0 || isDecontaminationRequired) {
            return
        }
        processMovement(distance)
    }

    /**
     * Unlike handleMovement, this still moves the ship while a facility is located, and it
     * refreshes the UI when the input is refused.
     */
    fun handleManualTravel(distance: Float) {
        if (!isEnginesOn || isDecontaminationRequired) {
            onUpdateUi?.invoke()
            return
        }
        processMovement(distance)
    }

    /**
     * Order matters here. The daily reset runs before today's distance is added. The scanner
     * cooldown advances next. Then the 10 m fuel and event step and the 25 m encounter check run,
     * and the UI refresh comes last.
     */
    private fun processMovement(distance: Float) {
        checkAndResetDailyData()
        distanceWalkedToday += distance
        if (isFacilityScanOnCooldown) {
            distanceSinceFailedScan += distance
            // The best recalibration upgrade wins: MK3 needs 25 m, MK2 50 m and MK1 75 m, and
            // without one 100 m is needed. For example, with MK2 installed, steps of 30 m and 20 m
            // bring the scanner back online.
            val recalibrationDistance =
                if (playerShip.purchasedUpgrades.containsKey("Facility Scanner Recalibration MK3")) 25f
                else if (playerShip.purchasedUpgrades.containsKey("Facility Scanner Recalibration MK2")) 50f
                else if (playerShip.purchasedUpgrades.containsKey("Facility Scanner Recalibration MK1")) 75f
                else 100f
            if (distanceSinceFailedScan >= recalibrationDistance) {
                isFacilityScanOnCooldown = false
                distanceSinceFailedScan = 0f
                logEvent("Facility scanner is back online.")
            }
        }
        totalDistanceWalked += distance
        distanceSinceLastCheck += distance
        // The distance since the last encounter does not grow during an encounter, so the 75 m gap
        // counts only from the moment the encounter began, as reset in checkForEncounter.
        if (!isEncounterActive) {
            distanceSinceLastEncounter += distance
        }

        // --- FUEL COST CALCULATION ---
        if (totalDistanceWalked.toInt() / 10 != (totalDistanceWalked - distance).toInt() / 10) {
            // The penalty is 0.5 fuel per 50 T carried, per 10 m. For example, 30 T adds 0.3.
            val cargoFuelPenalty = (cargoUsed / 50.0f) * 0.5f
            val totalFuelConsumptionPer10m = playerShip.fuelConsumptionPer10m + cargoFuelPenalty

            // Only whole units come off the tank. For example, at 0.8 per step the first boundary
            // leaves 0.8 pending; the second brings it to 1.6, so 1 unit is burned and 0.6 is
            // carried over.
            fractionalFuelBurn += totalFuelConsumptionPer10m
            if (fractionalFuelBurn >= 1.0f) {
                val wholeFuelToBurn = fractionalFuelBurn.toInt()
                playerShip.fuelRemaining -= wholeFuelToBurn
                fractionalFuelBurn -= wholeFuelToBurn
                // The fuel check runs only when whole fuel is actually burned, so a step that only
                // adds to the fraction cannot trigger the warnings.
                checkFuelState()
            }

            // --- FUEL SCOOP ---
            var fuelScoopEfficiency = 0f
            if (playerShip.purchasedUpgrades.containsKey("Fuel Scoop Level 1")) fuelScoopEfficiency += 0.1f
            if (playerShip.purchasedUpgrades.containsKey("Fuel Scoop Level 2")) fuelScoopEfficiency += 0.1f
            if (playerShip.purchasedUpgrades.containsKey("Fuel Scoop Level 3")) fuelScoopEfficiency += 0.1f
            if (playerShip.purchasedUpgrades.containsKey("Fuel Scoop Level 4")) fuelScoopEfficiency += 0.1f
            if (playerShip.purchasedUpgrades.containsKey("Fuel Scoop Level 5")) fuelScoopEfficiency += 0.1f
            if (playerShip.purchasedUpgrades.containsKey("Fuel Scoop Level 6")) fuelScoopEfficiency += 0.1f

            if (fuelScoopEfficiency > 0) {
                fractionalFuelGained += fuelScoopEfficiency
                if (fractionalFuelGained >= 1.0f) {
                    val wholeFuelToGain = fractionalFuelGained.toInt()
                    // Scooped fuel never fills the tank beyond totalFuel.
                    playerShip.fuelRemaining = minOf(
                        playerShip.fuelRemaining + wholeFuelToGain,
                        playerShip.totalFuel
                    )
                    fractionalFuelGained -= wholeFuelToGain
                }
            }

            // Travel events are rolled only on 10 m boundaries, after the fuel step.
            handleTravelEvent()
        }
        // Reset to zero rather than reduced by 25, so any distance beyond 25 m is dropped. For
        // example, 40 m gathered triggers one check and starts again from 0.
        if (distanceSinceLastCheck >= 25f) {
            checkForEncounter()
            distanceSinceLastCheck = 0f
        }
        onUpdateUi?.invoke()
    }

    /**
     * Rebuilds every derived stat from fixed baselines and the upgrade counts, so calling it
     * repeatedly gives the same result; it must run again whenever purchasedUpgrades changes. Only
     * increases in maximum fuel or hull are added to the current values. A lower maximum leaves
     * current fuel and hull as they were.
     */
    fun applyAllUpgradeEffects() {
        val oldTotalFuel = playerShip.totalFuel
        val oldMaxHull = playerShip.maxHullStrength

        // 1. Determine max hull strength based on all applied upgrades
        playerShip.maxHullStrength = 2500
        // Each upgrade counts by how many were bought. For example, two 50-point and three
        // 25-point expansions give 2500 + 100 + 75 = 2675.
        val hull50pt =
            playerShip.purchasedUpgrades.getOrDefault("Hull Expansion, 50 points", 0) * 50
        val hull25pt =
            playerShip.purchasedUpgrades.getOrDefault("Hull Expansion, 25 points", 0) * 25
        playerShip.maxHullStrength += (hull50pt + hull25pt)

        // 2. Set total cargo capacity
        playerShip.totalCargo = 50 + (playerShip.purchasedUpgrades.getOrDefault(
            "+10T cargo hold expansion",
            0
        ) * 10)

        // 3. Set scan and mine times
        playerShip.scanTimeSeconds = 3
        // Mark II is checked second, so it overrides Mark I. The times are 3, 2 or 1 seconds, and
        // the mining time works the same way.
        if (playerShip.purchasedUpgrades.containsKey("Scanning Speed Enhancement I")) playerShip.scanTimeSeconds =
            2
        if (playerShip.purchasedUpgrades.containsKey("Scanning Speed Enhancement II")) playerShip.scanTimeSeconds =
            1

        playerShip.mineTimeSeconds = 3
        if (playerShip.purchasedUpgrades.containsKey("Mining Speed Enhancement I")) playerShip.mineTimeSeconds =
            2
        if (playerShip.purchasedUpgrades.containsKey("Mining Speed Enhancement II")) playerShip.mineTimeSeconds =
            1


        // 4. Calculate fuel consumption based on the new hull strength
        val baseHullStrength = 2500f

        val baseConsumption = 0.5f
        val hullStrengthConsumptionFactor = 500f
        val consumptionIncreasePerFactor = 0.5f

        // Every 500 hull points above 2500 add 0.5 fuel per 10 m. For example, 2675 hull gives 175
        // / 500 × 0.5 = 0.175, so consumption becomes 0.675.
        val consumptionIncrease =
            (playerShip.maxHullStrength - baseHullStrength) / hullStrengthConsumptionFactor * consumptionIncreasePerFactor
        playerShip.fuelConsumptionPer10m = baseConsumption + consumptionIncrease


        // 5. Cap fuel capacity based on the hull strength and fuel upgrades
        val maxPermittedFuel = playerShip.maxHullStrength / 10
        val purchasedFuelUpgrades =
            playerShip.purchasedUpgrades.getOrDefault("+10 Unit fuel tank", 0)
        playerShip.totalFuel = 200 + (purchasedFuelUpgrades * 10)

        if (playerShip.totalFuel > maxPermittedFuel) {
            playerShip.totalFuel = maxPermittedFuel
        }

        // Apply upgrade increments to current fuel and hull values
        val fuelIncrement = playerShip.totalFuel - oldTotalFuel
        if (fuelIncrement > 0) {
            playerShip.fuelRemaining += fuelIncrement
        }

        val hullIncrement = playerShip.maxHullStrength - oldMaxHull
        if (hullIncrement > 0) {
            playerShip.currentHullStrength += hullIncrement
        }

        onUpdateUi?.invoke()
    }

    /**
     * Skipped during an encounter, within 75 m of the last encounter, or while a facility is
     * located.
     */
    fun checkForEncounter() {
        if (isEncounterActive || distanceSinceLastEncounter < 75f || distanceToFacility > 0) {
            return
        }
        // The chance is 20% plus 1% per 100 m travelled today, capped by the best Scanner
        // Enhancement upgrade: 70 for MK3b, 60 for MK2b, 50 for MK1b and 40 without one. For
        // example, 1500 m today gives 35%, which is under the cap of 40.
        val baseChance = 20f
        val maxChance: Float
        if (playerShip.purchasedUpgrades.containsKey("Scanner Enhancement MK3b: +0.5%/100m scanning chance increase from base 2%")) {
            maxChance = 70f
        } else if (playerShip.purchasedUpgrades.containsKey("Scanner Enhancement MK2b: +0.5%/100m scanning chance increase from 1.5%")) {
            maxChance = 60f
        } else if (playerShip.purchasedUpgrades.containsKey("Scanner enhancement MK1b: +0.5%/100m traveled scanning chance increase from base 1%")) {
            maxChance = 50f
        } else {
            maxChance = 40f
        }
        val distanceContribution = distanceWalkedToday / 100f
        var dynamicEncounterChance = baseChance + distanceContribution
        if (dynamicEncounterChance > maxChance) {
            dynamicEncounterChance = maxChance
        }
        // nextInt(100) yields 0 to 99, so a chance of 35.0 succeeds on rolls 0 to 34.
        val roll = Random.nextInt(100)
        if (roll < dynamicEncounterChance) {
            isEncounterActive = true
            hasUsedInterleavedRescan = false
            isReadyToMine = false
            distanceSinceLastEncounter = 0f
            // Below mining level 3 only asteroids appear. From level 3 up, each encounter is a
            // comet half of the time.
            if (playerData.miningLevel < 3 || Random.nextBoolean()) {
                encounteredObjectType = "asteroid"
            } else {
                encounteredObjectType = "comet"
            }
            // Chooses the article to match the object type: "an asteroid" but "a comet".
            logEvent("Encountered ${if (encounteredObjectType == "asteroid") "an" else "a"} $encounteredObjectType")
            onVibrate?.invoke()
        }
    }

    fun scanForResources() {
        // A pending level-up is evaluated before the scan counts, once per encounter: an
        // Interleaved re-scan has had it evaluated already. The level itself changes only when the
        // level-up dialog is confirmed.
        if (!hasUsedInterleavedRescan) handleLevelUp()
        var findTier: ResourceTier? = null
        val bestScannerTier = getBestScannerTier()
        // Scanner tiers are rolled from the highest down, each with its own chance from the
        // current mining level's table. The first success wins, so a lower tier is reached only
        // when every higher roll fails. A tier missing from the table has a chance of 0.
        val possibleTiers = ResourceTier.values().filter { it <= bestScannerTier }.sortedDescending()
        for (tier in possibleTiers) {
            val chance = GameData.resourceProbabilities[playerData.miningLevel]?.get(tier) ?: 0
            if (Random.nextInt(100) < chance) {
                findTier = tier
                break
            }
        }

        // --- INTERLEAVED SCANNER RE-SCAN LOGIC ---
        if (findTier == null) {
            if (playerShip.purchasedUpgrades.containsKey("Interleaved Scanner Level 1 Upgrade") && !hasUsedInterleavedRescan) {
                val onConfirmRescan = {
                    hasUsedInterleavedRescan = true // Mark as used for this encounter
                    scanForResources() // Trigger the scan again, recalling it
                }
                val onCancelRescan: () -> Unit = {
                    onShowEventDialog?.invoke(
                        "Scan Failed",
                        "Your scanners could not find any viable resources in this $encounteredObjectType.",
                        { cleanupAfterEncounter() })
                }
                onShowChoiceDialog?.invoke(
                    "Scan Failed",
                    "Your initial scan found no resources. Use your Interleaved Scanner for a re-scan attempt?",
                    onConfirmRescan,
                    onCancelRescan
                )
            } else {
                onShowEventDialog?.invoke(
                    "Scan Failed",
                    "Your scanners could not find any viable resources in this $encounteredObjectType.",
                    { cleanupAfterEncounter() })
            }
            return // Exit here if scan failed
        }

        // Counts toward the next level's scansRequired. handleLevelUp checks the count before this
        // increment.
        playerData.successfulScans++
        isReadyToMine = true
        val resource = findResourceRecursive(findTier, bestScannerTier)
        // Rolls 1 to 10 tons, multiplies by the bonus and drops the fraction, with a minimum of 1.
        // For example, a roll of 7 with 1.5 gives 10, and a roll of 3 with 0.1 gives 0, which
        // becomes 1.
        val rawQuantity = (Random.nextInt(1, 11) * resourceBonusMultiplier).toInt()
        discoveredQuantity = maxOf(1, rawQuantity)
        // A bonus from a scan event that fires after this point therefore applies to the next
        // encounter's scan.
        resourceBonusMultiplier = 1.0

        // True only when a ROLL_ON placeholder redirected the search into a higher tier. Tiers
        // compare by their enum order.
        if (resource.tier > findTier) {
            // Formats an enum name such as RARE as "Rare" for the message.
            val originalTierName = findTier.name.lowercase().replaceFirstChar { it.uppercase() }
            val newTierName = resource.tier.name.lowercase().replaceFirstChar { it.uppercase() }
            val fortuneMessage =
                "Good fortune smiles upon you today! You have found ${discoveredQuantity}T of ${resource.name}, a $newTierName resource instead of a $originalTierName resource!"
            onShowFortune?.invoke(fortuneMessage)
        }

        discoveredResource = resource
        // When an event fires, its dialog and confirm lambda handle the UI update, so the refresh
        // here runs only when no event fired.
        val eventHappened = handleScanEvent()
        if (!eventHappened) {
            onUpdateUi?.invoke()
        }
    }



    /**
     * Picks a random entry from the list for the tier and object type. Exotic and metastable tiers
     * share one list for asteroids and comets, and SPECIAL uses the common asteroid list. A
     * ROLL_ON_UNCOMMON or ROLL_ON_RARE entry moves the search up to that tier if the scanner can
     * reach it; otherwise another entry from the same list is drawn.
     */
    private fun findResourceRecursive(tier: ResourceTier, maxTier: ResourceTier): Resource {
        val resourceList = when (tier) {
            ResourceTier.COMMON -> if (encounteredObjectType == "comet") GameData.cometCommon else GameData.asteroidCommon
            ResourceTier.UNCOMMON -> if (encounteredObjectType == "comet") GameData.cometUncommon else GameData.asteroidUncommon
            ResourceTier.RARE -> if (encounteredObjectType == "comet") GameData.cometRare else GameData.asteroidRare
            ResourceTier.EXOTIC -> GameData.exoticResources
            ResourceTier.METASTABLE -> GameData.metastableResources
            ResourceTier.SPECIAL -> GameData.asteroidCommon
        }

        val foundResource = resourceList.random()

        return when (foundResource.name) {
            "ROLL_ON_UNCOMMON" -> {
                if (maxTier >= ResourceTier.UNCOMMON) {
                    findResourceRecursive(ResourceTier.UNCOMMON, maxTier)
                } else {
                    // For example, an Uncommon-level scanner that draws ROLL_ON_RARE from a common
                    // list cannot reach RARE, so a different common entry is chosen instead.
                    resourceList.filter { it.name != foundResource.name }.random()
                }
            }
            "ROLL_ON_RARE" -> {
                if (maxTier >= ResourceTier.RARE) {
                    findResourceRecursive(ResourceTier.RARE, maxTier)
                } else {
                    resourceList.filter { it.name != foundResource.name }.random()
                }
            }
            else -> foundResource
        }
    }

    /**
     * Only whether each scanner is present is checked, not how many. The highest one present
     * decides, whatever lower scanners are also installed.
     */
    private fun getBestScannerTier(): ResourceTier {
        return if (playerShip.purchasedUpgrades.containsKey("Metastable Scanning and Packaging unit")) ResourceTier.METASTABLE
        else if (playerShip.purchasedUpgrades.containsKey("Exotic Element Scanner")) ResourceTier.EXOTIC
        else if (playerShip.purchasedUpgrades.containsKey("Rare Element Scanner")) ResourceTier.RARE
        else if (playerShip.purchasedUpgrades.containsKey("Uncommon Element Scanner")) ResourceTier.UNCOMMON
        else ResourceTier.COMMON
    }

    /**
     * Mines the smaller of the discovered amount and the free space. For example, 8 T found with 5
     * T free stores 5 T and drops 3. A full hold ends the encounter, unless a bonus pocket is
     * pending.
     */
    fun mineResources() {
        val availableSpace = cargoRemaining
        if (availableSpace <= 0 && !isBonusMineAvailable) {
            onShowEventDialog?.invoke(
                "Cargo Hold Full",
                "Your cargo hold is now full. You cannot mine any more resources.",
                { cleanupAfterEncounter() })
            return
        }
        val amountToMine = minOf(discoveredQuantity, availableSpace)
        if (amountToMine > 0) {
            // Relies on a successful scan having set discoveredResource, since
            // cleanupAfterEncounter sets it back to null.
            val currentAmount = playerShip.cargoHold.getOrDefault(discoveredResource!!, 0)
            playerShip.cargoHold[discoveredResource!!] = currentAmount + amountToMine
            logEvent("Mined $amountToMine tons of ${discoveredResource!!.name}.")
            checkCargoForAutoscan()
        }
        // The bonus pocket skips the mine event roll and ends the encounter at once. With a full
        // hold, the amount mined is zero or less, so nothing is stored.
        if (isBonusMineAvailable) {
            isBonusMineAvailable = false
            logEvent("Bonus ore pocket successfully mined.")
            cleanupAfterEncounter()
            return
        }
        handleMineEvent(amountToMine)
    }

    /**
     * Does not reset hasUsedInterleavedRescan or distanceSinceLastEncounter; checkForEncounter
     * resets both when the next encounter starts.
     */
    fun cleanupAfterEncounter() {
        isEncounterActive = false
        isReadyToMine = false
        discoveredResource = null
        discoveredQuantity = 0
        isBonusMineAvailable = false
        onUpdateUi?.invoke()
    }

    /**
     * Looks up the level entry that follows the current one and compares successfulScans with its
     * requirement. Rewards and reputation are granted immediately, but the new level and the reset
     * scan count are applied only when the level-up dialog is confirmed.
     */
    private fun handleLevelUp() {
        val nextLevelUp = GameData.levels.find { it.level == playerData.miningLevel + 1 }
        if (nextLevelUp != null && playerData.successfulScans >= nextLevelUp.scansRequired) {
            val newLevel = playerData.miningLevel + 1
            var rewardMessage = ""
            var shouldApplyUpgrades = false
            // Levels with no case here, including any above 20, give no item reward and an empty
            // reward message.
            when (newLevel) {
                1 -> {
                    // Level 1 grants consortium membership and sets its reputation to 1. Every
                    // later level adds one more reputation point, as handled below.
                    playerData.factionStatus["Mining and Geological Consortium (MGC)"] = "Member"
                    playerData.factionReputation["Mining and Geological Consortium (MGC)"] = 1
                }
                2 -> {
                    val currentAmount =
                        playerShip.purchasedUpgrades.getOrDefault("Emergency Facility Warp module: 1", 0)
                    playerShip.purchasedUpgrades["Emergency Facility Warp module: 1"] =
                        currentAmount + 1
                    rewardMessage = "\n\nReward: EFW 1 Module added to inventory."
                }
                3 -> {
                    val currentAmount =
                        playerShip.purchasedUpgrades.getOrDefault("+10T cargo hold expansion", 0)
                    playerShip.purchasedUpgrades["+10T cargo hold expansion"] = currentAmount + 1
                    rewardMessage =
                        "\n\nAn MGC drone arrives and installs your reward: 10T Cargo Expansion Module."
                    shouldApplyUpgrades = true
                }
                4 -> {
                    val currentAmount = playerShip.purchasedUpgrades.getOrDefault("EWO Module", 0)
                    playerShip.purchasedUpgrades["EWO Module"] = currentAmount + 1
                    rewardMessage = "\n\nReward: EWO Module added to inventory."
                }
                5 -> {
                    val currentHull25 =
                        playerShip.purchasedUpgrades.getOrDefault("Hull Expansion, 25 points", 0)
                    playerShip.purchasedUpgrades["Hull Expansion, 25 points"] = currentHull25 + 1
                    rewardMessage =
                        "\n\nAn MGC drone arrives and installs your reward: 25pt Hull Expansion Module."
                    shouldApplyUpgrades = true
                }
                6 -> {
                    val currentAmount =
                        playerShip.purchasedUpgrades.getOrDefault("Emergency Facility Warp module: 2", 0)
                    playerShip.purchasedUpgrades["Emergency Facility Warp module: 2"] =
                        currentAmount + 1
                    rewardMessage = "\n\nReward: EFW 2 Module added to inventory."
                }
                7 -> {
                    val currentAmount =
                        playerShip.purchasedUpgrades.getOrDefault("Emergency Facility Warp module: 3", 0)
                    playerShip.purchasedUpgrades["Emergency Facility Warp module: 3"] =
                        currentAmount + 1
                    rewardMessage = "\n\nReward: EFW 3 Module added to inventory."
                }
                8 -> {
                    val currentAmount =
                        playerShip.purchasedUpgrades.getOrDefault("Emergency Facility Warp module: 4", 0)
                    playerShip.purchasedUpgrades["Emergency Facility Warp module: 4"] =
                        currentAmount + 1
                    rewardMessage = "\n\nReward: EFW 4 Module added to inventory."
                }
                9 -> {
                    val currentAmount =
                        playerShip.purchasedUpgrades.getOrDefault("Emergency Facility Warp module: 5", 0)
                    playerShip.purchasedUpgrades["Emergency Facility Warp module: 5"] =
                        currentAmount + 1
                    rewardMessage = "\n\nReward: EFW 5 Module added to inventory."
                }
                10 -> {
                    val currentAmount =
                        playerShip.purchasedUpgrades.getOrDefault("Emergency Facility Warp module: 6", 0)
                    playerShip.purchasedUpgrades["Emergency Facility Warp module: 6"] =
                        currentAmount + 1
                    rewardMessage = "\n\nReward: EFW 6 Module added to inventory."
                }
                11 -> {
                    val currentAmount =
                        playerShip.purchasedUpgrades.getOrDefault("EHR Module I", 0)
                    playerShip.purchasedUpgrades["EHR Module I"] = currentAmount + 1
                    rewardMessage = "\n\nReward: EHR Module I added to inventory."
                }
                12 -> {
                    val currentAmount =
                        playerShip.purchasedUpgrades.getOrDefault("EHR Module II", 0)
                    playerShip.purchasedUpgrades["EHR Module II"] = currentAmount + 1
                    rewardMessage = "\n\nReward: EHR Module II added to inventory."
                }
                13 -> {
                    val currentAmount =
                        playerShip.purchasedUpgrades.getOrDefault("EHR Module III", 0)
                    playerShip.purchasedUpgrades["EHR Module III"] = currentAmount + 1
                    rewardMessage = "\n\nReward: EHR Module III added to inventory."
                }
                14 -> {
                    val currentAmount =
                        playerShip.purchasedUpgrades.getOrDefault("EHR Module IV", 0)
                    playerShip.purchasedUpgrades["EHR Module IV"] = currentAmount + 1
                    rewardMessage = "\n\nReward: EHR Module IV added to inventory."
                }
                15 -> {
                    val currentHull =
                        playerShip.purchasedUpgrades.getOrDefault("Hull Expansion, 25 points", 0)
                    playerShip.purchasedUpgrades["Hull Expansion, 25 points"] = currentHull + 4
                    rewardMessage =
                        "\n\nAn MGC drone arrives and installs your rewards: 4x 25pt Hull Expansion Modules."
                    shouldApplyUpgrades = true
                }
                16 -> {
                    var currentAmount =
                        playerShip.purchasedUpgrades.getOrDefault("Emergency Facility Warp module: 1", 0)
                    playerShip.purchasedUpgrades["Emergency Facility Warp module: 1"] =
                        currentAmount + 1
                    currentAmount =
                        playerShip.purchasedUpgrades.getOrDefault("Emergency Facility Warp module: 2", 0)
                    playerShip.purchasedUpgrades["Emergency Facility Warp module: 2"] =
                        currentAmount + 1
                    currentAmount =
                        playerShip.purchasedUpgrades.getOrDefault("Emergency Facility Warp module: 3", 0)
                    playerShip.purchasedUpgrades["Emergency Facility Warp module: 3"] =
                        currentAmount + 1
                    rewardMessage =
                        "\n\nReward: EFW Modules 1, 2, and 3 added to inventory."
                }
                17 -> {
                    val currentAmount = playerShip.purchasedUpgrades.getOrDefault("EWO Module", 0)
                    playerShip.purchasedUpgrades["EWO Module"] = currentAmount + 2
                    rewardMessage = "\n\nReward: 2 EWO Modules added to inventory."
                }
                18 -> {
                    val currentCargo = playerShip.purchasedUpgrades.getOrDefault("+10T cargo hold expansion", 0)
                    playerShip.purchasedUpgrades["+10T cargo hold expansion"] = currentCargo + 2
                    val currentFuel = playerShip.purchasedUpgrades.getOrDefault("+10 Unit fuel tank", 0)
                    playerShip.purchasedUpgrades["+10 Unit fuel tank"] = currentFuel + 2
                    rewardMessage =
                        "\n\nAn MGC drone arrives and installs your rewards: 2x 10T Cargo and Fuel Modules."
                    shouldApplyUpgrades = true
                }
                19 -> {
                    val currentHull =
                        playerShip.purchasedUpgrades.getOrDefault("Hull Expansion, 25 points", 0)
                    playerShip.purchasedUpgrades["Hull Expansion, 25 points"] = currentHull + 8
                    rewardMessage =
                        "\n\nAn MGC drone arrives and installs your rewards: 8x 25pt Hull Expansion Modules."
                    shouldApplyUpgrades = true
                }
                20 -> {
                    var currentAmount =
                        playerShip.purchasedUpgrades.getOrDefault("Emergency Facility Warp module: 4", 0)
                    playerShip.purchasedUpgrades["Emergency Facility Warp module: 4"] =
                        currentAmount + 1
                    currentAmount =
                        playerShip.purchasedUpgrades.getOrDefault("Emergency Facility Warp module: 5", 0)
                    playerShip.purchasedUpgrades["Emergency Facility Warp module: 5"] =
                        currentAmount + 1
                    currentAmount =
                        playerShip.purchasedUpgrades.getOrDefault("Emergency Facility Warp module: 6", 0)
                    playerShip.purchasedUpgrades["Emergency Facility Warp module: 6"] =
                        currentAmount + 1
                    rewardMessage =
                        "\n\nReward: EFW Modules 4, 5, and 6 added to inventory."
                }
            }

            // Only rewards that change installed hull, cargo or fuel need stats recomputed. The
            // EFW, EWO and EHR modules are only added as inventory counts.
            if (shouldApplyUpgrades) {
                applyAllUpgradeEffects()
            }

            if (newLevel > 1) {
                val currentRep =
                    playerData.factionReputation.getOrDefault("Mining and Geological Consortium (MGC)", 0)
                playerData.factionReputation["Mining and Geological Consortium (MGC)"] =
                    currentRep + 1
            }

            // For example, reaching level 1 shows the level text, then the membership line, then
            // the reward text, which is empty for that level.
            var message =
                "You reached Mining Level $newLevel. ${nextLevelUp.enhancement}"
            if (newLevel == 1) {
                message += "\n\nYou are now a member of the Mining and Geological Consortium."
            }
            message += rewardMessage

            onShowEventDialog?.invoke("Level Up!", message) {
                playerData.miningLevel = newLevel
                // The counter restarts at zero for the next level, so scans made before this
                // confirmation are lost.
                playerData.successfulScans = 0
            }
        }
    }

    /**
     * A 15% chance, from rolls 0 to 14, drawn from the comet or asteroid scan event table. It
     * returns true so the caller leaves the UI refresh to the event's dialog.
     */
    private fun handleScanEvent(): Boolean {
        if (Random.nextInt(100) < 15) {
            val event =
                (if (encounteredObjectType == "comet") GameData.cometScanEvents else GameData.asteroidScanEvents).random()
            applyEventEffect(event, 0, true)
            return true
        }
        return false
    }

    /**
     * A 15% chance of a mine event. Otherwise the encounter ends here, and when an event fires its
     * confirm lambda becomes responsible for ending it.
     */
    private fun handleMineEvent(minedAmount: Int) {
        if (Random.nextInt(100) < 15) {
            val event =
                (if (encounteredObjectType == "comet") GameData.cometMineEvents else GameData.asteroidMineEvents).random()
            applyEventEffect(event, minedAmount, false)
        } else {
            cleanupAfterEncounter()
        }
    }

    /**
     * Works out the message and the lambda that runs on confirm. Some effects take place at once,
     * such as hull damage, fuel loss, double mining and the resource bonus; others wait for
     * confirmation. By default, a mine event ends the encounter on confirm, while a scan event
     * only refreshes the UI so mining can continue.
     */
    private fun applyEventEffect(event: MiningEvent, minedAmount: Int, isScanEvent: Boolean) {
        // The deferred lambdas below read this local copy rather than the property, which
        // cleanupAfterEncounter sets to null.
        val resourceAtTimeOfEvent = discoveredResource // hold a reference to the resource
        var finalMessage = event.description
        var onConfirmAction: () -> Unit = {
            if (!isScanEvent) cleanupAfterEncounter() else
                onUpdateUi?.invoke()
        }
        var showDialogImmediately = true

        when (event.type) {
            EventType.HULL_DAMAGE -> {
                // event.value is a percentage of maximum hull. For example, 10 with 2500 hull
                // deals 250 damage, and that figure is inserted where the word "damage" appears in
                // the description.
                val damage = (playerShip.maxHullStrength * (event.value / 100.0)).toInt()
                finalMessage = event.description.replace("damage", "$damage hull damage")
                playerShip.currentHullStrength -= damage
                checkHullBreach()
                // An attached item is also credited as 5 discoveries.
                if (event.item != null) {
                    playerShip.discoveries[event.item] =
                        playerShip.discoveries.getOrDefault(event.item, 0) + 5
                }
            }

            // A flat loss of event.value units, inserted where "X" appears in the text.
            // checkFuelState then deals with an empty tank.
            EventType.FUEL_LOSS -> {
                val loss = event.value
                finalMessage = event.description.replace("X", "$loss")
                playerShip.fuelRemaining -= loss
                checkFuelState()
            }

            EventType.ITEM_DISCOVERY -> {
                var quantityToGain = event.value
                if (event.item != null) {
                    // Items whose names match cargo hold, fuel tank or Hull are installed as one
                    // upgrade on confirm, and the stats are recomputed; the event's own
                    // description is kept as the message. Any other item goes into discoveries.
                    if (event.item.contains("cargo hold") || event.item.contains("fuel tank") || event.item.contains("Hull")) {
                        onConfirmAction = {
                            playerShip.purchasedUpgrades[event.item] =
                                playerShip.purchasedUpgrades.getOrDefault(event.item, 0) + 1
                            applyAllUpgradeEffects()
                            if (!isScanEvent) cleanupAfterEncounter() else onUpdateUi?.invoke()
                        }
                    } else {
                        // These named finds roll between 1 and 10 instead of using event.value.
                        if (event.name == "Vacuum Fungus" || event.name == "Smuggler Drug Cache" || event.name == "Space Remora larvae!" || event.name == "Primordial Life" || event.name == "Luminescent Biogel" || event.name == "Alien Pistol Bio-cells" || event.name == "Space Lamprey Egg Nest!") {
                            quantityToGain = Random.nextInt(1, 11)
                        }
                        finalMessage = "You have found $quantityToGain ${event.item}. These have been placed in your ship's inventory."
                        onConfirmAction = {
                            playerShip.discoveries[event.item] =
                                playerShip.discoveries.getOrDefault(event.item, 0) + quantityToGain
                            if (!isScanEvent) cleanupAfterEncounter() else onUpdateUi?.invoke()
                        }
                    }
                }
            }

            EventType.DOUBLE_MINE -> {
                // The extra amount is limited to the amount just mined and to free space. For
                // example, 6 T mined with 4 T free adds 4 T.
                val extraAmount = minOf(minedAmount, cargoRemaining)
                if (extraAmount > 0 && resourceAtTimeOfEvent != null) {
                    playerShip.cargoHold[resourceAtTimeOfEvent] =
                        playerShip.cargoHold.getOrDefault(resourceAtTimeOfEvent, 0) + extraAmount
                    finalMessage =
                        "You found a rich vein and recovered an extra ${extraAmount}T of ${resourceAtTimeOfEvent.name}!"
                    checkCargoForAutoscan()
                } else {
                    finalMessage =
                        "You found a rich vein, but had no cargo space for the extra resources!"
                }
            }

            // Sets the multiplier for the next scan's quantity, not the quantity already found.
            EventType.RESOURCE_BONUS -> resourceBonusMultiplier = event.value.toDouble()
            EventType.SCAN_BONUS -> {}

            EventType.SPECIAL -> {
                when (event.name) {
                    "Hidden ore pocket!" -> {
                        isBonusMineAvailable = true
                        finalMessage =
                            "Your scan has revealed a hidden pocket of ore! You can perform an additional mining operation."
                        onConfirmAction = {
                            isReadyToMine = true
                            onUpdateUi?.invoke()
                        }
                    }

                    "Silicoid Orecrawler" -> {
                        val larvaeCount = Random.nextInt(1, 4)
                        var totalEaten = 0
                        if (playerShip.cargoHold.isNotEmpty()) {
                            var amountToEat = Random.nextInt(5, 16)
                            val resourceTiers =
                                listOf(ResourceTier.RARE, ResourceTier.UNCOMMON, ResourceTier.COMMON).shuffled()
                            for (tier in resourceTiers) {
                                if (amountToEat <= 0) break
                                // Iterates over a list copy, so removing entries from cargoHold
                                // inside the loop does not disturb the iteration.
                                val resourcesInTier =
                                    playerShip.cargoHold.filterKeys { it.tier == tier }.toList()
                                        .shuffled()
                                for ((resource, quantity) in resourcesInTier) {
                                    if (amountToEat <= 0) break
                                    val eaten = minOf(amountToEat, quantity)
                                    val newQuantity = quantity - eaten
                                    if (newQuantity <= 0) {
                                        playerShip.cargoHold.remove(resource)
                                    } else {
                                        playerShip.cargoHold[resource] = newQuantity
                                    }
                                    amountToEat -= eaten
                                    totalEaten += eaten
                                }
                            }
                            finalMessage =
                                "You have unwittingly collected $larvaeCount Silicoid Orecrawler Larvae. They consumed $totalEaten T of resources before going dormant in your cargo bay."
                        } else {
                            finalMessage =
                                "You have unwittingly harvested $larvaeCount silicoid orecrawlers. As there are no resources aboard they go dormant. You carefully place them in your inventory."
                        }
                        onConfirmAction = {
                            playerShip.discoveries["Dormant Silicoid Larvae"] =
                                playerShip.discoveries.getOrDefault("Dormant Silicoid Larvae", 0) + larvaeCount
                            cleanupAfterEncounter()
                        }
                    }

                    "Exotic Surprise" -> {
                        isReadyToMine = false
                        val exoticResource = GameData.exoticResources.random()
                        val rolledQuantity = Random.nextInt(1, 11)
                        val spaceAvailable = cargoRemaining
                        val quantityToAdd = minOf(rolledQuantity, spaceAvailable)

                        finalMessage =
                            "Instead of normal resources, your scan revealed $quantityToAdd units of ${exoticResource.name} in a sealed container!"
                        if (quantityToAdd < rolledQuantity) {
                            finalMessage += "\nYour cargo hold is now full."
                        }

                        onConfirmAction = {
                            if (quantityToAdd > 0) {
                                playerShip.cargoHold[exoticResource] =
                                    playerShip.cargoHold.getOrDefault(exoticResource, 0) + quantityToAdd
                                checkCargoForAutoscan()
                            }
                            cleanupAfterEncounter()
                        }
                    }

                    "Depleted Comet" -> {
                        // Integer halving, so 7 becomes 3. The confirm only refreshes the UI, so
                        // the encounter stays open for mining the reduced amount.
                        val amountToKeep = discoveredQuantity / 2
                        finalMessage =
                            "The resources revealed by the scan were inaccurate; this Comet has been partially depleted by a previous mining attempt. You only recover $amountToKeep tons."
                        discoveredQuantity = amountToKeep
                        onConfirmAction = { onUpdateUi?.invoke() }
                    }

                    "Bungled Mining Attempt" -> {
                        // Half the amount mined is lost, rounded down. For example, 7 T mined
                        // loses 3 T and keeps 4 T; the reduction is applied to the stack on
                        // confirm.
                        val lostAmount = minedAmount / 2
                        finalMessage =
                            "You bungled the mining attempt for $minedAmount T of ${resourceAtTimeOfEvent?.name} and lost $lostAmount T, only recovering ${minedAmount - lostAmount} from this attempt."
                        onConfirmAction = {
                            if (resourceAtTimeOfEvent != null) {
                                playerShip.cargoHold[resourceAtTimeOfEvent] =
                                    playerShip.cargoHold.getOrDefault(resourceAtTimeOfEvent, 0) - lostAmount
                            }
                            cleanupAfterEncounter()
                        }
                    }

                    "Russian T-72M Tank" -> {
                        // Only the tank dialog is shown here. The generic event dialog still
                        // follows, because showDialogImmediately stays true, and its confirm does
                        // nothing.
                        onConfirmAction = {}
                        onShowTankDialog?.invoke(event.description)
                    }

                    "Extra Resources!" -> {
                        // ROLL_ON placeholders are filtered out so that only a real common
                        // resource is granted. The amount rolled is 5 to 15 T, limited by free
                        // space.
                        val commonResource =
                            GameData.asteroidCommon.filterNot { it.name.startsWith("ROLL_ON") }.random()
                        val rolledQuantity = Random.nextInt(5, 16)
                        val spaceAvailable = cargoRemaining
                        val quantityToAdd = minOf(rolledQuantity, spaceAvailable)

                        finalMessage =
                            "You stumble upon a hidden cache and find an additional $quantityToAdd tons of ${commonResource.name}!"
                        if (quantityToAdd < rolledQuantity) {
                            finalMessage += "\nYour cargo hold is now full."
                        }

                        onConfirmAction = {
                            if (quantityToAdd > 0) {
                                playerShip.cargoHold[commonResource] =
                                    playerShip.cargoHold.getOrDefault(commonResource, 0) + quantityToAdd
                                checkCargoForAutoscan()
                            }
                            cleanupAfterEncounter()
                        }
                    }

                    "Mining Laser Overcharged!" -> {
                        finalMessage =
                            "A power surge overcharges your mining laser and vaporizes the ${minedAmount}T of ${resourceAtTimeOfEvent?.name}!"
                        // On confirm, the whole amount just mined is taken from that resource's
                        // stack.
                        onConfirmAction = {
                            if (resourceAtTimeOfEvent != null) {
                                playerShip.cargoHold[resourceAtTimeOfEvent] =
                                    playerShip.cargoHold.getOrDefault(resourceAtTimeOfEvent, 0) - minedAmount
                            }
                            cleanupAfterEncounter()
                        }
                    }

                    "Camouflaged Superweapon", "Precursor Data Crystal", "Alien Artifact!", "Mysterious Bio-Energy Pistol" -> {
                        // With no item attached, this case keeps the default message and confirm.
                        if (event.item != null) {
                            playerShip.discoveries[event.item] =
                                playerShip.discoveries.getOrDefault(event.item, 0) + event.value
                            finalMessage = event.description
                            onConfirmAction = { cleanupAfterEncounter() }
                        }
                    }

                    "Dormant Von-Neuman replicators!" -> {
                        // Both infestation events set the same pair of flags. They stop movement
                        // and make the next facility scan succeed until something outside this
                        // object clears them.
                        isDecontaminationRequired = true
                        decontaminationEventType = event.name
                        onConfirmAction = {
                            cleanupAfterEncounter()
                            onUpdateUi?.invoke()
                        }
                    }

                    "Invasive biological agent" -> {
                        isDecontaminationRequired = true
                        decontaminationEventType = event.name
                        onConfirmAction = {
                            cleanupAfterEncounter()
                            onUpdateUi?.invoke()
                        }
                    }

                    "Embedded Power leech trap!" -> {
                        val hasEwo =
                            playerShip.purchasedUpgrades.getOrDefault("EWO Module", 0) > 0
                        // With at least one EWO module, the choice dialog replaces the event
                        // dialog. Escaping uses one module and 25% of hull; for example, 2500 hull
                        // loses 625. Refusing, or having no module, costs 50% of hull, which is
                        // 1250, and the whole cargo. Without a module the loss happens on confirm.
                        if (hasEwo) {
                            showDialogImmediately = false
                            onShowChoiceDialog?.invoke(
                                "Pirate Ambush!",
                                "A hidden pirate device activates and they're demanding your cargo! Use your EWO Module to attempt an emergency escape?",
                                {
                                    // Yes, use EWO
                                    playerShip.purchasedUpgrades["EWO Module"] =
                                        playerShip.purchasedUpgrades.getOrDefault("EWO Module", 0) - 1
                                    val damage = (playerShip.maxHullStrength * 0.25).toInt()
                                    playerShip.currentHullStrength -= damage
                                    checkHullBreach()
                                    onShowEventDialog?.invoke(
                                        "Escape Successful!",
                                        "You use your EWO module and escape the Pirates, taking $damage hull damage in the process. They curse your name and vow to track you down in the future.",
                                        { cleanupAfterEncounter() })
                                },
                                {
                                    // No, don't use EWO
                                    val damage = (playerShip.maxHullStrength * 0.5).toInt()
                                    playerShip.currentHullStrength -= damage
                                    playerShip.cargoHold.clear()
                                    checkHullBreach()
                                    onShowEventDialog?.invoke(
                                        "Trap Sprung!",
                                        "You chose not to use your EWO module. The pirates attack, inflicting $damage hull damage and stealing your cargo before departing.",
                                        { cleanupAfterEncounter() })
                                }
                            )
                        } else {
                            val damage = (playerShip.maxHullStrength * 0.5).toInt()
                            finalMessage =
                                "The comet shudders as a hidden pirate device activates. Your shields are drained and Pirate ships attack, inflicting $damage hull damage! They steal your resources and depart, singing bawdy pirate shanties over your coms channel (which they have locked open, much to your annoyance)."
                            onConfirmAction = {
                                playerShip.currentHullStrength -= damage
                                playerShip.cargoHold.clear()
                                checkHullBreach()
                                cleanupAfterEncounter()
                            }
                        }
                    }

                    "Ship Wreckage" -> {
                        // A ghost ship needs a recorded deceased captain and a 10% roll. The black
                        // box is credited at once, and the confirm only refreshes the UI, so the
                        // encounter continues.
                        val isGhostShip =
                            deceasedCaptainName != null && Random.nextInt(100) < 10
                        if (isGhostShip) {
                            finalMessage =
                                "You have found a Black Box from the '${deceasedShipName}', captained by ${deceasedCaptainName}. May they rest in peace."
                            deceasedCaptainName = null
                            deceasedShipName = null // Clear the details after one encounter
                        } else {
                            finalMessage =
                                "You discovered the remains of a wrecked ship and retrieve its Black Box."
                        }
                        val item = "Black Box"
                        playerShip.discoveries[item] = playerShip.discoveries.getOrDefault(item, 0) + 1
                        onConfirmAction = { onUpdateUi?.invoke() }
                    }
                }
            }
        }
        if (showDialogImmediately) {
            onShowEventDialog?.invoke(event.name, finalMessage, onConfirmAction)
        }
    }

    /**
     * Uses the percentage of the tank that remains. At zero or below, the engines stop and a
     * tugboat is quoted at 500 × (uses + 1); for example, after two uses it costs 1500. The 25%
     * warning is shown only once per run.
     */
    fun checkFuelState() {
        val fuelPercentage = (playerShip.fuelRemaining.toFloat() / playerShip.totalFuel) * 100

        if (fuelPercentage <= 0) {
            isEnginesOn = false
            val tugboatCost = 500 + (tugboatUses * 500)
            onShowOutOfFuel?.invoke(tugboatCost)
        } else if (fuelPercentage <= 25 && !hasShown25PercentWarning) {
            hasShown25PercentWarning = true
            onShowFuelWarning?.invoke()
        }
    }

    /**
     * Any breach ends the run. With an Emergency Escape Pod the repair bill is maximum hull × 100,
     * for example 2500 × 100 = 250000; without one, survival mode starts.
     */
    private fun checkHullBreach() {
        if (playerShip.currentHullStrength <= 0) {
            isRunInProgress = false

            if (playerShip.purchasedUpgrades.containsKey("Emergency Escape Pod")) {
                val repairCost = playerShip.maxHullStrength * 100
                onShowRepairBill?.invoke(repairCost)
            } else {
                onStartSurvival?.invoke()
            }
        }
    }

    /**
     * Restores hull to full and sends the player to a facility once the bill is paid.
     */
    fun chargeForRepairs(cost: Int) {
        playerData.totalCredits -= cost
        playerShip.currentHullStrength = playerShip.maxHullStrength
        logEvent("Ship repaired for $cost credits.")
        onNavigateToFacility?.invoke()
    }

    /**
     * Raising the use count makes the next tugboat quote 500 credits higher.
     */
    fun acceptTugboat(cost: Int) {
        playerData.totalCredits -= cost
        tugboatUses++
        logEvent("Tugboat requested for $cost credits. This is use number $tugboatUses.")
        onNavigateToFacility?.invoke()
    }

    /**
     * Unlike acceptTugboat, this also empties the fuel tank.
     */
    fun acceptWarpTugboat(cost: Int) {
        playerData.totalCredits -= cost
        tugboatUses++
        playerShip.fuelRemaining = 0
        logEvent("Warp failed. Tugboat requested for $cost credits. This is use number $tugboatUses.")
        onNavigateToFacility?.invoke()
    }

    fun scanForFacility() {
        if (isDecontaminationRequired) {
            forceFacilityScan()
            return
        }
        // 75% with the exile scanner upgrade, otherwise 50%. A failure starts the recalibration
        // cooldown counted in processMovement.
        val scanChance = if (playerData.hasExileScannerUpgrade) 75 else 50
        val roll = Random.nextInt(100)
        // A roll of 0 to 49, or 0 to 74 with the upgrade, locates a facility.
        if (roll < scanChance) {
            forceFacilityScan()
        } else {
            logEvent("Facility scan failed. Scanner requires recalibration. Travel 100m to reset.")
            isFacilityScanOnCooldown = true
            distanceSinceFailedScan = 0f
        }
    }

    /**
     * The fuel cost is the distance divided by 100, rounded down. For example, 1300 m costs 13
     * fuel, and an exact match in the tank is enough. Otherwise a tugboat is offered at the
     * current price.
     */
    fun warpToFacility() {
        val fuelCost = distanceToFacility / 100
        if (playerShip.fuelRemaining >= fuelCost) {
            playerShip.fuelRemaining -= fuelCost
            logEvent("Warp successful. Consumed $fuelCost fuel.")
            onNavigateToFacility?.invoke()
        } else {
            val tugboatCost = 500 + (tugboatUses * 500)
            onShowInsufficientFuelForWarp?.invoke(tugboatCost)
        }
    }

    /**
     * Sets the distance to 1, so warping then costs 1 / 100 = 0 fuel. Keys 1 to 3 select Outpost
     * levels 1 to 3, and keys 4 to 6 select Starbase levels 1 to 3. Any other key leaves the
     * forced type and level as they were.
     */
    fun forceFacilityScan(levelKey: Int) {
        distanceToFacility = 1
        when (levelKey) {
            1 -> {
                forcedFacilityType = "Outpost"
                forcedFacilityLevel = 1
            }

            2 -> {
                forcedFacilityType = "Outpost"
                forcedFacilityLevel = 2
            }

            3 -> {
                forcedFacilityType = "Outpost"
                forcedFacilityLevel = 3
            }

            4 -> {
                forcedFacilityType = "Starbase"
                forcedFacilityLevel = 1
            }

            5 -> {
                forcedFacilityType = "Starbase"
                forcedFacilityLevel = 2
            }

            6 -> {
                forcedFacilityType = "Starbase"
                forcedFacilityLevel = 3
            }
        }
        logEvent("EFW activated! Warping to a facility matching Level ${levelKey} signature.")
    }

    private fun forceFacilityScan() {
        // Places the facility between 100 m and 2000 m away, in steps of 100 m.
        distanceToFacility = (Random.nextInt(20) + 1) * 100
        logEvent("Facility detected! Distance: ${distanceToFacility}m. Ready to warp.")
    }

    fun toggleEngines() {
        isEnginesOn = !isEnginesOn
    }

    /**
     * The newest entry goes first. Adding an eleventh entry drops the oldest.
     */
    fun logEvent(event: String) {
        eventLog.addFirst(event)
        if (eventLog.size > 10) {
            eventLog.removeLast()
        }
    }

    fun getReputationLevel(repPoints: Int): ReputationLevel {
        // Returns the first level whose threshold is met, so reputationLevels must be ordered from
        // the highest requirement down. Below zero a threshold is the most a level allows, so the
        // deepest level reached is taken: -2 is still Ignored, and -6 Hostile.
        if (repPoints < 0) return GameData.reputationLevels.last { repPoints <= it.pointsRequired }
        // A non-negative score below every threshold falls back to the last level.
        return GameData.reputationLevels.find { repPoints >= it.pointsRequired } ?: GameData.reputationLevels.last()
    }

    fun getInvitationDetails(factionName: String): String {
        // Faction names not listed here get the generic text.
        return when (factionName) {
            "Axillian Surgeons Coalition (ASC)" -> "Acceptance will unlock medical missions and related ship upgrades."
            "Scouting Confederation (SC)" -> "Acceptance will unlock exploration missions and related ship upgrades."
            "Engineers Foundation (EF)" -> "Acceptance will unlock repair missions and related ship upgrades."
            "Imperial Navy (IN)" -> "Acceptance will unlock combat missions and related ship upgrades."
            "Mercantile Hegemony (MH)" -> "Acceptance will unlock trading missions and related ship upgrades."
            "Chiaroscuro Collective (CC)" -> "Acceptance will unlock espionage missions and related ship upgrades."
            else -> "Acceptance will grant you access to special missions and rewards."
        }
    }

    /**
     * Raises at most one invitation per call, at 16 reputation for a group the player has not
     * joined. Factions are checked before guilds, each in GameData order, so a pending faction
     * invitation holds back guild invitations for that call.
     */
    fun checkForReputationInvites() {
        // 1. Once a primary faction is joined, stop if another primary faction still qualifies.
        if (playerData.hasJoinedPrimaryFaction) {
            val potentialPrimaryInvite = GameData.primaryFactions.find { factionName ->
                val rep = playerData.factionReputation[factionName] ?: 0
                rep >= 16 && playerData.factionStatus[factionName] != "Member"
            }
            if (potentialPrimaryInvite != null) {
                return
            }
        }

        // 2. Check for faction invitations.
        GameData.factions.forEach { factionName ->
            val rep = playerData.factionReputation.getOrDefault(factionName, 0)
            val status = playerData.factionStatus.getOrDefault(factionName, "Neutral")
            if (rep >= 16 && status != "Member") {
                val isPrimary = GameData.primaryFactions.contains(factionName)
                // Skip primary factions once a primary faction has been joined.
                if (isPrimary && playerData.hasJoinedPrimaryFaction) {
                    return@forEach
                }
                onShowInvitation?.invoke(factionName, "Faction", isPrimary)
                // Returns from the whole method, not just from the lambda, so no guild is checked
                // after a faction invitation.
                return
            }
        }

        // 3. Check for Guild invitations.
        GameData.guilds.forEach { guildName ->
            val rep = playerData.guildReputation.getOrDefault(guildName, 0)
            val status = playerData.guildStatus.getOrDefault(guildName, "Neutral")
            if (rep >= 16 && status != "Member") {
                onShowInvitation?.invoke(guildName, "Guild", false)
                return
            }
        }
    }

    /**
     * Joining the Scouting Confederation replaces the whole ship object with a new scout cutter,
     * dropping the old ship's upgrades and cargo, and then recomputes its stats. Guild membership
     * only records the status.
     */
    fun joinFactionOrGuild(groupName: String, groupType: String, isPrimary: Boolean, subclass: String? = null) {
        if (groupType == "Faction") {
            playerData.factionStatus[groupName] = "Member"
            if (isPrimary) {
                playerData.hasJoinedPrimaryFaction = true
            }

            // If this is a subclass choice, save it.
            if (subclass != null) {
                playerData.factionSubclass[groupName] = subclass
            }

            if (groupName == "Scouting Confederation (SC)") {
                playerShip = GameData.getLightScoutCutter()
                logEvent("You have been issued a new Light Scout Cutter!")
                applyAllUpgradeEffects()
            }

        } else if (groupType == "Guild") {
            playerData.guildStatus[groupName] = "Member"
        }
    }

    /**
     * Counted per day; checkAndResetDailyData sets it back to zero.
     */
    fun recordUpgradePurchase() {
        upgradesPurchasedToday++
    }

    /**
     * A 1% chance on each 10 m boundary, skipped during an encounter or while a facility is
     * located. Found cargo is added immediately and limited by free space: 2 to 8 T common, 2 to 6
     * T uncommon or 2 to 4 T rare. Most confirms only refresh the UI; the rescue pays its credits
     * and goes to a facility only on confirm.
     */
    private fun handleTravelEvent() {
        if (isEncounterActive || distanceToFacility > 0) return
        val eventChance = 1.0
        val roll = Random.nextDouble() * 100

        if (roll < eventChance) {
            val event = GameData.travelEvents.random()
            var finalMessage = ""
            var dialogTitle = "Point of Interest"
            var onConfirmAction: () -> Unit = { onUpdateUi?.invoke() }

            when (event.type) {
                "COMMON_RESOURCE" -> {
                    val resource =
                        GameData.asteroidCommon.filterNot { it.name.startsWith("ROLL_ON") }.random()
                    val quantity = Random.nextInt(2, 9)
                    val available = cargoRemaining
                    val quantityToAdd = minOf(quantity, available)

                    dialogTitle = "Common Resources Found"
                    finalMessage =
                        "Your in-flight scanners detect a crate containing ${quantityToAdd}T of ${resource.name} which you place in your cargo."
                    if (quantityToAdd < quantity) {
                        finalMessage += " You had to leave ${quantity - quantityToAdd}T behind due to lack of cargo space."
                    }
                    if (quantityToAdd > 0) {
                        playerShip.cargoHold[resource] =
                            playerShip.cargoHold.getOrDefault(resource, 0) + quantityToAdd
                        checkCargoForAutoscan()
                    }
                }

                "RARE_RESOURCE" -> {
                    val resource =
                        GameData.asteroidRare.filterNot { it.name.startsWith("ROLL_ON") }.random()
                    val quantity = Random.nextInt(2, 5)
                    val available = cargoRemaining
                    val quantityToAdd = minOf(quantity, available)

                    dialogTitle = "Rare Resources Found"
                    finalMessage =
                        "Your in-flight scanners detect a reinforced crate containing ${quantityToAdd}T of ${resource.name} which you place in your cargo."
                    if (quantityToAdd < quantity) {
                        finalMessage += " You had to leave ${quantity - quantityToAdd}T behind due to lack of cargo space."
                    }
                    if (quantityToAdd > 0) {
                        playerShip.cargoHold[resource] =
                            playerShip.cargoHold.getOrDefault(resource, 0) + quantityToAdd
                        checkCargoForAutoscan()
                    }
                }

                "UNCOMMON_RESOURCE" -> {
                    val resource =
                        GameData.asteroidUncommon.filterNot { it.name.startsWith("ROLL_ON") }.random()
                    val quantity = Random.nextInt(2, 7)
                    val available = cargoRemaining
                    val quantityToAdd = minOf(quantity, available)

                    dialogTitle = "Uncommon Resources Found"
                    finalMessage =
                        "Your in-flight scanners detect a sturdy crate containing ${quantityToAdd}T of ${resource.name} which you place in your cargo."
                    if (quantityToAdd < quantity) {
                        finalMessage += " You had to leave ${quantity - quantityToAdd}T behind due to lack of cargo space."
                    }
                    if (quantityToAdd > 0) {
                        playerShip.cargoHold[resource] =
                            playerShip.cargoHold.getOrDefault(resource, 0) + quantityToAdd
                        checkCargoForAutoscan()
                    }
                }

                "DATA_PACKET" -> {
                    dialogTitle = "Data Packet Recovered"
                    finalMessage =
                        "You detect and recover a heavily encrypted corporate data packet floating in the void."
                    val item = "Stolen Corporate Data Packet"
                    playerShip.discoveries[item] = playerShip.discoveries.getOrDefault(item, 0) + 1
                }

                "WORTHLESS_CRATES" -> {
                    dialogTitle = "Empty Crates"
                    finalMessage =
                        "You detect some crates floating through space, but on further examination you find that they simply contain worthless bubblewrap which the vacuum has had fun popping."
                }

                "LUXURY_GOODS" -> {
                    dialogTitle = "Valuable Goods Found"
                    finalMessage =
                        "Your scanners detected a floating crate. Looks fancy. You collect it and look inside. Nice! You found some Luxury Goods."
                    val item = "Fancy Crate of Luxury Goods"
                    playerShip.discoveries[item] = playerShip.discoveries.getOrDefault(item, 0) + 1
                }

                "BIOCHIP" -> {
                    dialogTitle = "Strange Biochip"
                    finalMessage =
                        "You detect a pulsing red biochip covered in alien markings nested deep within an avian-type skull. It seems disturbing...yet valuable. You pop it in your inventory."
                    val item = "Vornol Psy-Boost Biochip"
                    playerShip.discoveries[item] = playerShip.discoveries.getOrDefault(item, 0) + 1
                }

                "RESCUE_MISSION" -> {
                    dialogTitle = "Distress Beacon Detected"
                    // Pays between 20000 and 40000 credits in steps of 1000.
                    val rescueCredits = Random.nextInt(20, 41) * 1000
                    finalMessage =
                        "You have detected an emergency distress beacon. Following SOLIS guidelines you rescue the hapless soul and return them to the nearest facility, along with a warning for them to buy an escape pod. You collect their mined resources as payment, selling them to the facility for $rescueCredits credits."

                    onConfirmAction = {
                        playerData.totalCredits += rescueCredits
                        logEvent("Received $rescueCredits Cr for rescue operation.")
                        onNavigateToFacility?.invoke()
                    }
                }
            }
            onShowEventDialog?.invoke(dialogTitle, finalMessage, onConfirmAction)
        }
    }

    fun saveGame(context: Context) {
        val prefs = context.getSharedPreferences("AsteroidMinerPrefs", Context.MODE_PRIVATE).edit()
        // Complex map key serialization lets maps keyed by objects, such as the cargo hold keyed
        // by Resource, be written as key and value pairs instead of string keys.
        val gson = GsonBuilder()
            .enableComplexMapKeySerialization()
            .create()

        prefs.putFloat("fractionalFuelBurn", fractionalFuelBurn)
        prefs.putString("playerData", gson.toJson(playerData))
        // The reputation and status maps are written both inside the playerData JSON and as
        // separate entries. loadGame reads the separate entries last, so they are the values that
        // take effect.
        prefs.putString("factionReputation", gson.toJson(playerData.factionReputation))
        prefs.putString("factionStatus", gson.toJson(playerData.factionStatus))
        prefs.putString("factionRank", gson.toJson(playerData.factionRank))
        prefs.putString("guildReputation", gson.toJson(playerData.guildReputation))
        prefs.putString("guildStatus", gson.toJson(playerData.guildStatus))
        prefs.putString("speciesReputation", gson.toJson(playerData.speciesReputation))
        prefs.putString("speciesStatus", gson.toJson(playerData.speciesStatus))
        prefs.putString("playerShip", gson.toJson(playerShip))
        prefs.putBoolean("isFirstLaunch", isFirstLaunch)
        prefs.putFloat("distanceWalkedToday", distanceWalkedToday)
        prefs.putInt("tugboatUses", tugboatUses)
        prefs.putInt("upgradesPurchasedToday", upgradesPurchasedToday)
        prefs.putBoolean("isFacilityScanOnCooldown", isFacilityScanOnCooldown)
        prefs.putFloat("distanceSinceFailedScan", distanceSinceFailedScan)
        prefs.putBoolean("hasPurchasedUpgradeThisVisit", hasPurchasedUpgradeThisVisit)
        prefs.putBoolean("isRunInProgress", isRunInProgress)
        prefs.putBoolean("isDecontaminationRequired", isDecontaminationRequired)
        prefs.putString("decontaminationEventType", decontaminationEventType)
        prefs.putBoolean("isDocked", isDocked)
        prefs.putBoolean("isGpsDisabled", isGpsDisabled)
        prefs.putStringSet("usedPilotNames", usedPilotNames)

        prefs.putString("deceasedCaptainName", deceasedCaptainName)
        prefs.putString("deceasedShipName", deceasedShipName)

        prefs.putFloat("fractionalFuelGained", fractionalFuelGained)
        prefs.putBoolean("hasJoinedPrimaryFaction", playerData.hasJoinedPrimaryFaction)
        prefs.putInt("insuranceClaims", playerData.insuranceClaims)
        prefs.putString("factionSubclass", gson.toJson(playerData.factionSubclass))

        prefs.putString("lastDailyResetDate", lastDailyResetDate)

        // apply() commits to memory at once and writes to disk in the background.
        prefs.apply()
    }


    /**
     * Missing player or ship JSON is turned into an exception, so it takes the same reset path as
     * any parse failure. Encounter, scan and distance state from the run is not restored.
     */
    fun loadGame(context: Context) {
        try {
            val prefs =
                context.getSharedPreferences("AsteroidMinerPrefs", Context.MODE_PRIVATE)
            val gson = GsonBuilder()
                .enableComplexMapKeySerialization()
                .create()

            val playerDataJson = prefs.getString("playerData", null)
            val playerShipJson = prefs.getString("playerShip", null)

            if (playerDataJson == null || playerShipJson == null) {
                throw Exception("Missing core player or ship data.")
            }

            playerData = gson.fromJson(playerDataJson, PlayerData::class.java)
            playerShip = gson.fromJson(playerShipJson, PlayerShip::class.java)
            isFirstLaunch = prefs.getBoolean("isFirstLaunch", true)
            distanceWalkedToday = prefs.getFloat("distanceWalkedToday", 0f)
            isDecontaminationRequired = prefs.getBoolean("isDecontaminationRequired", false)
            decontaminationEventType = prefs.getString("decontaminationEventType", null)
            tugboatUses = prefs.getInt("tugboatUses", 0)
            upgradesPurchasedToday = prefs.getInt("upgradesPurchasedToday", 0)
            isFacilityScanOnCooldown = prefs.getBoolean("isFacilityScanOnCooldown", false)
            distanceSinceFailedScan = prefs.getFloat("distanceSinceFailedScan", 0f)
            hasPurchasedUpgradeThisVisit = prefs.getBoolean("hasPurchasedUpgradeThisVisit", false)
            isRunInProgress = prefs.getBoolean("isRunInProgress", false)
            isDocked = prefs.getBoolean("isDocked", false)
            isGpsDisabled = prefs.getBoolean("isGpsDisabled", false)
            fractionalFuelBurn = prefs.getFloat("fractionalFuelBurn", 0f)
            usedPilotNames =
                prefs.getStringSet("usedPilotNames", emptySet())?.toMutableSet() ?: mutableSetOf()

            deceasedCaptainName = prefs.getString("deceasedCaptainName", null)
            deceasedShipName = prefs.getString("deceasedShipName", null)

            fractionalFuelGained = prefs.getFloat("fractionalFuelGained", 0f)

            // Load the maps with explicit generic types.
            val intMapType = TypeIntToken().type
            val stringMapType = TypeStringToken().type

            playerData.factionReputation = gson.fromJson(prefs.getString("factionReputation", "{}"), intMapType)
            playerData.factionStatus = gson.fromJson(prefs.getString("factionStatus", "{}"), stringMapType)
            playerData.factionRank = gson.fromJson(prefs.getString("factionRank", "{}"), intMapType)
            playerData.guildReputation = gson.fromJson(prefs.getString("guildReputation", "{}"), intMapType)
            playerData.guildStatus = gson.fromJson(prefs.getString("guildStatus", "{}"), stringMapType)
            playerData.speciesReputation =
                gson.fromJson(prefs.getString("speciesReputation", "{}"), intMapType)
            playerData.speciesStatus =
                gson.fromJson(prefs.getString("speciesStatus", "{}"), stringMapType)

            playerData.hasJoinedPrimaryFaction = prefs.getBoolean("hasJoinedPrimaryFaction", false)
            playerData.factionSubclass = gson.fromJson(prefs.getString("factionSubclass", "{}"), stringMapType)
            playerData.insuranceClaims = prefs.getInt("insuranceClaims", 0)
            // getString is nullable in Kotlin, so an empty date is the fallback; it makes the next
            // daily check reset the counters.
            lastDailyResetDate = prefs.getString("lastDailyResetDate", "") ?: ""

            // Recomputes the derived stats from the loaded upgrades. The saved ship already holds
            // the same maximums, so no fuel or hull increment is added.
            applyAllUpgradeEffects()

        } catch (e: Exception) {
            // The reset gives a fresh player and ship with one Mining Laser installed, then writes
            // them over the unreadable data at once.
            logEvent("Save data corrupted or missing. Resetting game state.")
            playerData = PlayerData()
            playerShip = PlayerShip()
            playerShip.installedGuns["Mining Laser"] = 1
            isFirstLaunch = true
            isRunInProgress = false
            isDocked = false
            saveGame(context)
        }
    }

    private fun findResourceByName(name: String): Resource? {
        val allResources = GameData.asteroidCommon + GameData.asteroidUncommon +
                GameData.asteroidRare + GameData.exoticResources +
                GameData.metastableResources + GameData.cometCommon +
                GameData.cometUncommon + GameData.cometRare
        return allResources.find { it.name == name }
    }

    /**
     * Each Transponder Data level that is installed adds 2.5, so having all four gives 10.
     */
    fun getTransponderBonus(): Float {
        var bonus = 0f
        if (playerShip.purchasedUpgrades.containsKey("Transponder Data Level 1")) bonus += 2.5f
        if (playerShip.purchasedUpgrades.containsKey("Transponder Data Level 2")) bonus += 2.5f
        if (playerShip.purchasedUpgrades.containsKey("Transponder Data Level 3")) bonus += 2.5f
        if (playerShip.purchasedUpgrades.containsKey("Transponder Data Level 4")) bonus += 2.5f
        return bonus
    }

    /**
     * Computed from the hold on every read, so it always matches the current contents.
     */
    val cargoUsed: Int
        get() = playerShip.cargoHold.values.sum()

    val cargoRemaining: Int
        get() = playerShip.totalCargo - cargoUsed

    /**
     * Triggers when the hold reaches capacity, at most once per run, and locates a facility
     * through the random-distance scan.
     */
    private fun checkCargoForAutoscan() {
        if (cargoRemaining <= 0 && !hasTriggeredFullCargoAutoscan) {
            hasTriggeredFullCargoAutoscan = true
            logEvent("Cargo hold full. Initiating automatic facility scan.")
            forceFacilityScan()
        }
    }

    /**
     * Reset to false by startNewRun.
     */
    var isScanning = false
    var isMining = false

    /**
     * Empty subclasses that keep the generic map types at runtime for the Gson calls in loadGame.
     */
    private class TypeIntToken : TypeToken<MutableMap<String, Int>>()
    private class TypeStringToken : TypeToken<MutableMap<String, String>>()
}
