/*
 * Checks MainActivity's first-launch prompts. The pilot name dialog rejects blank and reused names
 * with an error on its text field and stays open. A ship name dialog follows, and both names are
 * saved to the preferences.
 */
package com.example.asteroidminer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityFirstLaunchTest {

    /**
     * Depth-first search of the view tree for the first EditText; null when there is none.
     */
    private fun editTextIn(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { editTextIn(view.getChildAt(it)) }
        else -> null
    }

    private fun enter(dialog: AlertDialog, text: String): EditText {
        // The input is found by walking the dialog window's view tree.
        val input = editTextIn(dialog.window!!.decorView)!!
        input.setText(text)
        // Returns the field so the caller can read the error the press set.
        dialog.press(AlertDialog.BUTTON_POSITIVE)
        return input
    }

    @Test
    fun firstLaunchRefusesBadPilotNamesThenStoresPilotAndShip() {
        freshGame()
        GameManager.isFirstLaunch = true
        GameManager.usedPilotNames = mutableSetOf("Nova")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val pilotDialog = latestDialog()
        assertTrue(pilotDialog.isShowing)
        // A name of only spaces counts as empty.
        assertEquals("Pilot name cannot be empty.", enter(pilotDialog, "   ").error)
        // " nOVA " clashes with "Nova", so the name is trimmed and compared regardless of case.
        assertEquals("That pilot name has been used before. Please choose another.", enter(pilotDialog, " nOVA ").error)
        assertTrue(pilotDialog.isShowing)

        // A valid name is stored trimmed and closes the dialog.
        enter(pilotDialog, " Vega ")
        assertFalse(pilotDialog.isShowing)
        assertEquals("Vega", GameManager.playerData.pilotName)

        val shipDialog = latestDialog()
        assertTrue(shipDialog.isShowing)
        enter(shipDialog, "Rockhopper")
        assertEquals("Rockhopper", GameManager.playerData.shipName)
        assertFalse(GameManager.isFirstLaunch)

        val prefs = activity.getSharedPreferences("AsteroidMinerPrefs", Context.MODE_PRIVATE)
        assertFalse(prefs.getBoolean("isFirstLaunch", true))
        // The saved player data must contain the ship name.
        assertNotNull(prefs.getString("playerData", null)?.takeIf { it.contains("Rockhopper") })
    }
}
