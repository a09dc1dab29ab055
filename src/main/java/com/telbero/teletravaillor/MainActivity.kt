/*
 * Entry activity that prepares the jiggler settings and the onboarding decision before any UI
 * exists. It then hands both to the Compose tree, which draws a full-screen themed surface hosting
 * MainNavigation.
 */
package com.telbero.teletravaillor

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.telbero.teletravaillor.theme.TeletravaillorTheme
import com.telbero.teletravaillor.ui.jiggler.JigglerConfig

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Load persisted jiggler config, then apply any overrides from the launch intent.
        JigglerConfig.load(this)
        JigglerConfig.applyIntent(intent)
        // Onboarding is shown until the "onboarded" flag has been set.
        val prefs = getSharedPreferences("teletravaillor", MODE_PRIVATE)
        // Read once per activity creation and captured as a plain value, so setting the flag later
        // does not change what MainNavigation receives until the activity is recreated.
        val needsOnboarding = !prefs.getBoolean("onboarded", false)

        enableEdgeToEdge()
        setContent {
            TeletravaillorTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background,
                ) {
                    MainNavigation(needsOnboarding)
                }
            }
        }
    }
}
