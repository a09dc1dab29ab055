package com.telbero.teletravaillor.start

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.telbero.teletravaillor.MainActivity
import com.telbero.teletravaillor.stubs.ShadowBluetoothHidDevice
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry

/**
 * The app's start, with Robolectric as its host: the launcher's part and no more. A fresh install,
 * Bluetooth on with one paired PC (the stubs/ stand-in), MainActivity built from the launcher intent
 * through to resumed, then the texts on screen printed, and on x86_64 a PNG of the window.
 *
 *     mvn -B test -Dtest=AppStart [-Dextras=optical=true,autostart=true,pattern=noise]
 *
 * Extras are typed as `am start` would take them: true/false --ez, 12 --ei, 1.5 --ef, else --es.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        ShadowBluetoothHidDevice.install(app)
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(app, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        System.getProperty("extras").orEmpty().split(',').filter { '=' in it }.forEach {
            val (key, value) = it.split('=', limit = 2)
            when {
                value == "true" || value == "false" -> intent.putExtra(key, value.toBoolean())
                value.toIntOrNull() != null -> intent.putExtra(key, value.toInt())
                value.toFloatOrNull() != null -> intent.putExtra(key, value.toFloat())
                else -> intent.putExtra(key, value)
            }
        }
        // The pattern and the vibration loop never go idle: the clock is driven by hand.
        compose.mainClock.autoAdvance = false
        val scenario = ActivityScenario.launch<MainActivity>(intent)
        compose.mainClock.advanceTimeBy(2_000)
        compose.waitForIdle()

        val root = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()
        println("=== On screen ===")
        texts(root).forEach { println(it) }
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) {
            val png = File("target/start.png")
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("=== Window: ${png.absolutePath} ===")
        }
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap(::texts)
}
