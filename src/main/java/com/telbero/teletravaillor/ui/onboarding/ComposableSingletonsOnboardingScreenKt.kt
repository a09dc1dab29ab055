/*
 * Supplies the onboarding screen's fixed composable pieces as lambdas: the pager's page picker,
 * the two button labels, a mock application window and two feature cards. Each piece is built once
 * and handed to whichever layout slot expects its receiver scope.
 */
package com.telbero.teletravaillor.ui.onboarding

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Each member is a lambda held in a val, so every caller reuses one instance rather than building
 * a new lambda on each recomposition.
 */
object ComposableSingletonsOnboardingScreenKt {

    // Pager content: the last page is shown for any index past the second one.
    internal val pagerContent: @Composable PagerScope.(Int) -> Unit = { page ->
        when (page) {
            // A negative index also reaches the else branch, so PageSouris shows for it as well.
            0 -> PageEveille()
            1 -> PageModes()
            else -> PageSouris()
        }
    }

    /**
     * The RowScope receiver lets these labels fill slots that take Row-scoped content, such as a
     * Material3 Button's content.
     */
    internal val nextButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Suivant  →", fontWeight = FontWeight.Bold)
    }

    internal val startButtonLabel: @Composable RowScope.() -> Unit = {
        Text("C'est parti 🚀", fontWeight = FontWeight.Bold)
    }

    internal val appWindowContent: @Composable ColumnScope.() -> Unit = {
        Column(modifier = Modifier.padding(16.dp)) {
            // Three dots sit 6.dp apart above the app list, drawn in the order shown.
            Row {
                Dot(Color(0xFFFF5F57))
                Spacer(Modifier.width(6.dp))
                Dot(Color(0xFFFEBC2E))
                Spacer(Modifier.width(6.dp))
                Dot(Color(0xFF28C840))
            }
            Spacer(Modifier.height(16.dp))
            // The rows stack top to bottom in call order, each pairing a colour with its label.
            AppRow(Color(0xFF6264A7), "Microsoft Teams")
            AppRow(Color(0xFFE01E5A), "Slack")
            AppRow(Color(0xFF2D8CFF), "Zoom")
        }
    }

    internal val ghostCardContent: @Composable ColumnScope.() -> Unit = {
        Column(modifier = Modifier.padding(20.dp)) {
            // Title and body are both white, so the text stays legible only on the darker
            // background the enclosing card provides.
            Text(
                "👻 Souris fantôme",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
            Text(
                "Le téléphone se déguise en souris Bluetooth et bouge le curseur tout seul.",
                color = Color.White
            )
        }
    }

    internal val opticalCardContent: @Composable ColumnScope.() -> Unit = {
        Column(modifier = Modifier.padding(20.dp)) {
            Text(
                "🖱️ Sous la souris",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
            Text(
                "Pose une souris sur l'écran : vibrations + motif animé font le reste.",
                color = Color.White
            )
        }
    }
}
