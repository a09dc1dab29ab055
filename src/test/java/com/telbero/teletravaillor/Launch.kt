package com.telbero.teletravaillor

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.telbero.teletravaillor.ui.jiggler.JigglerConfig

val app: Context get() = ApplicationProvider.getApplicationContext()

fun prefs(): SharedPreferences = app.getSharedPreferences("teletravaillor", Context.MODE_PRIVATE)

/**
 * Starts MainActivity from the launcher intent with [extras]. Robolectric keeps JigglerConfig
 * between tests, so it first gets back the values of a fresh install.
 */
fun ComposeTestRule.launch(vararg extras: Pair<String, Any>, onboarded: Boolean = true): ActivityScenario<MainActivity> {
    JigglerConfig.apply {
        pattern = "stripes"; size = 24; speed = 300f; vibrate = true; vibMs = 400; pauseSec = 30f
        brightness = 1f; randomTiming = false; stopAtEnabled = false; stopAtMinutes = 17 * 60 + 30
        stopBatteryEnabled = false; stopBatteryPct = 20
    }
    if (onboarded) prefs().edit().putBoolean("onboarded", true).commit()
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(app, MainActivity::class.java)
    extras.forEach { (key, value) ->
        when (value) {
            is Boolean -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
        }
    }
    return ActivityScenario.launch<MainActivity>(intent).also { waitForIdle() }
}
