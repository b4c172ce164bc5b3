package com.example.asteroidminer

import androidx.appcompat.app.AlertDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the program the way Android does, with Robolectric as the host: the launcher activity
 * of the manifest is created, and what it shows is printed. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class StartMainActivity {
    @Test
    fun start() {
        // setup() runs create, start and resume, so any dialog MainActivity opens on launch is
        // already showing here.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("Started ${activity.packageName}/${activity.localClassName}")
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.let {
            println("Dialog shown: " + it.titleText)
        }
    }
}
