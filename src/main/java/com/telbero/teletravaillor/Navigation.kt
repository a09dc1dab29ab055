/*
 * Builds the app's screen navigation as one back stack of route keys rendered by NavDisplay. The
 * stack starts at Onboarding or Main. Screen callbacks push a key to open a screen or pop the top
 * key to go back. Finishing onboarding saves a flag in shared preferences and replaces Onboarding
 * with Main.
 */
package com.telbero.teletravaillor

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay
import com.telbero.teletravaillor.ghost.GhostMouseScreen
import com.telbero.teletravaillor.premium.PaywallScreen
import com.telbero.teletravaillor.ui.help.HelpScreen
import com.telbero.teletravaillor.ui.home.HomeScreen
import com.telbero.teletravaillor.ui.jiggler.JigglerConfig
import com.telbero.teletravaillor.ui.jiggler.JigglerScreen
import com.telbero.teletravaillor.ui.onboarding.OnboardingScreen
import com.telbero.teletravaillor.ui.settings.SettingsScreen

@Composable
fun MainNavigation(startOnboarding: Boolean) {
    val context = LocalContext.current
    // The start key is used only when the stack is first created, so later changes to
    // startOnboarding do not reset it.
    val backStack =
        rememberNavBackStack(if (startOnboarding) Onboarding else Main)

    // Ouvre l'écran Optical dès le démarrage si JigglerConfig le demande.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once when the composable enters composition. It pushes
        // Optical above the start screen, so back returns to that screen.
        if (JigglerConfig.openOptical) backStack.add(Optical)
    }

    // System back pops the top key; removeLastOrNull returns null rather than throwing when the
    // stack is empty.
    NavDisplay(
        backStack = backStack,
        onBack = { backStack.removeLastOrNull() },
        entryProvider = entryProvider {

            // Main is added before Onboarding is removed, so the stack never becomes empty.
            // Removing Onboarding stops back from reopening it.
            entry<Onboarding> {
                OnboardingScreen(
                    onDone = {
                        context.getSharedPreferences("teletravaillor", Context.MODE_PRIVATE)
                            .edit().putBoolean("onboarded", true).apply()
                        backStack.add(Main)
                        backStack.remove(Onboarding)
                    },
                )
            }

            entry<Main> {
                HomeScreen(
                    onGhost = { backStack.add(Ghost) },
                    onOptical = { backStack.add(Optical) },
                    onHelp = { backStack.add(Help) },
                    onPremium = { backStack.add(Paywall) },
                    modifier = Modifier.safeDrawingPadding().padding(16.dp),
                )
            }

            entry<Ghost> {
                GhostMouseScreen(modifier = Modifier.safeDrawingPadding().padding(16.dp))
            }

            entry<Optical> {
                JigglerScreen(
                    onSettings = { backStack.add(Settings) },
                )
            }

            entry<Settings> {
                SettingsScreen(
                    onBack = { backStack.removeLastOrNull() },
                    onPaywall = { backStack.add(Paywall) },
                    modifier = Modifier.safeDrawingPadding(),
                )
            }

            // Paywall can be opened from Main or Settings. Both closing and purchasing pop it,
            // returning to whichever screen opened it.
            entry<Paywall> {
                PaywallScreen(
                    onClose = { backStack.removeLastOrNull() },
                    onPurchased = {
                        backStack.removeLastOrNull()
                    },
                )
            }

            entry<Help> {
                HelpScreen(
                    onBack = { backStack.removeLastOrNull() },
                    modifier = Modifier.safeDrawingPadding(),
                )
            }
        },
    )
}
