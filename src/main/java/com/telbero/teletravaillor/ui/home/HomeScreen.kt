/*
 * Draws the home screen as one scrolling column: a title row with an overflow menu, a tagline, two
 * full-width cards that start the two modes, and a closing tip. Navigation is passed back to the
 * caller through the four callbacks. Sharing and the two legal pages are handled here instead, by
 * starting Android intents with the composition's Context. The menu's open state lives inside this
 * composable, and each menu item closes the menu before it runs its action.
 */
package com.telbero.teletravaillor.ui.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Base address used to build the privacy and terms links, and also appended to the share text.
 */
private const val SITE = "https://site.example"

@Composable
fun HomeScreen(
    onGhost: () -> Unit,
    onOptical: () -> Unit,
    onHelp: () -> Unit,
    onPremium: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Whether the dropdown is showing. Because it is held in remember, it survives recomposition
    // and starts closed the first time the screen is composed.
    var menu by remember { mutableStateOf(false) }
    // Read here during composition because the menu's onClick lambdas run outside composition and
    // cannot read LocalContext themselves.
    val context = LocalContext.current
    // Vertical scrolling keeps the cards and the tip reachable when the screen is too short to
    // show everything.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title all leftover width in the row, which pushes the menu
            // button to the right edge.
            Text(
                "Teletravaillor",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.displaySmall,
                fontWeight = FontWeight.Black,
                color = MaterialTheme.colorScheme.primary,
            )
            // The DropdownMenu is placed inside this Box, so it opens anchored at the round button
            // rather than somewhere else on the screen.
            Box(contentAlignment = Alignment.TopStart) {
                // RoundedCornerShape(50) means 50 percent corners, which turns the 44dp square
                // into a circle.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(50))
                        .background(MaterialTheme.colorScheme.surface)
                        .clickable { menu = true },
                    contentAlignment = Alignment.Center,
                ) {
                    Text("⋮", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Black)
                }
                DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                    // Each item sets menu to false before acting, so the menu is already closed
                    // when the action navigates away or launches another activity.
                    DropdownMenuItem(text = { Text("⭐  Premium") }, onClick = { menu = false; onPremium() })
                    DropdownMenuItem(text = { Text("❓  Comment ça marche") }, onClick = { menu = false; onHelp() })
                    DropdownMenuItem(text = { Text("📤  Partager l'app") }, onClick = { menu = false; share(context) })
                    DropdownMenuItem(text = { Text("🔒  Confidentialité") }, onClick = { menu = false; open(context, "$SITE/privacy.html") })
                    DropdownMenuItem(text = { Text("📄  Conditions") }, onClick = { menu = false; open(context, "$SITE/terms.html") })
                }
            }
        }
        Text("Ton PC reste éveillé. Toi, tu vis ta vie. 😎", style = MaterialTheme.typography.titleMedium)
        // The whole card is the click target: this primary-coloured card calls onGhost, and the
        // secondary one below calls onOptical.
        Card(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onGhost),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primary),
        ) {
            Text("Souris fantôme\nLa souris bouge seule, invisible.", modifier = Modifier.padding(20.dp), fontWeight = FontWeight.Bold)
        }
        Card(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onOptical),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondary),
        ) {
            Text("Sous la souris\nLe capteur vibre et le PC ne dort jamais.", modifier = Modifier.padding(20.dp), fontWeight = FontWeight.Bold)
        }
        Text(
            "Astuce : commence par la Souris fantôme. Si le Bluetooth du PC est verrouillé, bascule sur Sous la souris avec le vibreur.",
            color = MaterialTheme.colorScheme.tertiary,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * Hands the URL to whichever app handles ACTION_VIEW for it, usually a browser.
 */
private fun open(context: Context, url: String) =
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

/**
 * Builds a plain-text send intent and wraps it in a chooser titled Partager, so the user picks the
 * target app each time.
 */
private fun share(context: Context) {
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, "Teletravaillor garde ton PC éveillé tout seul 👻 $SITE")
    context.startActivity(Intent.createChooser(intent, "Partager"))
}
