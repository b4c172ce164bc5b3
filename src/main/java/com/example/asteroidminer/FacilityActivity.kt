/*
 * Runs one docked visit to a facility between mining runs. It picks the facility's type and level,
 * decides which species, factions, guilds and black market are present, and then offers trading,
 * refuelling, repairs, upgrades and encounters through dialogs. Lasting state lives in
 * GameManager: the ship, the player data and any pending events. The activity's own fields hold
 * only this visit's rates and presence lists. onCreate must call generateFacility before
 * generatePresence, because presence reads the type and level, and must call continueToFacility
 * only after both, because its events read the black market flag and the present groups.
 */
package com.example.asteroidminer

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import kotlin.random.Random

@Suppress("DEPRECATION")
class FacilityActivity : AppCompatActivity() {

    /**
     * Empty until generateFacility sets it to "Outpost" or "Starbase"; it also forms the
     * background drawable name and is passed to the upgrades screen.
     */
    private var facilityType: String = ""
    private var facilityLevel: Int = 1
    /**
     * Fraction of the sale total kept as a fee, e.g. 0.30 keeps 300 of 1000 credits; the label
     * shows it as a negative percentage.
     */
    private var marketRate: Double = 0.0
    /**
     * Credits per unit of fuel; the defaults here and on the next line equal the Outpost level 1
     * rates, which generateFacility overwrites for levels 1 to 3 of either type.
     */
    private var refuelCost: Double = 5.0
    /**
     * Credits per missing hull point.
     */
    private var repairCost: Double = 22.5
    /**
     * Cleared and refilled by generatePresence on each visit; the dialogs below index into these
     * lists, so their order is the order shown.
     */
    private val presentSpecies = mutableListOf<String>()
    private val presentFactions = mutableListOf<String>()
    private val presentGuilds = mutableListOf<String>()
    /**
     * Rolled in generatePresence; when true it suppresses the Navy contraband warning and the
     * seizure, and contraband is sold through the label instead.
     */
    private var isBlackMarketPresent = false
    /**
     * Rerolled each time the species list is opened and read back by handleInteraction when Sylvan
     * is picked.
     */
    private var isSylvanEventAvailable = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facility)
        // Hands the starting extras back (REPAIR_BILL for GameActivity) to the launcher's callback.
        setResult(RESULT_OK, intent)

        GameManager.returnToFacility()
        // Reset on every arrival so the flag reflects only purchases made during this visit.
        GameManager.hasPurchasedUpgradeThisVisit = false

        val sellResourcesButton = findViewById<Button>(R.id.sellResourcesButton)
        val refuelShipButton = findViewById<Button>(R.id.refuelShipButton)
        val repairShipButton = findViewById<Button>(R.id.repairShipButton)
        val viewUpgradesButton = findViewById<Button>(R.id.viewUpgradesButton)
        val consoleButton = findViewById<Button>(R.id.consoleButton)
        val beginNewRunButton = findViewById<Button>(R.id.beginNewRunButton)
        val factionGuildButton = findViewById<Button>(R.id.factionGuildButton)
        val speciesRepsButton = findViewById<Button>(R.id.speciesRepsButton)

        consoleButton.setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            // Saves before opening the main menu; this activity is not finished here.
            GameManager.saveGame(this)
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        }

        // Reads only GameManager's pending event, not this visit's facility, so it can run before
        // generation.
        handleDecontaminationProtocols()
        // generateFacility must come first, since generatePresence maps the type and level to a
        // presence level.
        generateFacility()
        generatePresence()

        // The warning needs all four conditions; without the transponder the player gets no
        // choice, and runFacilityEvents may then seize the goods and levy a fine.
        val hasTransponder = GameManager.playerShip.purchasedUpgrades.containsKey("Imperial Navy Transponder Scanner")
        val hasContraband = GameManager.playerShip.discoveries.getOrDefault("Black Market Goods", 0) > 0
        val navyIsPresent = presentFactions.contains("Imperial Navy (IN)")

        // continueToFacility waits for the answer, so dumping happens before runFacilityEvents
        // looks for contraband, and no fine follows.
        if (hasTransponder && hasContraband && navyIsPresent && !isBlackMarketPresent) {
            AlertDialog.Builder(this)
                .setTitle("Warning")
                .setMessage("Imperial Navy presence detected. Dump all illegal goods before entering station?")
                .setPositiveButton("Yes") { _, _ ->
                    GameManager.playerShip.discoveries.remove("Black Market Goods")
                    logEvent("Contraband jettisoned.")
                    continueToFacility()
                }
                .setNegativeButton("No") { _, _ ->
                    continueToFacility()
                }
                .setCancelable(false)
                .show()
        } else {
            continueToFacility()
        }

        speciesRepsButton.setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            // A present Sylvan offers the kiosk half the time; the roll is made per opening, so
            // the (*) marker and the result of picking Sylvan from this same list agree.
            isSylvanEventAvailable = presentSpecies.contains("Sylvan") && Random.nextInt(100) < 50
            // A (*) marks a party when some item interaction names it and the ship holds that
            // item.
            val speciesList = presentSpecies.map { species ->
                val hasInteraction = GameData.itemInteractions.any { interaction ->
                    interaction.interestedParty == species && GameManager.playerShip.discoveries.containsKey(interaction.item)
                }
                if (hasInteraction || (species == "Sylvan" && isSylvanEventAvailable)) "$species (*)" else species
            }.toTypedArray()
            AlertDialog.Builder(this)
                .setTitle("Species Representatives")
                .setItems(speciesList) { _, which ->
                    val selectedSpecies = presentSpecies[which].removeSuffix(" (*)")
                    handleInteraction(selectedSpecies)
                }
                .setPositiveButton("OK", null)
                .show()
        }

        factionGuildButton.setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            // Same marking rule as the species list, applied to factions and then guilds.
            val factionsList = presentFactions.map { faction ->
                val hasInteraction = GameData.itemInteractions.any { interaction ->
                    interaction.interestedParty == faction && GameManager.playerShip.discoveries.containsKey(interaction.item)
                }
                if (hasInteraction) "$faction (*)" else faction
            }
            val guildsList = presentGuilds.map { guild ->
                val hasInteraction = GameData.itemInteractions.any { interaction ->
                    interaction.interestedParty == guild && GameManager.playerShip.discoveries.containsKey(interaction.item)
                }
                if (hasInteraction) "$guild (*)" else guild
            }
            // Factions come first and guilds second in both lists, so which indexes originalNames
            // and yields the name without the marker.
            val displayList = (factionsList + guildsList).toTypedArray()
            val originalNames = presentFactions + presentGuilds

            AlertDialog.Builder(this)
                .setTitle("Faction & Guild Presence")
                .setItems(displayList) { _, which ->
                    val selectedName = originalNames[which]
                    handleInteraction(selectedName)
                }
                .setPositiveButton("OK", null)
                .show()
        }

        sellResourcesButton.setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            val cargoUsed = GameManager.cargoUsed
            if (cargoUsed > 0) {
                var transactionTotal = 0
                // Each stack is valued at its resource's base value times its quantity; the
                // facility changes only the fee.
                for ((resource, quantity) in GameManager.playerShip.cargoHold) {
                    transactionTotal += resource.baseValue * quantity
                }
                // The fee is truncated toward zero; for example 1000 credits of cargo at a 0.30
                // rate gives a fee of 300 and a net of 700, and a Starbase level 3 rate of 0.00
                // gives no fee.
                val facilityFee = (transactionTotal * marketRate).toInt()
                val netTotal = transactionTotal - facilityFee
                GameManager.playerData.totalCredits += netTotal
                val message = "Sold $cargoUsed tons of resources for $netTotal credits (after a $facilityFee credit facility fee).\n" +
                        "Updated Balance: ${GameManager.playerData.totalCredits} credits."
                // The whole hold is sold; there is no partial sale.
                GameManager.playerShip.cargoHold.clear()
                AlertDialog.Builder(this).setTitle("Transaction Complete").setMessage(message).setPositiveButton("OK", null).show()
            } else {
                AlertDialog.Builder(this).setTitle("Cargo Hold Empty").setMessage("There are no resources to sell.").setPositiveButton("OK", null).show()
            }
        }

        refuelShipButton.setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            val fuelDeficit = GameManager.playerShip.totalFuel - GameManager.playerShip.fuelRemaining
            if (fuelDeficit > 0) {
                // Truncated to whole credits, e.g. 7 units at 3.0 cost 21.
                val fullRefuelCost = (fuelDeficit * refuelCost).toInt()
                if (GameManager.playerData.totalCredits >= fullRefuelCost) {
                    GameManager.playerData.totalCredits -= fullRefuelCost
                    GameManager.playerShip.fuelRemaining = GameManager.playerShip.totalFuel
                    val message = "Refueled $fuelDeficit units for $fullRefuelCost credits.\nUpdated Balance: ${GameManager.playerData.totalCredits} credits."
                    AlertDialog.Builder(this).setTitle("Refuel Complete").setMessage(message).setPositiveButton("OK", null).show()
                } else {
                    // Whole units the balance covers, truncated: 23 credits at 5.0 per unit buy 4
                    // units for 20. Because the balance is below the full cost, this is always
                    // fewer units than the deficit, so the tank cannot overfill.
                    val affordableUnits = (GameManager.playerData.totalCredits / refuelCost).toInt()
                    if (affordableUnits > 0) {
                        val partialRefuelCost = (affordableUnits * refuelCost).toInt()
                        val dialogMessage = "You can't afford a full tank, but you can get $affordableUnits units for $partialRefuelCost credits. Proceed?"
                        AlertDialog.Builder(this)
                            .setTitle("Partial Refuel?")
                            .setMessage(dialogMessage)
                            .setPositiveButton("Yes") { _, _ ->
                                GameManager.playerData.totalCredits -= partialRefuelCost
                                // Adds only the units bought, leaving part of the deficit
                                // unfilled.
                                GameManager.playerShip.fuelRemaining += affordableUnits
                                val resultMessage = "Refueled $affordableUnits units for $partialRefuelCost credits.\nUpdated Balance: ${GameManager.playerData.totalCredits} credits."
                                AlertDialog.Builder(this).setTitle("Partial Refuel Complete").setMessage(resultMessage).setPositiveButton("OK", null).show()
                            }
                            .setNegativeButton("No", null)
                            .show()
                    } else if (GameManager.playerData.totalCredits <= 0) {
                        val finalFuelCost = (fullRefuelCost * 2)
                        GameManager.playerData.totalCredits -= finalFuelCost
                        GameManager.playerShip.fuelRemaining = GameManager.playerShip.totalFuel
                        val message = "Well, notice you got no credits for fuel there mate, but I've been ordered to keep you flying, don't know by who. Costs double, but at least you have a chance now.\n\n" +
                                "You have been charged $finalFuelCost credits.\nUpdated Balance: ${GameManager.playerData.totalCredits} credits."
                        AlertDialog.Builder(this).setTitle("Mysterious Benefactor").setMessage(message).setPositiveButton("OK", null).setCancelable(false).show()
                    } else {
                        AlertDialog.Builder(this).setTitle("Refuel Failed").setMessage("You do not have enough credits to purchase any fuel.").setPositiveButton("OK", null).show()
                    }
                }
            } else {
                AlertDialog.Builder(this).setTitle("Fuel Tank Full").setMessage("Your fuel tank is already full.").setPositiveButton("OK", null).show()
            }
        }

        repairShipButton.setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            val hullDeficit = GameManager.playerShip.maxHullStrength - GameManager.playerShip.currentHullStrength
            if (hullDeficit > 0) {
                // Repairs are all or nothing: 8 missing points at 17.5 cost 140, and with fewer
                // credits nothing is repaired.
                val totalRepairCost = (hullDeficit * repairCost).toInt()
                if (GameManager.playerData.totalCredits >= totalRepairCost) {
                    GameManager.playerData.totalCredits -= totalRepairCost
                    GameManager.playerShip.currentHullStrength = GameManager.playerShip.maxHullStrength
                    val message = "Repaired $hullDeficit hull points for $totalRepairCost credits.\nUpdated Balance: ${GameManager.playerData.totalCredits} credits."
                    AlertDialog.Builder(this).setTitle("Repair Complete").setMessage(message).setPositiveButton("OK", null).show()
                } else {
                    AlertDialog.Builder(this).setTitle("Repair Failed").setMessage("Not enough credits to repair.").setPositiveButton("OK", null).show()
                }
            } else {
                AlertDialog.Builder(this).setTitle("No Damage").setMessage("Hull is already at maximum strength.").setPositiveButton("OK", null).show()
            }
        }

        viewUpgradesButton.setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            val intent = Intent(this, UpgradesActivity::class.java)
            // The upgrades screen receives the type and level as extras.
            intent.putExtra("FACILITY_TYPE", facilityType)
            intent.putExtra("FACILITY_LEVEL", facilityLevel)
            startActivity(intent)
        }

        beginNewRunButton.setOnClickListener {
            SoundManager.playSound(Sound.UI_CLICK)
            GameManager.startNewRun()
            val intent = Intent(this, MiningActivity::class.java)
            // CLEAR_TOP removes activities above an existing MiningActivity in the task, and
            // finish closes this visit, so it is not returned to.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // The ambience plays only while this screen is in the foreground, paired with the stop in
        // onPause.
        SoundManager.playLoopingSound(Sound.FACILITY_AMBIENCE)
    }

    override fun onPause() {
        super.onPause()
        SoundManager.stopLoopingSound(Sound.FACILITY_AMBIENCE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The invitation callback holds this activity; the next visit sets its own.
        GameManager.onShowInvitation = null
    }

    /**
     * Runs after any contraband choice: events and the donation offer come first, then the labels,
     * the background and the invitation hook.
     */
    private fun continueToFacility() {
        runFacilityEvents()
        handleDonationEvent()
        val facilityNameLabel = findViewById<TextView>(R.id.facilityNameLabel)
        facilityNameLabel.text = "Welcome to $facilityType Level $facilityLevel"
        val marketRateLabel = findViewById<TextView>(R.id.marketRateLabel)
        // Shows the fee as a negative percentage, e.g. 0.40 as "-40%", next to the repair cost per
        // point.
        marketRateLabel.text = "Market Rate: -${(marketRate * 100).toInt()}% | Repairs: ${repairCost}Cr"
        val facilityLayout = findViewById<LinearLayout>(R.id.facilityLayout)
        // For example Outpost level 2 gives "outpost_level2"; getIdentifier returns 0 when no such
        // drawable exists, and the layout then keeps its current background.
        val backgroundName = "${facilityType.lowercase()}_level$facilityLevel"
        val resourceId = resources.getIdentifier(backgroundName, "drawable", packageName)
        if (resourceId != 0) {
            facilityLayout.setBackgroundResource(resourceId)
        }
        // Registered before the reputation check, so a callback made during the check has a dialog
        // to show; onDestroy clears it.
        GameManager.onShowInvitation = { groupName, groupType, isPrimary ->
            showInvitationDialog(groupName, groupType, isPrimary)
        }
        GameManager.checkForReputationInvites()
    }

    private fun logEvent(event: String) { GameManager.logEvent(event) }

    /**
     * A primary group with subclasses takes three more dialogs (welcome, list, confirm) before
     * joining, and Cancel at the confirm step leaves the player unjoined. A primary group without
     * subclasses is joined at once with no message, while other groups are joined and get a
     * welcome. Declining does nothing.
     */
    private fun showInvitationDialog(groupName: String, groupType: String, isPrimary: Boolean) {
        val details = GameManager.getInvitationDetails(groupName)
        val initialMessage = "The $groupName has noticed your service and invites you to join them. $details"
        AlertDialog.Builder(this).setTitle("$groupType Invitation").setMessage(initialMessage).setPositiveButton("Yes") { _, _ ->
            if (isPrimary) {
                val subclasses = GameData.factionSubclasses[groupName]
                if (subclasses != null) {
                    val subclassNames = subclasses.map { it.name }.toTypedArray()
                    val welcomeMessage = "Welcome to the $groupName! Your current rank is Trainee Pilot. Prove yourself and you will advance soon enough. What would you like to specialize in, Trainee?"
                    // A dialog with a message shows no list, so the welcome comes first and the
                    // choice of subclass after it.
                    AlertDialog.Builder(this).setTitle("Choose Your Specialization").setMessage(welcomeMessage).setPositiveButton("Choose") { _, _ ->
                        AlertDialog.Builder(this).setTitle("Choose Your Specialization").setItems(subclassNames) { _, which ->
                            val chosenSubclass = subclasses[which]
                            val confirmationMessage = "You have chosen to be a ${chosenSubclass.name}.\n\n${chosenSubclass.description}\n\nThis choice is permanent. Confirm your allegiance?"
                            AlertDialog.Builder(this).setTitle("Confirm Specialization").setMessage(confirmationMessage).setPositiveButton("Confirm") { _, _ ->
                                GameManager.joinFactionOrGuild(groupName, groupType, isPrimary, chosenSubclass.name)
                            }.setNegativeButton("Cancel", null).show()
                        }.setCancelable(false).show()
                    }.setCancelable(false).show()
                } else {
                    GameManager.joinFactionOrGuild(groupName, groupType, isPrimary)
                }
            } else {
                GameManager.joinFactionOrGuild(groupName, groupType, isPrimary)
                AlertDialog.Builder(this).setTitle("Welcome!").setMessage("You are now a member of the $groupName.").setPositiveButton("OK", null).show()
            }
        }.setNegativeButton("No", null).setCancelable(false).show()
    }

    /**
     * Trades the first interaction whose party matches and whose item the ship holds, taking the
     * whole stack of that item.
     */
    private fun handleInteraction(party: String) {
        // Picking Sylvan while the kiosk roll succeeded runs the kiosk instead of any item trade.
        if (party == "Sylvan" && isSylvanEventAvailable) {
            handleSylvanKioskEvent()
            return
        }
        // Returns silently when the party wants nothing the ship holds, as for an entry shown
        // without the marker.
        val interaction = GameData.itemInteractions.find { it.interestedParty == party && GameManager.playerShip.discoveries.containsKey(it.item) } ?: return
        val itemToRemove = interaction.item
        val quantity = GameManager.playerShip.discoveries.getOrDefault(itemToRemove, 0)
        if (quantity == 0) return
        // Potted plants are handled only by checkPottedPlantEvent, so a matching interaction here
        // does nothing.
        if (itemToRemove == "Potted Plant") return
        val creditValue = interaction.creditValue
        val effect = interaction.effect
        val dialogMessageBuilder = StringBuilder(interaction.message)
        dialogMessageBuilder.append("\n")
        if (creditValue > 0) {
            // Paid per item, e.g. 3 items at 150 each credit 450.
            val totalValue = creditValue * quantity
            GameManager.playerData.totalCredits += totalValue
            dialogMessageBuilder.append("\nYour balance has been credited by $totalValue Cr.")
        }
        GameManager.playerShip.discoveries.remove(itemToRemove)
        dialogMessageBuilder.append("\n($quantity $itemToRemove removed from inventory.)")
        // The effect text is matched by substring, testing Fuel, then Cargo, then Hull, so at most
        // one upgrade is granted.
        if (effect.isNotEmpty()) {
            var appliedEffectName: String? = null
            if (effect.contains("Fuel")) {
                val currentLevel = GameManager.playerShip.purchasedUpgrades.getOrDefault("+10 Unit fuel tank", 0)
                GameManager.playerShip.purchasedUpgrades["+10 Unit fuel tank"] = currentLevel + 1
                appliedEffectName = "+10 Unit fuel tank"
            } else if (effect.contains("Cargo")) {
                val currentLevel = GameManager.playerShip.purchasedUpgrades.getOrDefault("+10T cargo hold expansion", 0)
                GameManager.playerShip.purchasedUpgrades["+10T cargo hold expansion"] = currentLevel + 1
                appliedEffectName = "+10T cargo hold expansion"
            } else if (effect.contains("Hull")) {
                val currentLevel = GameManager.playerShip.purchasedUpgrades.getOrDefault("Hull Expansion, 25 points", 0)
                // Hull gains four levels at once, the same grant the replicator reward gives.
                GameManager.playerShip.purchasedUpgrades["Hull Expansion, 25 points"] = currentLevel + 4
                appliedEffectName = "Hull Expansion, 25 points"
            }
            if (appliedEffectName != null) {
                dialogMessageBuilder.append("\n($appliedEffectName installed.)")
                // Recomputes ship stats from the upgrade levels just changed.
                GameManager.applyAllUpgradeEffects()
            }
        }
        // Black market trades raise reputation with Smugglers (SM).
        val reputationPartyName = if (party == "Black Market Present") "Smugglers (SM)" else party
        // Factions are matched by prefix and checked first, then guilds and species by exact name;
        // a party found in none of them gains no reputation.
        if (GameData.factions.any { it.startsWith(reputationPartyName) }) {
            val current = GameManager.playerData.factionReputation.getOrDefault(reputationPartyName, 0)
            GameManager.playerData.factionReputation[reputationPartyName] = current + 1
            dialogMessageBuilder.append("\n(Reputation with $reputationPartyName increased by 1.)")
        } else if (GameData.guilds.contains(reputationPartyName)) {
            val current = GameManager.playerData.guildReputation.getOrDefault(reputationPartyName, 0)
            GameManager.playerData.guildReputation[reputationPartyName] = current + 1
            dialogMessageBuilder.append("\n(Reputation with $reputationPartyName increased by 1.)")
        } else if (GameData.species.contains(reputationPartyName)) {
            val current = GameManager.playerData.speciesReputation.getOrDefault(reputationPartyName, 0)
            GameManager.playerData.speciesReputation[reputationPartyName] = current + 1
            dialogMessageBuilder.append("\n(Reputation with $reputationPartyName increased by 1.)")
        }
        // After contraband is sold, the label loses its marker and stops responding to clicks.
        if (party == "Black Market Present") {
            val blackMarketLabel = findViewById<TextView>(R.id.blackMarketLabel)
            blackMarketLabel.text = "Black Market Present"
            blackMarketLabel.isClickable = false
        }
        AlertDialog.Builder(this).setTitle(interaction.interestedParty).setMessage(dialogMessageBuilder.toString()).setPositiveButton("OK", null).show()
    }

    /**
     * At most one of three events runs: a black market with contraband comes first, then a Navy
     * seizure, then the potted plant return.
     */
    private fun runFacilityEvents() {
        val playerDiscoveries = GameManager.playerShip.discoveries
        val contrabandCount = playerDiscoveries.getOrDefault("Black Market Goods", 0)
        // With a black market present, contraband is sold through the label rather than seized,
        // even when the Navy is present.
        if (isBlackMarketPresent && contrabandCount > 0) {
            val blackMarketLabel = findViewById<TextView>(R.id.blackMarketLabel)
            blackMarketLabel.text = "Black Market Present (*)"
            blackMarketLabel.isClickable = true
            blackMarketLabel.setOnClickListener { handleInteraction("Black Market Present") }
            return
        }
        if (contrabandCount > 0 && presentFactions.contains("Imperial Navy (IN)")) {
            // The fine is 2500 per unit, e.g. 3 units cost 7500, and it can drive the balance
            // negative.
            val penalty = 2500 * contrabandCount
            val message = "We have scanned and detected illegal substances in your cargo hold. These have been confiscated and you have been fined $penalty credits."
            val currentRep = GameManager.playerData.factionReputation.getOrDefault("Imperial Navy (IN)", 0)
            GameManager.playerData.factionReputation["Imperial Navy (IN)"] = currentRep - 1
            val finalMessage = "$message\n\n(Your reputation with the Imperial Navy has decreased by 1.)"
            GameManager.playerData.totalCredits -= penalty
            GameManager.playerShip.discoveries.remove("Black Market Goods")
            AlertDialog.Builder(this).setTitle("Contraband Seized!").setMessage(finalMessage).setPositiveButton("OK", null).setCancelable(false).show()
            return
        }
        checkPottedPlantEvent()
    }

    private fun checkPottedPlantEvent() {
        if (GameManager.playerShip.discoveries.containsKey("Potted Plant") && presentSpecies.contains("Human")) {
            val plantsToReturn = GameManager.playerShip.discoveries.getOrDefault("Potted Plant", 0)
            if (plantsToReturn == 0) return
            var finalMessage = ""
            // Each plant counts toward the running total, and only the first nine returned overall
            // add 2.5 to the finding bonus. For example, with 7 already returned, 4 more add 5.0
            // (for the 8th and 9th), reach 10 on the third and unlock the scanner, and leave the
            // count at 11.
            repeat(plantsToReturn) {
                if (GameManager.playerData.pottedPlantsReturned < 9) {
                    GameManager.playerData.facilityFindingBonus += 2.5f
                }
                GameManager.playerData.pottedPlantsReturned++
                if (GameManager.playerData.pottedPlantsReturned == 10 && !GameManager.playerData.hasExileScannerUpgrade) {
                    GameManager.playerData.hasExileScannerUpgrade = true
                    finalMessage = "Wow, that's all of them! For all your help, I've upgraded your facility scanner software. Your chances of finding a facility are now permanently boosted! Thank you, Captain."
                }
            }
            // The default thanks is used unless the tenth plant was just returned.
            if (finalMessage.isEmpty()) {
                finalMessage = "Thank you so much for returning those $plantsToReturn plants to me!"
            }
            GameManager.playerShip.discoveries.remove("Potted Plant")
            AlertDialog.Builder(this).setTitle("An Exile in Distress").setMessage(finalMessage).setPositiveButton("OK", null).show()
        }
    }

    private fun handleSylvanKioskEvent() {
        // Sayings are shown in order, one per kiosk visit, using the stored index, which the end
        // of this method advances and wraps.
        val wisdom = GameData.sylvanSayings[GameManager.playerData.sylvanWisdomIndex]
        // A "DONATE" entry turns the visit into a donation instead of a saying.
        if (wisdom == "DONATE") {
            // The donation takes 10% of current credits, truncated. For example, 1234 credits
            // gives a donation of 123, and a debt gives none. The dialog is shown before the
            // balance changes.
            val donationAmount = (GameManager.playerData.totalCredits.coerceAtLeast(0) * 0.10).toInt()
            val message = "The Worldtree accepts your donation. (-$donationAmount credits, +1 Sylvan Rep)"
            AlertDialog.Builder(this)
                .setTitle("Sylvan Kiosk")
                .setMessage("You step into the Sylvan Kiosk...\n\n\"$message\"\n\n...You leave, feeling refreshed...")
                .setPositiveButton("OK", null)
                .show()
            GameManager.playerData.totalCredits -= donationAmount
            val currentRep = GameManager.playerData.speciesReputation.getOrDefault("Sylvan", 0)
            GameManager.playerData.speciesReputation["Sylvan"] = currentRep + 1
        } else {
            val message = "You step into the Sylvan Kiosk, and the always beautiful Sylvan says: \"Welcome again, traveler. I see we are both exploring the new frontiers.\"\n\n" +
                    "\"$wisdom\"\n\n" +
                    "\"Farewell, Traveler. Until next time.\"\n\n" +
                    "You leave, again feeling refreshed and buoyant, eager to continue your journey and discover what lies in wait for you out amongst the stars, musing upon the meaning of the words that have been spoken."
            AlertDialog.Builder(this)
                .setTitle("Sylvan Kiosk")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show()
        }
        // Wraps to 0 after the last saying, e.g. with 5 sayings an index of 4 goes back to 0.
        GameManager.playerData.sylvanWisdomIndex++
        if (GameManager.playerData.sylvanWisdomIndex >= GameData.sylvanSayings.size) {
            GameManager.playerData.sylvanWisdomIndex = 0
        }
    }

    private fun handleDecontaminationProtocols() {
        // The pending event comes from GameManager; a type not listed below returns early, shows
        // nothing and leaves the flag as it is.
        if (!GameManager.isDecontaminationRequired) return
        // Each case gives the thanks text, the reward text and a reward action that runs later.
        val (message, rewardMessage, rewardAction) = when (GameManager.decontaminationEventType) {
            "Invasive biological agent" -> Triple(
                "Hazard team dispatched for containment protocol Alpha. Thank you for your vigilance.",
                "You have received 50000 credits from the ASC.",
                { GameManager.playerData.totalCredits += 50000 }
            )
            "Dormant Von-Neuman replicators!" -> Triple(
                "1101010...sorry I got excited...We will eliminate and assimilate.",
                "The Mechanoids install a 100 point Hull Expansion module on your ship in gratitude!",
                {
                    val currentLevel = GameManager.playerShip.purchasedUpgrades.getOrDefault("Hull Expansion, 25 points", 0)
                    GameManager.playerShip.purchasedUpgrades["Hull Expansion, 25 points"] = currentLevel + 4
                    GameManager.applyAllUpgradeEffects()
                }
            )
            else -> return
        }
        // The reward is applied and the pending flags cleared only when the second dialog's OK is
        // tapped; leaving before that keeps the event pending for the next visit.
        AlertDialog.Builder(this).setTitle(if(GameManager.decontaminationEventType == "Dormant Von-Neuman replicators!") "Assimilation Complete" else "Decontamination Complete").setMessage(message).setPositiveButton("OK") { _, _ ->
            AlertDialog.Builder(this).setTitle("Reward").setMessage(rewardMessage).setPositiveButton("OK") { _, _ ->
                rewardAction()
                GameManager.isDecontaminationRequired = false
                GameManager.decontaminationEventType = null
            }.setCancelable(false).show()
        }.setCancelable(false).show()
    }

    private fun generatePresence() {
        presentSpecies.clear()
        presentFactions.clear()
        presentGuilds.clear()
        // Starbase levels follow the three outpost levels in the presence table
        val presenceLevel = if (facilityType == "Starbase") facilityLevel + 3 else facilityLevel
        val allPresence = GameData.facilityPresence
        // A presence level missing from the table falls back to the table's first entry.
        val presence = allPresence[presenceLevel] ?: allPresence.values.first()
        presentSpecies.add("Sylvan")
        if (presence.species > 0) {
            // presence.species counts Sylvan, so a count of 3 yields Sylvan plus two others drawn
            // at random.
            val otherSpecies = GameData.species.filter { it != "Sylvan" }.shuffled().take(presence.species - 1)
            presentSpecies.addAll(otherSpecies)
        }
        val shuffledFactions = GameData.factions.shuffled()
        // take returns the whole shuffled list when the count exceeds its size.
        presentFactions.addAll(shuffledFactions.take(presence.factions))
        val shuffledGuilds = GameData.guilds.shuffled()
        presentGuilds.addAll(shuffledGuilds.take(presence.guilds))

        val blackMarketLabel = findViewById<TextView>(R.id.blackMarketLabel)
        // Lower presence levels carry higher chances: 60% at Outpost 1 down to 10% at Starbase 3.
        val blackMarketChance = when (presenceLevel) {
            1 -> 60
            2 -> 50
            3 -> 40
            4 -> 20
            5 -> 15
            6 -> 10
            else -> 0
        }
        // nextInt(100) returns 0 to 99, so a chance of 60 passes on 60 of the 100 values.
        isBlackMarketPresent = Random.nextInt(100) < blackMarketChance
        if (isBlackMarketPresent) {
            blackMarketLabel.text = "Black Market Present"
        } else {
            blackMarketLabel.text = "No Black Market Present"
        }

        // Cargo whose resource name starts with the tank name brings Archaeologists to the
        // station.
        val hasTankCargo = GameManager.playerShip.cargoHold.any { (resource, _) ->
            resource.name.startsWith("T-72M Tank")
        }

        if (hasTankCargo && !presentGuilds.contains("Archaeologists")) {
            // When the guild slots are full, a random guild is dropped to make room; with zero
            // slots, Archaeologists are never added.
            if (presentGuilds.isNotEmpty() && presentGuilds.size >= presence.guilds) {
                presentGuilds.removeAt(Random.nextInt(presentGuilds.size))
            }
            if (presentGuilds.size < presence.guilds) {
                presentGuilds.add("Archaeologists")
            }
        }
    }

    /**
     * Uses GameManager's forced facility when both parts are set, then clears them, so the next
     * visit rolls normally.
     */
    private fun generateFacility() {
        val forcedType = GameManager.forcedFacilityType
        val forcedLevel = GameManager.forcedFacilityLevel
        if (forcedType != null && forcedLevel != null) {
            facilityType = forcedType
            facilityLevel = forcedLevel
            GameManager.forcedFacilityType = null
            GameManager.forcedFacilityLevel = null
        } else {
            // The roll is 0 to 100 plus bonuses, so bonuses push toward larger facilities: a raw
            // 40 with a bonus of 10 gives 50, which is Outpost 2, and any total of 95 or more
            // gives Starbase 3.
            var roll = Random.nextDouble() * 100
            roll += GameManager.playerData.facilityFindingBonus
            roll += GameManager.getTransponderBonus()
            if (roll < 45) {
                facilityType = "Outpost"
                facilityLevel = 1
            } else if (roll < 60) {
                facilityType = "Outpost"
                facilityLevel = 2
            } else if (roll < 75) {
                facilityType = "Outpost"
                facilityLevel = 3
            } else if (roll < 85) {
                facilityType = "Starbase"
                facilityLevel = 1
            } else if (roll < 95) {
                facilityType = "Starbase"
                facilityLevel = 2
            } else {
                facilityType = "Starbase"
                facilityLevel = 3
            }
        }
        // A forced level outside 1 to 3 matches no case and keeps the field defaults.
        if (facilityType == "Outpost") {
            when (facilityLevel) {
                1 -> { marketRate = 0.50; refuelCost = 5.0; repairCost = 22.5 }
                2 -> { marketRate = 0.40; refuelCost = 4.0; repairCost = 20.0 }
                3 -> { marketRate = 0.30; refuelCost = 3.0; repairCost = 17.5 }
            }
        } else if (facilityType == "Starbase") {
            when (facilityLevel) {
                1 -> { marketRate = 0.20; refuelCost = 2.0; repairCost = 15.0 }
                2 -> { marketRate = 0.10; refuelCost = 1.0; repairCost = 12.5 }
                3 -> { marketRate = 0.00; refuelCost = 0.5; repairCost = 10.0 }
            }
        }
    }

    /**
     * Triggers on a 10% chance, and only when a primary faction is present; the first such faction
     * in presentFactions makes the offer.
     */
    private fun handleDonationEvent() {
        if (Random.nextInt(100) >= 10) return
        val primaryFactionPresent = presentFactions.firstOrNull { it in GameData.primaryFactions } ?: return
        val message = "Good evening, Captain ${GameManager.playerData.pilotName}. I represent the $primaryFactionPresent and we have urgent need of those resources in your cargo hold. How about donating them to the cause and increasing your standing with us? Never know, you might want to sign on in the future!"
        AlertDialog.Builder(this)
            .setTitle("A Proposition")
            .setMessage(message)
            .setPositiveButton("Donate Cargo") { _, _ ->
                val currentRep = GameManager.playerData.factionReputation.getOrDefault(primaryFactionPresent, 0)
                GameManager.playerData.factionReputation[primaryFactionPresent] = currentRep + 1
                // The donation gives up the entire hold for one reputation point.
                GameManager.playerShip.cargoHold.clear()
                logEvent("Donated cargo to $primaryFactionPresent. Reputation increased.")
            }
            .setNegativeButton("Decline", null)
            .setCancelable(false)
            .show()
    }
}
