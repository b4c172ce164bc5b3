/*
 * Drives SurvivalActivity one waited hour at a time with its random draws fixed in advance, so
 * death and rescue happen on demand, and follows each ending to the activity it opens. pinRandom
 * makes each hour's outcome certain by writing the current thread's ThreadLocalRandom seed, which
 * kotlin.random.Random reads here, to the first value that makes the given checks pass.
 * waitOneHour pins the seed, clicks, and idles the main looper so the dialog posted by the click
 * exists before the test reads it. Each test starts from freshGame and then edits the shared
 * GameManager state.
 */
package com.example.asteroidminer

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import sun.misc.Unsafe
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.Random

/**
 * kotlin.random.Random draws here from this thread's ThreadLocalRandom. Sets that thread's seed so
 * that the next draws pass the given checks, each made with the same call as the game's code.
 */
fun pinRandom(vararg draws: () -> Boolean) {
    // Thread.threadLocalRandomSeed is a private field, so the seed is written straight into the
    // thread object through Unsafe at that field's offset.
    val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
    val seedAt = unsafe.objectFieldOffset(Thread::class.java.getDeclaredField("threadLocalRandomSeed"))
    val pin = { seed: Long -> unsafe.putLong(Thread.currentThread(), seedAt, seed) }
    // Sets up this thread's ThreadLocalRandom before pinning, so that its first use later does not
    // write a fresh seed over the pinned one.
    ThreadLocalRandom.current()
    // Tries seeds 0, 1, 2 and so on, pinning again before each try because the checks use up
    // draws, and keeps going until one seed passes every check in order.
    val seed = generateSequence(0L) { it + 1 }.first { pin(it); draws.all { draw -> draw() } }
    pin(seed)
    // Replays the found seed once to prove the draws come out the same, then pins it again so the
    // game's code sees exactly those draws.
    check(draws.all { it() }) { "kotlin.random.Random does not draw from ThreadLocalRandom" }
    pin(seed)
}

/** The activity went to [target] and closed itself. */
fun assertWentTo(activity: Activity, target: Class<*>) {
    // nextStartedActivity removes the Intent from the queue, so any code that still needs that
    // Intent must peek at it first.
    assertEquals(target.name, shadowOf(activity).nextStartedActivity.component?.className)
    assertTrue(activity.isFinishing)
}

@RunWith(RobolectricTestRunner::class)
class SurvivalActivityTest {

    private fun waitOneHour(activity: SurvivalActivity, draw: () -> Boolean) {
        pinRandom(draw)
        activity.findViewById<Button>(R.id.waitHourButton).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun rescue(draw: () -> Boolean): SurvivalActivity {
        val activity = Robolectric.buildActivity(SurvivalActivity::class.java).setup().get()
        waitOneHour(activity, draw)
        assertEquals("Rescued!", latestDialog().titleText)
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        return activity
    }

    @Test
    fun waitingOutTheAirEndsInDeathAndMainActivityAsksForANewPilot() {
        freshGame()
        val activity = Robolectric.buildActivity(SurvivalActivity::class.java).setup().get()
        val hours = activity.findViewById<TextView>(R.id.hoursRemainingTextView)
        assertEquals("Air Remaining: 24 Hours", hours.text.toString())
        // Without beacons only a draw of 0 in 100 rescues.
        repeat(23) { waitOneHour(activity, { Random.nextInt(100) == 1 }) }
        assertEquals("Air Remaining: 1 Hours", hours.text.toString())
        waitOneHour(activity, { Random.nextInt(100) == 1 })

        val death = latestDialog()
        assertEquals("The End", death.titleText)
        assertFalse(activity.findViewById<Button>(R.id.waitHourButton).isEnabled)
        death.press(AlertDialog.BUTTON_POSITIVE)
        // Peeked rather than taken, because assertWentTo below consumes the same Intent.
        val main = shadowOf(activity).peekNextStartedActivity()
        assertWentTo(activity, MainActivity::class.java)

        // MainActivity loads the saved new game and asks for a pilot name; the dead one is used.
        Robolectric.buildActivity(MainActivity::class.java, main).setup()
        assertEquals("Enter Your Pilot Name", latestDialog().titleText)
        // The new game has an empty pilot name and a fresh ship, while the dead pilot's name stays
        // in usedPilotNames and is recorded as the deceased captain.
        assertTrue(GameManager.isFirstLaunch)
        assertEquals("", GameManager.playerData.pilotName)
        assertEquals(setOf("Tester"), GameManager.usedPilotNames)
        assertEquals("Tester", GameManager.deceasedCaptainName)
        assertEquals("Testship", GameManager.deceasedShipName)
        assertEquals(mapOf("Mining Laser" to 1), GameManager.playerShip.installedGuns)
    }

    @Test
    fun rescueWithInsuranceKeepsTheUpgradesAndWithoutItCostsALoaner() {
        freshGame()
        val upgrades = GameManager.playerShip.purchasedUpgrades
        upgrades["Hull Expansion, 50 points"] = 1
        (1..3).forEach { upgrades["Emergency Suit Distress Beacon MK$it"] = 1 }
        upgrades["Ship Destruction Insurance"] = 1
        GameManager.playerShip.currentHullStrength = 0
        // Each of the three beacons adds a point to the 1 in 100 chance.
        var activity = rescue { Random.nextInt(100) == 3 }
        val claim = latestDialog()
        assertEquals("Insurance Claim Successful", claim.titleText)
        assertEquals(1, GameManager.playerData.insuranceClaims)
        assertEquals(setOf("Hull Expansion, 50 points") + (1..3).map { "Emergency Suit Distress Beacon MK$it" },
            GameManager.playerShip.purchasedUpgrades.keys)
        // This is 2500 plus the 50 from the kept hull expansion; in the loaner case below the
        // expansion is gone and the hull is 2500.
        assertEquals(2550, GameManager.playerShip.currentHullStrength)
        assertEquals(2550, GameManager.playerShip.maxHullStrength)
        claim.press(AlertDialog.BUTTON_POSITIVE)
        assertWentTo(activity, FacilityActivity::class.java)

        freshGame()
        GameManager.playerShip.purchasedUpgrades["Hull Expansion, 50 points"] = 1
        GameManager.playerData.totalCredits = 100000
        activity = rescue { Random.nextInt(100) == 0 }
        val loaner = latestDialog()
        assertEquals("Loaner Ship Provided", loaner.titleText)
        assertTrue(loaner.messageText.endsWith("Captain Tester."))
        // The 100000 credits drop by 500000 to -400000, so the balance ends up negative.
        assertEquals(-400000, GameManager.playerData.totalCredits)
        assertEquals(0, GameManager.playerData.insuranceClaims)
        assertTrue(GameManager.playerShip.purchasedUpgrades.isEmpty())
        assertEquals(2500, GameManager.playerShip.currentHullStrength)
        loaner.press(AlertDialog.BUTTON_POSITIVE)
        assertWentTo(activity, FacilityActivity::class.java)
    }
}
