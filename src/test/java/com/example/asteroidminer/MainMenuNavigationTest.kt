/*
 * Clicks each main menu button in turn and checks which screen it starts, after saving a fresh
 * game. The same activity is reused for all four clicks.
 */
package com.example.asteroidminer

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainMenuNavigationTest {

    @Test
    fun menuButtonsOpenInventoryShipStatsPersonalStatsAndHelp() {
        freshGame()
        GameManager.saveGame(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val targets = listOf(
            R.id.inventory_button_container to InventoryActivity::class.java,
            R.id.ship_stats_button_container to ShipStatsActivity::class.java,
            R.id.personal_stats_button_container to PersonalStatsActivity::class.java,
            R.id.help_button to HelpActivity::class.java
        )
        for ((id, screen) in targets) {
            activity.findViewById<android.view.View>(id).performClick()
            ShadowLooper.idleMainLooper()
            // nextStartedActivity removes the intent it returns, so each pass sees only the screen
            // its own click started.
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component?.className)
        }
    }
}
