package com.telbero.teletravaillor.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telbero.teletravaillor.theme.Mango
import com.telbero.teletravaillor.theme.RosePunch
import com.telbero.teletravaillor.theme.VioletPop

private val Encre = Color(0xFF1B1029)

/** L'écran de vente : avantages du Premium et deux tarifs. */
@Composable
fun PaywallScreen(
    onClose: () -> Unit,
    onPurchased: () -> Unit,
) {
    val ctx = LocalContext.current
    var lifetime by remember { mutableStateOf(true) } // sélectionné par défaut

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(VioletPop, RosePunch)))
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Bouton fermer
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
        ) {
            Box(modifier = Modifier.weight(1f))
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(50))
                    .background(Color.White.copy(alpha = 0.2f))
                    .clickable { onClose() },
                contentAlignment = Alignment.Center,
            ) { Text("✕", color = Color.White, fontWeight = FontWeight.Bold) }
        }

        Spacer(Modifier.height(8.dp))
        Text("✨", style = MaterialTheme.typography.displayMedium)
        Text(
            "Teletravaillor+",
            color = Color.White, fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.displaySmall,
        )
        Text(
            "Mouvements 100 % humains, minuterie imprévisible : indétectable. Plus les automatismes de confort.",
            color = Color.White.copy(alpha = 0.95f),
            style = MaterialTheme.typography.titleMedium,
        )

        Spacer(Modifier.height(20.dp))

        // --- Avantages ---
        Feature("🥷", "Mode furtif — 100 % indétectable",
            "Le curseur bouge comme une vraie main : lignes, verticales, arcs, boucles, avec un léger tremblement, et un rythme imprévisible.")
        Feature("⏰", "Arrêt programmé", "L'app s'arrête toute seule à l'heure que tu choisis.")
        Feature("🔋", "Arrêt à batterie basse", "Coupe automatiquement quand la batterie descend trop.")
        Feature("💜", "Soutien au projet", "Une app gratuite, sans pub, développée avec soin.")

        Spacer(Modifier.height(20.dp))

        // --- Tarifs ---
        PlanCard(
            name = "À vie",
            price = "4,99 €",
            sub = "Paiement unique",
            selected = lifetime,
            badge = "POPULAIRE",
            onClick = { lifetime = true },
        )
        Spacer(Modifier.height(12.dp))
        PlanCard(
            name = "Mensuel",
            price = "1,99 € / mois",
            sub = "Résiliable à tout moment",
            selected = !lifetime,
            badge = null,
            onClick = { lifetime = false },
        )

        Spacer(Modifier.height(20.dp))

        // --- Achat ---
        Button(
            onClick = {
                // Débloque directement le Premium
                PremiumStore.setPremium(ctx, true)
                onPurchased()
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Mango, contentColor = Encre),
        ) {
            Text(
                if (lifetime) "Débloquer à vie" else "S'abonner",
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.titleMedium,
            )
        }

        TextButton(
            onClick = {
                // Restaurer l'achat
                PremiumStore.setPremium(ctx, true)
                onPurchased()
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Restaurer mes achats", color = Color.White) }

        Text(
            "Achat géré par Google Play une fois l'app publiée. Sans engagement caché.",
            color = Color.White.copy(alpha = 0.8f),
            style = MaterialTheme.typography.labelSmall,
        )
        Spacer(Modifier.height(16.dp))
    }
}

@Composable
private fun Feature(emoji: String, title: String, body: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(emoji, style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.width(14.dp))
        Column {
            Text(title, color = Color.White, fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium)
            Text(body, color = Color.White.copy(alpha = 0.9f),
                style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
private fun PlanCard(
    name: String, price: String, sub: String,
    selected: Boolean, badge: String?, onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(if (selected) Color.White else Color.White.copy(alpha = 0.15f))
            .border(if (selected) 3.dp else 0.dp, Mango, RoundedCornerShape(18.dp))
            .clickable { onClick() }
            .padding(20.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(name, color = if (selected) Encre else Color.White,
                        fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                    if (badge != null) {
                        Spacer(Modifier.width(8.dp))
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(50))
                                .background(Mango)
                                .padding(horizontal = 10.dp, vertical = 2.dp),
                        ) {
                            Text(badge, color = Encre, fontWeight = FontWeight.Black,
                                style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
                Text(sub, color = if (selected) Encre.copy(alpha = 0.7f) else Color.White.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.bodySmall)
            }
            Text(price, color = if (selected) Encre else Color.White,
                fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge)
        }
    }
}
