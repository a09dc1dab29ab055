/*
 * Shows a scrollable help page: a header with a back action, then three full-width cards in a
 * padded column. The first two cards reuse the onboarding screen's ghost and optical mode
 * contents, and the third shows the compatibility text defined here. Card backgrounds are fixed
 * brand colours, not theme roles, so they look the same in light and dark mode.
 */
package com.telbero.teletravaillor.ui.help

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telbero.teletravaillor.theme.RosePunch
import com.telbero.teletravaillor.theme.SurfaceNuit
import com.telbero.teletravaillor.theme.VioletPop
import com.telbero.teletravaillor.ui.onboarding.ComposableSingletonsOnboardingScreenKt
import com.telbero.teletravaillor.ui.settings.ScreenHeader

// Content of the card telling that every kind of mouse is supported
internal val compatibilityCardContent: @Composable ColumnScope.() -> Unit = {
                            Column(
                                modifier = Modifier.padding(20.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp),
                            ) {
                                // Both texts force white instead of using onSurface, so this
                                // content reads well only inside a dark container such as the
                                // SurfaceNuit card below.
                                Text(
                                    "✅ Compatible avec toutes les souris",
                                    style = MaterialTheme.typography.titleMedium,
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold,
                                )
                                Text(
                                    "Optique, laser, infrarouge, Bluetooth : la vibration fait bouger n'importe quelle souris posée sur l'écran. Et le mode Souris fantôme n'a même pas besoin de souris.",
                                    color = Color.White,
                                )
                            }
                        }

/** Comment ça marche : une carte par mode, puis la compatibilité. Le texte blanc veut des fonds colorés. */
@Composable
fun HelpScreen(onBack: () -> Unit, modifier: Modifier = Modifier) {
    // The whole column scrolls, so the header scrolls away with the cards instead of staying
    // pinned.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
    ) {
        // onBack goes straight to the header; this screen does no navigation of its own.
        ScreenHeader("Comment ça marche", onBack)
        // There is no top padding, so the first card sits right under the header; 16dp separates
        // the cards.
        Column(
            modifier = Modifier.padding(start = 20.dp, end = 20.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The order of the cards here is the reading order: ghost mode, optical mode, then
            // compatibility.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = RosePunch),
                content = ComposableSingletonsOnboardingScreenKt.ghostCardContent,
            )
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = VioletPop),
                content = ComposableSingletonsOnboardingScreenKt.opticalCardContent,
            )
            // SurfaceNuit is used in light mode too, which gives the white compatibility text a
            // dark background in both themes.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = SurfaceNuit),
                content = compatibilityCardContent,
            )
        }
    }
}
