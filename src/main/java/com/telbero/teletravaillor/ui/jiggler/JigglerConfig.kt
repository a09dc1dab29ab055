/*
 * Holds the jiggler's settings in one shared, mutable singleton and persists them to private
 * SharedPreferences. load fills the fields from stored values and falls back to each field's
 * current value as the default. save writes them back. applyIntent then overrides a subset from
 * intent extras without saving them, so call it after load if the extras should win.
 */
package com.telbero.teletravaillor.ui.jiggler

import android.content.Context
import android.content.Intent

object JigglerConfig {
    private const val PREFS = "teletravaillor"

    var pattern: String = "stripes"
    var size: Int = 24
    var speed: Float = 300f
    var vibrate: Boolean = true
    var vibMs: Long = 400
    var pauseSec: Float = 30f
    var brightness: Float = 1f
    var randomTiming: Boolean = false
    var stopAtEnabled: Boolean = false
    /**
     * Minutes since midnight; the default 17 * 60 + 30 = 1050 stands for 17:30.
     */
    var stopAtMinutes: Int = 17 * 60 + 30
    var stopBatteryEnabled: Boolean = false
    var stopBatteryPct: Int = 20

    // Transient (post-intent)
    var autostart: Boolean = false
    var openOptical: Boolean = false

    fun load(ctx: Context) {
        val p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // getString's result is nullable, so the elvis keeps pattern non-null.
        pattern = p.getString("pattern", pattern) ?: pattern
        size = p.getInt("size", size)
        speed = p.getFloat("speed", speed)
        vibrate = p.getBoolean("vibrate", vibrate)
        vibMs = p.getLong("vibMs", vibMs)
        pauseSec = p.getFloat("pauseSec", pauseSec)
        brightness = p.getFloat("brightness", brightness)
        randomTiming = p.getBoolean("randomTiming", randomTiming)
        stopAtEnabled = p.getBoolean("stopAtEnabled", stopAtEnabled)
        stopAtMinutes = p.getInt("stopAtMinutes", stopAtMinutes)
        stopBatteryEnabled = p.getBoolean("stopBatteryEnabled", stopBatteryEnabled)
        stopBatteryPct = p.getInt("stopBatteryPct", stopBatteryPct)
    }

    /**
     * Writes every field except autostart and openOptical, so those two never outlive the intent.
     * apply writes to disk in the background but updates the in-memory preferences at once.
     */
    fun save(ctx: Context) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("pattern", pattern)
            .putInt("size", size)
            .putFloat("speed", speed)
            .putBoolean("vibrate", vibrate)
            .putLong("vibMs", vibMs)
            .putFloat("pauseSec", pauseSec)
            .putFloat("brightness", brightness)
            .putBoolean("randomTiming", randomTiming)
            .putBoolean("stopAtEnabled", stopAtEnabled)
            .putInt("stopAtMinutes", stopAtMinutes)
            .putBoolean("stopBatteryEnabled", stopBatteryEnabled)
            .putInt("stopBatteryPct", stopBatteryPct)
            .apply()
    }

    fun applyIntent(intent: Intent?) {
        // A null intent leaves every field unchanged.
        intent ?: return
        pattern = intent.getStringExtra("pattern") ?: pattern
        size = intent.getIntExtra("size", size)
        speed = intent.getFloatExtra("speed", speed)
        vibrate = intent.getBooleanExtra("vibrate", vibrate)
        // Unlike the other extras, these two default to false rather than their current value, so
        // any intent without them clears them.
        autostart = intent.getBooleanExtra("autostart", false)
        openOptical = intent.getBooleanExtra("optical", false)
    }
}
