package com.telbero.teletravaillor.ghost

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.telbero.teletravaillor.app
import com.telbero.teletravaillor.ghost.GhostMouseManager.Status
import com.telbero.teletravaillor.launch
import com.telbero.teletravaillor.premium.PremiumStore
import com.telbero.teletravaillor.stubs.ShadowBluetoothHidDevice
import com.telbero.teletravaillor.ui.jiggler.JigglerConfig
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GhostTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val adapter get() = app.getSystemService(BluetoothManager::class.java)!!.adapter

    private fun grant() = shadowOf(app as Application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Home → Souris fantôme → the paired PC → "Connecté à". */
    private fun openConnected() {
        compose.launch()
        compose.onNodeWithText("Souris fantôme\nLa souris", substring = true).performClick()
        compose.onNodeWithText("PC-Bureau").performClick()
        compose.onNodeWithText("Connecté à : PC-Bureau").assertExists()
    }

    @Suppress("DEPRECATION") // onRequestPermissionsResult is how Android hands the answer back
    @Test
    fun permissionPromptThenBluetoothOffThenRetry() {
        ShadowBluetoothHidDevice.install(app)
        shadowOf(adapter).setEnabled(false)
        val scenario = compose.launch()
        compose.onNodeWithText("Souris fantôme\nLa souris", substring = true).performClick()
        compose.onNodeWithText("Autoriser l'accès Bluetooth").performClick()
        scenario.onActivity {
            val request = shadowOf(it).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.BLUETOOTH_CONNECT), request.requestedPermissions.toList())
            grant()
            it.onRequestPermissionsResult(
                request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED),
            )
        }
        compose.onNodeWithText("Bluetooth indisponible", substring = true).assertExists()
        shadowOf(adapter).setEnabled(true)
        compose.onNodeWithText("Réessayer").performClick()
        compose.onNodeWithText("PC-Bureau").assertExists()
    }

    @Test
    fun startMovesThePcCursorRightAndBackEachInterval() {
        val pc = ShadowBluetoothHidDevice.install(app)
        grant()
        openConnected()
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Démarrer").performClick()
        compose.mainClock.advanceTimeBy(1_000)
        assertEquals(listOf(4 to 0, -4 to 0), pc.moves)
        compose.mainClock.advanceTimeBy(30_000)
        assertEquals(listOf(4 to 0, -4 to 0, 4 to 0, -4 to 0), pc.moves)
        assertEquals(0, pc.cursorX)
    }

    @Test
    fun stealthModeMovesInVariedStrokesAndStaysNearItsStart() {
        val pc = ShadowBluetoothHidDevice.install(app)
        grant()
        openConnected()
        PremiumStore.setPremium(app, true)
        JigglerConfig.randomTiming = true
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Démarrer").performClick()
        repeat(120) { compose.mainClock.advanceTimeBy(30_000) }
        assertTrue(pc.moves.size > 500)
        assertTrue(pc.moves.any { it.second != 0 } && pc.moves.toSet().size > 10)
        var x = 0
        var y = 0
        for ((dx, dy) in pc.moves) {
            x += dx
            y += dy
            assertTrue("cursor at $x, $y", abs(x) <= 250 && abs(y) <= 250)
        }
    }

    @Test
    fun nudgeSendsOnlyWhenConnectedClampedToTheReport() {
        val pc = ShadowBluetoothHidDevice.install(app)
        grant()
        val manager = GhostMouseManager(app)
        manager.nudge(5, 5)
        manager.start()
        idle()
        assertEquals(Status.READY, manager.status.value)
        manager.nudge(5, 5)
        assertTrue(pc.moves.isEmpty())
        manager.connectTo(manager.bondedDevices().single())
        idle()
        manager.nudge(300, -300)
        assertEquals(listOf(127 to -127), pc.moves)
    }

    @Test
    fun stopIsSafeInEveryState() {
        ShadowBluetoothHidDevice.install(app)
        grant()
        shadowOf(adapter).setEnabled(false)
        val manager = GhostMouseManager(app)
        manager.stop()
        manager.start()
        assertEquals(Status.ERROR, manager.status.value)
        manager.stop()
        assertEquals(Status.IDLE, manager.status.value)
        shadowOf(adapter).setEnabled(true)
        for (connect in listOf(false, true)) {
            manager.start()
            idle()
            if (connect) manager.connectTo(manager.bondedDevices().single())
            idle()
            assertEquals(if (connect) Status.CONNECTED else Status.READY, manager.status.value)
            manager.stop()
            idle()
            assertEquals(Status.IDLE, manager.status.value)
            assertNull(manager.hostName.value)
        }
    }
}
