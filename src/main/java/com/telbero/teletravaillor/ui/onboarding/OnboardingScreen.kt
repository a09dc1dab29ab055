package com.telbero.teletravaillor.ui.onboarding

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.telbero.teletravaillor.theme.Mango
import com.telbero.teletravaillor.theme.NuitViolette
import com.telbero.teletravaillor.theme.RosePunch
import com.telbero.teletravaillor.theme.VioletPop
import kotlinx.coroutines.launch

private val Vert = Color(0xFF2ECC71)

@Composable
fun OnboardingScreen(onDone: () -> Unit) {
    // Must equal the number of branches in the `when` below. A higher count would show blank
    // pages, and a lower one would hide the last page along with its finish button.
    val pages    = 3
    // The lambda supplies the page count. The pager reads it again when it changes, so it stays in
    // step with `pages`.
    val pager    = rememberPagerState { pages }
    val scope    = rememberCoroutineScope()
    val view     = LocalView.current

    // Cache les barres système pendant toute la durée de l'onboarding
    DisposableEffect(Unit) {
        // The cast gives null when the context is not an Activity. In that case no controller is
        // built, and the bars are neither hidden nor restored.
        val window = (view.context as? Activity)?.window
        val controller = window?.let { WindowInsetsControllerCompat(it, view) }
        controller?.apply {
            // A swipe from the edge shows the bars only for a moment. They then hide again without
            // the state changing.
            systemBarsBehavior = WindowInsetsControllerCompat
                .BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
        // Réapparaissent automatiquement quand on quitte l'onboarding
        onDispose { controller?.show(WindowInsetsCompat.Type.systemBars()) }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // The weight lets the pager fill the height left over once the bottom row is measured, so
        // the row stays on screen.
        HorizontalPager(state = pager, modifier = Modifier.weight(1f)) { page ->
            when (page) {
                0 -> PageEveille()
                1 -> PageModes()
                2 -> PageSouris()
            }
        }

        // Barre de navigation basse
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Indicateurs pagination
            repeat(pages) { i ->
                val actif = i == pager.currentPage
                // The active indicator widens from 10 dp to 26 dp. RoundedCornerShape(50) is a
                // percentage, so each indicator is a circle or a pill.
                Box(
                    Modifier
                        .padding(end = 8.dp)
                        .height(10.dp)
                        .width(if (actif) 26.dp else 10.dp)
                        .clip(RoundedCornerShape(50))
                        .background(
                            if (actif) Mango
                            else MaterialTheme.colorScheme.onBackground.copy(alpha = 0.25f)
                        )
                )
            }
            // Pushes the button to the right end of the row, after the indicators.
            Spacer(Modifier.weight(1f))
            // The last index is pages - 1, which is 2 here. The pager can still be swiped, but
            // onDone is only reachable from this final page.
            if (pager.currentPage < pages - 1) {
                // The target is read when the button is clicked. It never goes past the last page,
                // because this button is not shown there.
                TextButton(onClick = { scope.launch { pager.animateScrollToPage(pager.currentPage + 1) } }
                ) { Text("Suivant →", fontWeight = FontWeight.Bold) }
            } else {
                Button(
                    onClick = onDone,
                    colors  = ButtonDefaults.buttonColors(
                        containerColor = Mango, contentColor = NuitViolette)
                ) { Text("C'est parti ! 🚀", fontWeight = FontWeight.Black) }
            }
        }
    }
}

@Composable
internal fun PageEveille() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.linearGradient(listOf(RosePunch, VioletPop)))
            .padding(28.dp),
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            "Garde ton PC\néveillé.",
            style      = MaterialTheme.typography.displaySmall,
            color      = Color.White,
            fontWeight = FontWeight.Black
        )
        Spacer(Modifier.height(12.dp))
        Text(
            "Ton statut reste vert sur Teams, Slack et Zoom. Automatiquement.",
            style = MaterialTheme.typography.titleMedium,
            color = Color.White.copy(alpha = 0.95f)
        )
        Spacer(Modifier.height(28.dp))
        Card(
            colors = CardDefaults.cardColors(containerColor = Color(0xFF241436))
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                // The first argument only colours the square on the left. The dot and the "Actif"
                // label are always Vert.
                AppRow(Vert, "Microsoft Teams")
                AppRow(Vert, "Slack")
                AppRow(Vert, "Zoom")
            }
        }
    }
}

@Composable
internal fun PageModes() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(28.dp),
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            "Deux modes,\nzéro veille.",
            style      = MaterialTheme.typography.displaySmall,
            color      = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Black
        )
        Spacer(Modifier.height(24.dp))
        Card(colors = CardDefaults.cardColors(containerColor = RosePunch)) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text("⚡ MODE MOUVEMENT",
                    fontWeight = FontWeight.Black,
                    color      = Color(0xFF111111))
                Text("Déplacement humain du curseur — 2 à 8 px par seconde.",
                    color = Color(0xFF111111))
            }
        }
        Spacer(Modifier.height(16.dp))
        Card(colors = CardDefaults.cardColors(containerColor = VioletPop)) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text("☕ MODE CAFÉINE",
                    fontWeight = FontWeight.Black,
                    color      = Color(0xFF111111))
                Text("Aucune action réelle. Diode verte, écran allumé. Indétectable.",
                    color = Color(0xFF111111))
            }
        }
    }
}

@Composable
internal fun PageSouris() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(28.dp),
        verticalArrangement   = Arrangement.Center,
        horizontalAlignment   = Alignment.CenterHorizontally
    ) {
        Text("🖱️✅", style = MaterialTheme.typography.displayMedium)
        Spacer(Modifier.height(20.dp))
        Text(
            "Marche avec\ntoutes les souris.",
            style      = MaterialTheme.typography.displaySmall,
            color      = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Black,
            textAlign  = TextAlign.Center
        )
        Spacer(Modifier.height(16.dp))
        Text(
            "Optique, laser, infrarouge, Bluetooth… Grâce aux vibrations " +
            "et au mode Souris fantôme, aucune souris ne résiste. Même ta " +
            "Logitech la plus capricieuse.",
            style     = MaterialTheme.typography.titleMedium,
            color     = MaterialTheme.colorScheme.onBackground,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
internal fun Dot(c: Color) {
    Box(Modifier.size(12.dp).clip(RoundedCornerShape(50)).background(c))
}

@Composable
internal fun AppRow(c: Color, name: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(30.dp).clip(RoundedCornerShape(8.dp)).background(c))
        Spacer(Modifier.width(12.dp))
        Text(name, modifier = Modifier.weight(1f), color = Color.White)
        // The dot uses Vert rather than c, so it stays green whatever colour is passed in.
        Box(Modifier.size(8.dp).clip(RoundedCornerShape(50)).background(Vert)); Spacer(Modifier.width(6.dp))
        Text("Actif", color = Vert, fontWeight = FontWeight.Bold)
    }
}
