/*
 * Checks that after a first launch of MainActivity the SoundManager plays each of six effects once
 * from its raw resource, and that a looping sound starts only once until it is stopped. The
 * private static soundPool is read by reflection so that Robolectric's shadow can report playbacks
 * per resource.
 */
package com.example.asteroidminer

import android.media.SoundPool
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SoundTest {

    @Test
    fun firstLaunchLoadsSixEffectsAndLoopStartsOnceAndStops() {
        freshGame()
        GameManager.isFirstLaunch = true
        Robolectric.buildActivity(MainActivity::class.java).setup()
        SoundManager.stopLoopingSound(Sound.THRUSTER) // a loop another test may have left running
        val pool = shadowOf(SoundManager::class.java.getDeclaredField("soundPool")
            .apply { isAccessible = true }.get(null) as SoundPool)

        val effects = mapOf(
            Sound.SCAN to R.raw.scanning_effect, Sound.MINE to R.raw.mining_effect,
            Sound.WARP to R.raw.warp_effect, Sound.THRUSTER to R.raw.thruster_loop,
            Sound.FACILITY_AMBIENCE to R.raw.facility_loop, Sound.UI_CLICK to R.raw.beep_effect
        )
        for ((sound, raw) in effects) {
            SoundManager.playSound(sound)
            assertEquals(sound.name, 1, pool.getResourcePlaybacks(raw).size)
        }
        // Clears the record so the loop counts below start from zero.
        pool.clearPlayed()

        SoundManager.playLoopingSound(Sound.THRUSTER)
        // The second call while the loop is running must not start another playback.
        SoundManager.playLoopingSound(Sound.THRUSTER)
        val loops = pool.getResourcePlaybacks(R.raw.thruster_loop)
        assertEquals(1, loops.size)
        // SoundPool takes a loop value of -1 as looping forever.
        assertEquals(-1, loops[0].loop)
        SoundManager.stopLoopingSound(Sound.THRUSTER)
        SoundManager.playLoopingSound(Sound.THRUSTER)
        // Two in total: the first loop plus the one started after stopping.
        assertEquals(2, pool.getResourcePlaybacks(R.raw.thruster_loop).size)
        SoundManager.stopLoopingSound(Sound.THRUSTER)
    }
}
