/*
 * Checks HelpActivity's one-time visits and its GPS toggle under Robolectric. Buttons open
 * dialogs, and the tests answer them and check the GameManager flags and button visibility that
 * follow. A flag set by one visit is checked again on a new activity instance or after a pause and
 * resume, to show the button stays hidden.
 */
package com.example.asteroidminer

import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HelpTest {

    private fun HelpActivity.open(id: Int): AlertDialog {
        findViewById<Button>(id).performClick()
        ShadowLooper.idleMainLooper()
        return latestDialog()
    }

    private fun AlertDialog.choose(text: String) {
        val options = (0 until listView.adapter.count).map { listView.adapter.getItem(it).toString() }
        val which = options.indexOf(text)
        // Clicks with the row's own view from the adapter at the index of the matching text.
        // indexOf gives -1 when nothing matches.
        listView.performItemClick(listView.adapter.getView(which, null, listView), which, which.toLong())
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun mgcOfficeVisitHidesItsButtonAndGpsSettingFlips() {
        freshGame()
        val leaving = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        // Declining the office visit closes the help screen and leaves the flag unset.
        leaving.open(R.id.miningHelpButton).press(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(leaving.isFinishing)
        assertFalse(GameManager.playerData.hasMetGrizzledMiner)

        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        val office = help.open(R.id.miningHelpButton)
        assertEquals("MGC Office", office.titleText)
        office.press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(GameManager.playerData.hasMetGrizzledMiner)
        // After the visit the button is hidden at once, and it stays hidden on a new screen.
        assertEquals(View.GONE, help.findViewById<Button>(R.id.miningHelpButton).visibility)
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        assertFalse(help.isFinishing)
        val again = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        assertEquals(View.GONE, again.findViewById<Button>(R.id.miningHelpButton).visibility)

        // The positive button flips the setting: first it reads Disable GPS and sets the flag,
        // then Enable GPS and clears it.
        for (expected in listOf(true, false)) {
            val gps = help.open(R.id.gpsSettingsButton)
            assertEquals(if (expected) "Disable GPS" else "Enable GPS", gps.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
            gps.press(AlertDialog.BUTTON_POSITIVE)
            assertEquals(expected, GameManager.isGpsDisabled)
        }
    }

    @Test
    fun eachCitizenAidChoiceGivesOneSylvanReputationOnceAndBothHideTheButton() {
        freshGame()
        GameManager.playerData.speciesReputation["Sylvan"] = 4
        val controller = Robolectric.buildActivity(HelpActivity::class.java).setup()
        val help = controller.get()

        help.open(R.id.citizenAidButton).press(AlertDialog.BUTTON_POSITIVE)
        latestDialog().choose("I would like to just sit here for awhile.")
        assertEquals("A Moment of Peace", latestDialog().titleText)
        assertEquals(5, GameManager.playerData.speciesReputation["Sylvan"])
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        // Visibility is checked after a pause and resume. After one of the two choices the button
        // is still shown.
        controller.pause().resume()
        assertEquals(View.VISIBLE, help.findViewById<Button>(R.id.citizenAidButton).visibility)

        help.open(R.id.citizenAidButton).press(AlertDialog.BUTTON_POSITIVE)
        val choices = latestDialog()
        // The choice already taken is gone from the list.
        assertEquals(1, choices.listView.adapter.count)
        choices.choose("I would like help with finding my place in the Universe.")
        assertEquals("Words of Wisdom", latestDialog().titleText)
        assertEquals(6, GameManager.playerData.speciesReputation["Sylvan"])
        assertTrue(GameManager.playerData.hasMetSylvanRest && GameManager.playerData.hasMetSylvanWisdom)
        controller.pause().resume()
        // With both choices done, the button is hidden.
        assertEquals(View.GONE, help.findViewById<Button>(R.id.citizenAidButton).visibility)
    }
}
