package com.telbero.teletravaillor.ui.jiggler

import android.content.Intent
import android.os.BatteryManager
import android.os.VibratorManager
import android.view.WindowManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.telbero.teletravaillor.app
import com.telbero.teletravaillor.launch
import com.telbero.teletravaillor.premium.PremiumStore
import com.telbero.teletravaillor.prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVibrator

@RunWith(RobolectricTestRunner::class)
class JigglerTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun tap(text: String) {
        compose.onNodeWithText(text).performClick()
        compose.mainClock.advanceTimeBy(100)
    }

    @Test
    fun startKeepsTheScreenOnAndVibratesOncePerPauseUntilStopped() {
        prefs().edit().putFloat("brightness", 0.6f).commit()
        compose.mainClock.autoAdvance = false
        val scenario = compose.launch("optical" to true)
        compose.mainClock.advanceTimeBy(1_000)
        tap("▶")
        val window = scenario.run { var w: android.view.Window? = null; onActivity { w = it.window }; w!! }
        assertTrue(window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertEquals(0.6f, window.attributes.screenBrightness)
        val vibrator = shadowOf(app.getSystemService(VibratorManager::class.java)!!.defaultVibrator)
        assertEquals(400L, vibrator.milliseconds)
        ShadowVibrator.reset()
        compose.mainClock.advanceTimeBy(29_000)
        assertEquals(0L, vibrator.milliseconds)
        compose.mainClock.advanceTimeBy(1_000)
        assertEquals(400L, vibrator.milliseconds)
        tap("■")
        assertEquals(0, window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    @Test
    fun premiumStopsAtTheStopTimeOrOnLowBatteryAndFreeNever() {
        prefs().edit().putBoolean("stopAtEnabled", true).putInt("stopAtMinutes", 0)
            .putBoolean("stopBatteryEnabled", true).putInt("stopBatteryPct", 20).commit()
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 10)
        compose.mainClock.autoAdvance = false
        compose.launch("optical" to true, "autostart" to true)
        compose.mainClock.advanceTimeBy(16_000)
        compose.onNodeWithText("■").assertExists()
        tap("■")
        PremiumStore.setPremium(app, true)
        tap("▶")
        compose.mainClock.advanceTimeBy(14_000)
        compose.onNodeWithText("■").assertExists()
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithText("▶").assertExists()
        JigglerConfig.stopAtEnabled = false
        tap("▶")
        compose.mainClock.advanceTimeBy(15_000)
        compose.onNodeWithText("▶").assertExists()
    }

    @Test
    fun settingsWriteTheConfigAndLockPremiumSwitches() {
        compose.launch("optical" to true)
        compose.onNodeWithText("⚙").performClick()
        val switches = compose.onAllNodes(isToggleable())
        switches[0].performClick()
        assertFalse(JigglerConfig.vibrate)
        assertFalse(prefs().getBoolean("vibrate", true))
        compose.onNodeWithText("Bruit").performScrollTo().performClick()
        assertEquals("noise", prefs().getString("pattern", null))
        compose.onNodeWithText("Rayures").performScrollTo().performClick()
        assertEquals("stripes", JigglerConfig.pattern)
        for (i in 1..3) switches[i].assertIsNotEnabled()
    }

    @Test
    fun settingsShowPremiumAfterPurchaseAndTurnItOff() {
        compose.launch("optical" to true)
        compose.onNodeWithText("⚙").performClick()
        compose.onNodeWithText("Débloquer le premium").performScrollTo().performClick()
        compose.onNodeWithText("Débloquer à vie").performScrollTo().performClick()
        compose.onNodeWithText("Désactiver le premium").performScrollTo().performClick()
        assertFalse(PremiumStore.isPremium(app))
        compose.onAllNodesWithText("Désactiver le premium").assertCountEquals(0)
    }

    @Test
    fun loadKeepsAbsentKeysAndSaveRoundTrips() {
        JigglerConfig.size = 33
        JigglerConfig.load(app)
        assertEquals(33, JigglerConfig.size)
        JigglerConfig.speed = 555f
        JigglerConfig.save(app)
        JigglerConfig.speed = 1f
        JigglerConfig.load(app)
        assertEquals(555f, JigglerConfig.speed)
    }

    @Test
    fun applyIntentClearsAutostartAndOpticalWhenLeftOut() {
        JigglerConfig.applyIntent(Intent().putExtra("autostart", true).putExtra("optical", true).putExtra("pattern", "noise"))
        assertTrue(JigglerConfig.autostart && JigglerConfig.openOptical)
        JigglerConfig.applyIntent(Intent())
        assertFalse(JigglerConfig.autostart || JigglerConfig.openOptical)
        assertEquals("noise", JigglerConfig.pattern)
    }
}
