/*
 * Drives MainActivity under Robolectric to check what a returning player sees and what the menu's
 * buttons start. Each test sets up the shared GameManager singleton and saves it to shared
 * preferences before building the activity, so the activity's launch reads that save. The first
 * test then overwrites the in-memory player before building, so the welcome can only come from the
 * save. Clicks go through a helper that idles the main looper so posted work and dialogs settle.
 * Started intents are popped from the Robolectric shadow in the order they were launched.
 */
package com.example.asteroidminer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainMenuReturningPlayerTest {

    /**
     * A getter, so each access fetches the running test's application instead of holding one
     * captured at construction.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Clicks the view and then runs pending main-looper tasks, so the dialogs or activity starts
     * the click posts are in place before the test asserts.
     */
    private fun click(activity: MainActivity, id: Int) {
        activity.findViewById<android.view.View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Each call removes one intent from the shadow's queue, so calls must follow the order of
     * launches.
     */
    private fun nextStarted(activity: MainActivity): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun savedPlayerIsWelcomedAndSeesVersionAboutPolicyAndSaveExit() {
        freshGame()
        GameManager.playerData.pilotName = "Orion"
        GameManager.saveGame(app)
        // Replaced after saving, so the title can only name Orion if MainActivity loads the save
        // on launch.
        GameManager.playerData = PlayerData(pilotName = "Nobody")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals("Welcome Back, Captain Orion", latestDialog().titleText)
        assertEquals("v1.0", activity.findViewById<TextView>(R.id.versionNameText).text.toString())

        click(activity, R.id.about_button)
        val about = latestDialog()
        assertEquals("About", about.titleText)
        assertTrue(about.messageText.contains("Version: 1.0"))
        // The About dialog's neutral button opens the privacy policy as an ACTION_VIEW intent on
        // that address.
        about.press(AlertDialog.BUTTON_NEUTRAL)
        val policy = nextStarted(activity)
        assertEquals(Intent.ACTION_VIEW, policy.action)
        assertEquals(Uri.parse("https://studio.example/privacy"), policy.data)

        // Changed only in memory after launch; finding 4321 in the stored JSON shows that
        // save-and-exit writes the current state before finishing.
        GameManager.playerData.totalCredits = 4321
        click(activity, R.id.save_exit_button)
        assertTrue(activity.isFinishing)
        // The !! fails the test outright if no playerData string was stored.
        val saved = app.getSharedPreferences("AsteroidMinerPrefs", Context.MODE_PRIVATE).getString("playerData", null)!!
        assertTrue(saved.contains("\"totalCredits\":4321"))
    }

    @Test
    fun mainButtonLabelFollowsStateAndBackWhileDockedOpensFacility() {
        freshGame()
        // Docked state is saved before launch so the menu starts from it; this launch is also
        // expected to show no dialog at all.
        GameManager.isDocked = true
        GameManager.saveGame(app)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val label = activity.findViewById<TextView>(R.id.mining_button_text)
        assertNull(ShadowDialog.getLatestDialog())

        assertEquals("Return to Facility", label.text.toString())
        click(activity, R.id.mining_button_container)
        val toFacility = nextStarted(activity)
        assertEquals(FacilityActivity::class.java.name, toFacility.component?.className)
        // The whole flag word is compared, so any flag beyond these two fails the assertion.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, toFacility.flags)
        // While docked, back leads to the facility instead of closing the menu.
        activity.onBackPressed()
        assertEquals(FacilityActivity::class.java.name, nextStarted(activity).component?.className)

        GameManager.isDocked = false
        // The label is checked only after a pause and resume, which makes the activity refresh
        // from GameManager.
        controller.pause().resume()
        assertEquals("Begin Expedition", label.text.toString())
        click(activity, R.id.mining_button_container)
        assertEquals(MiningActivity::class.java.name, nextStarted(activity).component?.className)
        // Beginning an expedition marks a run as in progress.
        assertTrue(GameManager.isRunInProgress)

        // A nonzero distance turns the label into Continue Run, and continuing must keep the 120 m
        // instead of resetting it.
        GameManager.totalDistanceWalked = 120f
        controller.pause().resume()
        assertEquals("Continue Run", label.text.toString())
        click(activity, R.id.mining_button_container)
        assertEquals(MiningActivity::class.java.name, nextStarted(activity).component?.className)
        assertEquals(120f, GameManager.totalDistanceWalked)

        // Undocked with a run going, back finishes the menu itself.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
