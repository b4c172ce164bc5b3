/*
 * Drives FacilityActivity under Robolectric through docked visits. Each test resets the game, sets
 * GameManager's forced facility type and level, builds the screen, then clicks its buttons and
 * reads the dialogs and the GameManager state they change. Factions and species are rolled at
 * random on each visit, so tests push a party into the activity's private lists by reflection. The
 * private runFacilityEvents is also invoked by reflection, after setting whether a black market is
 * present. Each click is followed by idling the main looper, so posted work and dialogs exist
 * before assertions read them.
 */
package com.example.asteroidminer

import android.app.Activity
import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class FacilityVisitTest {
    private val navy = "Imperial Navy (IN)"
    private val sc = "Scouting Confederation (SC)"

    /**
     * The forced type and level must be set before the activity is built, because setup() runs
     * creation at once. The starbase test checks the forced type is null afterwards, so each
     * forced value serves one visit.
     */
    private fun visit(type: String, level: Int): FacilityActivity {
        GameManager.forcedFacilityType = type
        GameManager.forcedFacilityLevel = level
        return Robolectric.buildActivity(FacilityActivity::class.java).setup().get()
    }

    /**
     * Returns the most recent dialog, so it can be an earlier one when the click shows none.
     */
    private fun FacilityActivity.click(id: Int): AlertDialog {
        findViewById<Button>(id).performClick()
        ShadowLooper.idleMainLooper()
        return latestDialog()
    }

    private fun FacilityActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reaches a private field of FacilityActivity by name, so renaming that field breaks these
     * tests at run time, not at compile time.
     */
    private fun FacilityActivity.field(name: String) =
        FacilityActivity::class.java.getDeclaredField(name).apply { isAccessible = true }

    /** Presence is rolled at random on each visit: this makes sure the party is there. */
    @Suppress("UNCHECKED_CAST")
    private fun FacilityActivity.bringIn(list: String, party: String) {
        (field(list).get(this) as MutableList<String>).apply { if (party !in this) add(party) }
    }

    /**
     * The flag is written before the call so the events see the chosen black market state. The
     * looper is idled afterwards because the outcome appears as dialogs.
     */
    private fun FacilityActivity.runFacilityEvents(blackMarket: Boolean) {
        field("isBlackMarketPresent").setBoolean(this, blackMarket)
        FacilityActivity::class.java.getDeclaredMethod("runFacilityEvents").apply { isAccessible = true }.invoke(this)
        ShadowLooper.idleMainLooper()
    }

    private fun AlertDialog.pick(item: String) {
        val list = listView
        // Rows are matched by their displayed text, so labels carrying the " (*)" marker must be
        // given with it. first throws when no row matches.
        list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == item }, 0)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun forcedStarbaseShowsItsRatesSellsCargoAndRepairs() {
        freshGame()
        // Ten tons of one common asteroid resource, to be sold at the level 2 starbase.
        GameManager.playerShip.cargoHold[GameData.asteroidCommon[0]] = 10
        GameManager.playerShip.currentHullStrength = 2492
        val facility = visit("Starbase", 2)

        assertEquals("Welcome to Starbase Level 2", facility.text(R.id.facilityNameLabel))
        // Repairs cost 12.5 credits per hull point here, so the later repair of 8 points (2492 to
        // 2500) costs 8 × 12.5 = 100.
        assertEquals("Market Rate: -10% | Repairs: 12.5Cr", facility.text(R.id.marketRateLabel))
        assertEquals(R.drawable.starbase_level2, shadowOf(facility.findViewById<LinearLayout>(R.id.facilityLayout).background).createdFromResId)
        assertNull(GameManager.forcedFacilityType)
        assertTrue(GameManager.isDocked)

        val sale = facility.click(R.id.sellResourcesButton)
        assertEquals("Transaction Complete", sale.titleText)
        // 1000 starting credits plus the 4500 left after the 500 fee gives 5500.
        assertEquals("Sold 10 tons of resources for 4500 credits (after a 500 credit facility fee).\nUpdated Balance: 5500 credits.", sale.messageText)
        assertTrue(GameManager.playerShip.cargoHold.isEmpty())
        assertEquals("There are no resources to sell.", facility.click(R.id.sellResourcesButton).messageText)

        assertEquals("Repaired 8 hull points for 100 credits.\nUpdated Balance: 5400 credits.", facility.click(R.id.repairShipButton).messageText)
        assertEquals(2500, GameManager.playerShip.currentHullStrength)
        assertEquals("Hull is already at maximum strength.", facility.click(R.id.repairShipButton).messageText)
        GameManager.playerShip.currentHullStrength = 1500
        // The 1000 missing points would cost 12500 against 5400 credits. Hull and balance stay
        // unchanged, so an unaffordable repair does nothing rather than repair in part.
        assertEquals("Repair Failed", facility.click(R.id.repairShipButton).titleText)
        assertEquals(1500, GameManager.playerShip.currentHullStrength)
        assertEquals(5400, GameManager.playerData.totalCredits)
    }

    @Test
    fun refuelFillsTheTankOrWhatCreditsAllow() {
        freshGame()
        val ship = GameManager.playerShip
        val data = GameManager.playerData
        ship.fuelRemaining = 150
        val facility = visit("Outpost", 1)

        // Outpost level 1 charges 5 credits a unit: filling 150 to 200 is 50 units for 250.
        assertEquals("Refueled 50 units for 250 credits.\nUpdated Balance: 750 credits.", facility.click(R.id.refuelShipButton).messageText)
        assertEquals(200, ship.fuelRemaining)
        assertEquals("Fuel Tank Full", facility.click(R.id.refuelShipButton).titleText)

        ship.fuelRemaining = 100
        data.totalCredits = 12
        val partial = facility.click(R.id.refuelShipButton)
        // 12 credits buy 12 / 5 = 2 whole units for 10, leaving 2 credits.
        assertEquals("You can't afford a full tank, but you can get 2 units for 10 credits. Proceed?", partial.messageText)
        partial.press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(102, ship.fuelRemaining)
        assertEquals(2, data.totalCredits)
        // With 2 credits not even one unit at 5 is affordable.
        assertEquals("Refuel Failed", facility.click(R.id.refuelShipButton).titleText)

        data.totalCredits = 0
        // At zero credits the tank is filled anyway and the balance goes negative, to -980.
        assertEquals("Mysterious Benefactor", facility.click(R.id.refuelShipButton).titleText)
        assertEquals(-980, data.totalCredits)
        assertEquals(200, ship.fuelRemaining)
    }

    @Test
    fun navySeizesContrabandUnlessABlackMarketBuysIt() {
        freshGame()
        val facility = visit("Outpost", 1)
        facility.bringIn("presentFactions", navy)
        GameManager.playerShip.discoveries["Black Market Goods"] = 3
        // The Navy is present and there is no black market, so the three contraband units are
        // seized.
        facility.runFacilityEvents(blackMarket = false)

        val seizure = latestDialog()
        assertEquals("Contraband Seized!", seizure.titleText)
        assertTrue(seizure.messageText.contains("fined 7500 credits"))
        // 1000 less the 7500 fine.
        assertEquals(-6500, GameManager.playerData.totalCredits)
        assertEquals(-1, GameManager.playerData.factionReputation[navy])
        assertFalse(GameManager.playerShip.discoveries.containsKey("Black Market Goods"))

        GameManager.playerShip.discoveries["Black Market Goods"] = 2
        // With a black market present the label carries the (*) marker, and clicking it sells the
        // contraband.
        facility.runFacilityEvents(blackMarket = true)
        val label = facility.findViewById<TextView>(R.id.blackMarketLabel)
        assertEquals("Black Market Present (*)", label.text.toString())
        label.performClick()
        ShadowLooper.idleMainLooper()
        // Two units lift the balance from -6500 to 3500 and give one Smugglers reputation, while
        // the Navy's -1 stays.
        assertEquals(3500, GameManager.playerData.totalCredits)
        assertEquals(1, GameManager.playerData.factionReputation["Smugglers (SM)"])
        assertEquals(-1, GameManager.playerData.factionReputation[navy])
    }

    @Test
    fun itemsGoToTheirInterestedPartiesForCreditsOrUpgradesAndReputation() {
        freshGame()
        val ship = GameManager.playerShip
        ship.discoveries["Alien Pistol"] = 2
        ship.discoveries["Dormant Silicoid Larvae"] = 3
        val facility = visit("Outpost", 1)
        facility.bringIn("presentFactions", "Engineers Foundation (EF)")
        facility.bringIn("presentSpecies", "Silicoid")

        // The " (*)" suffix marks a party that wants an item the ship carries. Two Alien Pistols
        // bring 30000 credits (1000 to 31000) and one Engineers Foundation reputation.
        facility.click(R.id.factionGuildButton).pick("Engineers Foundation (EF) (*)")
        assertEquals(31000, GameManager.playerData.totalCredits)
        assertEquals(1, GameManager.playerData.factionReputation["Engineers Foundation (EF)"])
        assertFalse(ship.discoveries.containsKey("Alien Pistol"))

        // The Silicoid pays in cargo capacity rather than credits: the larvae leave the ship and
        // totalCargo reads 60.
        facility.click(R.id.speciesRepsButton).pick("Silicoid (*)")
        assertEquals("Silicoid", latestDialog().titleText)
        assertEquals(60, ship.totalCargo)
        assertEquals(1, GameManager.playerData.speciesReputation["Silicoid"])
        assertFalse(ship.discoveries.containsKey("Dormant Silicoid Larvae"))
    }

    @Test
    fun sylvanKioskDonationTakesATenthOfTheCreditsAndNothingFromADebt() {
        freshGame()
        val data = GameManager.playerData
        data.totalCredits = 1234
        data.sylvanWisdomIndex = 3 // "DONATE"
        val facility = visit("Outpost", 1)
        facility.bringIn("presentSpecies", "Sylvan")
        pinRandom({ Random.nextInt(100) < 50 }) // the kiosk is open
        facility.click(R.id.speciesRepsButton).pick("Sylvan (*)")
        // A tenth of 1234 by integer division is 123, leaving 1111.
        assertEquals(1111, data.totalCredits)
        assertEquals(1, data.speciesReputation["Sylvan"])

        // In debt the donation is zero, shown as "-0 credits", yet the reputation point is still
        // given.
        data.totalCredits = -500
        data.sylvanWisdomIndex = 5 // "DONATE"
        pinRandom({ Random.nextInt(100) < 50 })
        facility.click(R.id.speciesRepsButton).pick("Sylvan (*)")
        assertTrue(latestDialog().messageText.contains("(-0 credits, +1 Sylvan Rep)"))
        assertEquals(-500, data.totalCredits)
        assertEquals(2, data.speciesReputation["Sylvan"])
    }

    @Test
    fun invitationAtSixteenReputationJoinsWithAChosenSubclass() {
        freshGame()
        // 16 reputation with the Scouting Confederation brings an invitation as soon as the
        // facility opens.
        GameManager.playerData.factionReputation[sc] = 16
        visit("Outpost", 1)
        val invitation = latestDialog()
        assertEquals("Faction Invitation", invitation.titleText)
        // Accept, confirm, pick a specialization from a list, then confirm the choice. Each press
        // brings up the next dialog.
        invitation.press(AlertDialog.BUTTON_POSITIVE)
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        val choice = latestDialog()
        assertEquals("Choose Your Specialization", choice.titleText)
        assertTrue(choice.listView.isShown)
        choice.pick("Cartographer")
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)

        assertEquals("Member", GameManager.playerData.factionStatus[sc])
        assertEquals("Cartographer", GameManager.playerData.factionSubclass[sc])
        assertTrue(GameManager.playerData.hasJoinedPrimaryFaction)
        // Joining the faction also changes the ship class.
        assertEquals("Light Scout Cutter", GameManager.playerShip.shipClass)

        // Guild invitations use the same threshold of 16, shown on arrival at the next visit.
        GameManager.playerData.guildReputation["Travellers"] = 16
        visit("Outpost", 1)
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("You are now a member of the Travellers.", latestDialog().messageText)
        assertEquals("Member", GameManager.playerData.guildStatus["Travellers"])
    }

    @Test
    fun consoleSavesAndBeginNewRunLeavesForMining() {
        freshGame()
        val facility = visit("Outpost", 3)
        // A level 3 outpost has already set RESULT_OK by the end of setup.
        assertEquals(Activity.RESULT_OK, shadowOf(facility).resultCode)

        facility.findViewById<Button>(R.id.consoleButton).performClick()
        // Robolectric's nextStartedActivity removes the intent it returns, so the later check sees
        // only the intent from the new-run button.
        assertEquals(MainActivity::class.java.name, shadowOf(facility).nextStartedActivity.component!!.className)
        // The console button writes the docked state to the preferences before leaving.
        assertTrue(facility.getSharedPreferences("AsteroidMinerPrefs", Context.MODE_PRIVATE).getBoolean("isDocked", false))

        facility.findViewById<Button>(R.id.beginNewRunButton).performClick()
        assertTrue(GameManager.isRunInProgress)
        assertFalse(GameManager.isDocked)
        // Beginning a run undocks, marks the run in progress, opens MiningActivity and finishes
        // this screen.
        assertEquals(MiningActivity::class.java.name, shadowOf(facility).nextStartedActivity.component!!.className)
        assertTrue(facility.isFinishing)
    }
}
