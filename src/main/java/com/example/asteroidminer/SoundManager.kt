/*
 * SoundManager is a single shared sound player built on one SoundPool. initialize must run before
 * any other call, because soundPool is lateinit. The soundMap table turns each Sound into the
 * sample ID returned by load. loopingStreams keeps the stream ID of each running loop, so a sound
 * loops at most once and can later be stopped or boosted. Loading is asynchronous, so a play right
 * after initialize may stay silent. After release both maps are empty, so every play, stop and
 * boost call returns early until initialize runs again.
 */
package com.example.asteroidminer

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Handler
import android.os.Looper
import android.util.Log

object SoundManager {
    /**
     * Any method that reaches this before initialize has run throws.
     */
    private lateinit var soundPool: SoundPool
    private val soundMap: MutableMap<Sound, Int> = mutableMapOf()
    /**
     * A key's presence marks its loop as active; removing the key is what allows the loop to start
     * again.
     */
    private val loopingStreams: MutableMap<Sound, Int> = mutableMapOf()
    /**
     * Bound to the main looper, so the delayed volume restore in boostLoopingSound runs on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun initialize(context: Context) {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        // At most 10 streams play at once.
        soundPool = SoundPool.Builder()
            .setMaxStreams(10)
            .setAudioAttributes(audioAttributes)
            .build()

        soundMap[Sound.SCAN] = soundPool.load(context, R.raw.scanning_effect, 1)
        soundMap[Sound.MINE] = soundPool.load(context, R.raw.mining_effect, 1)
        soundMap[Sound.WARP] = soundPool.load(context, R.raw.warp_effect, 1)
        soundMap[Sound.THRUSTER] = soundPool.load(context, R.raw.thruster_loop, 1)
        soundMap[Sound.FACILITY_AMBIENCE] = soundPool.load(context, R.raw.facility_loop, 1)
        soundMap[Sound.UI_CLICK] = soundPool.load(context, R.raw.beep_effect, 1)

        Log.d("SoundManager", "SoundPool initialized and sounds loaded.")
    }

    fun playSound(sound: Sound) {
        // Sounds with no loaded sample are ignored silently.
        val soundId = soundMap[sound] ?: return
        // MINE plays at 0.4 and SCAN at 0.7; every other sound plays at full volume.
        val volume = when (sound) {
            Sound.MINE -> 0.4f
            Sound.SCAN -> 0.7f
            else -> 1.0f
        }
        // A loop count of 0 plays the sound once, at normal rate.
        soundPool.play(soundId, volume, volume, 1, 0, 1.0f)
    }

    fun playLoopingSound(sound: Sound) {
        // This guard stops a second call from starting an overlapping stream of the same loop.
        if (loopingStreams.containsKey(sound)) return
        val soundId = soundMap[sound] ?: return

        // A loop count of -1 repeats until stopped, at half volume, which is the level
        // boostLoopingSound returns to.
        val streamId = soundPool.play(soundId, 0.5f, 0.5f, 1, -1, 1.0f)
        loopingStreams[sound] = streamId
    }

    fun stopLoopingSound(sound: Sound) {
        // remove both fetches the stream and clears the entry, so a later playLoopingSound can
        // restart the loop.
        val streamId = loopingStreams.remove(sound) ?: return
        soundPool.stop(streamId)
    }

    fun boostLoopingSound(sound: Sound) {
        // Only a loop that is currently running can be boosted.
        val streamId = loopingStreams[sound] ?: return

        val normalVolume = 0.5f
        val boostVolume = 1.0f

        soundPool.setVolume(streamId, boostVolume, boostVolume)

        // After 250 ms the volume drops back to 0.5; repeated boosts each schedule their own
        // restore.
        handler.postDelayed({
            soundPool.setVolume(streamId, normalVolume, normalVolume)
        }, 250)
    }

    fun release() {
        soundPool.release()
        soundMap.clear()
        loopingStreams.clear()
    }
}
