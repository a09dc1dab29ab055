package com.telbero.teletravaillor.ui.settings

import android.app.TimePickerDialog
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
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
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telbero.teletravaillor.premium.PremiumStore
import com.telbero.teletravaillor.theme.Mango
import com.telbero.teletravaillor.theme.NuitViolette
import com.telbero.teletravaillor.ui.jiggler.JigglerConfig

@Composable
fun SettingsScreen(onBack: () -> Unit, onPaywall: () -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current

    // Read each time the screen enters composition, so a purchase on the paywall shows on return;
    // turning premium off below updates it at once.
    var premium by remember { mutableStateOf(PremiumStore.isPremium(context)) }

    // Each value is read from JigglerConfig once, when the screen first composes. Later changes
    // made to JigglerConfig elsewhere do not show here while the screen stays composed.
    var vibrate by remember { mutableStateOf(JigglerConfig.vibrate) }
    // Held as a float for the Slider. persist() truncates it to a Long, so 999.7 ms becomes 999.
    var vibMs by remember { mutableFloatStateOf(JigglerConfig.vibMs.toFloat()) }
    var pauseSec by remember { mutableFloatStateOf(JigglerConfig.pauseSec) }
    var brightness by remember { mutableFloatStateOf(JigglerConfig.brightness) }
    // Only the exact string "stripes" selects stripes. Any other stored pattern shows as noise,
    // and the next persist() rewrites it as "noise".
    var stripes by remember { mutableStateOf(JigglerConfig.pattern == "stripes") }
    var size by remember { mutableFloatStateOf(JigglerConfig.size.toFloat()) }
    var speed by remember { mutableFloatStateOf(JigglerConfig.speed) }
    // Premium-only states
    var randomTiming by remember { mutableStateOf(JigglerConfig.randomTiming) }
    var stopAtEnabled by remember { mutableStateOf(JigglerConfig.stopAtEnabled) }
    var stopAtMinutes by remember { mutableIntStateOf(JigglerConfig.stopAtMinutes) }
    var stopBatteryEnabled by remember { mutableStateOf(JigglerConfig.stopBatteryEnabled) }
    var stopBatteryPct by remember { mutableFloatStateOf(JigglerConfig.stopBatteryPct.toFloat()) }

    // Copies every field back to JigglerConfig, not only the one that changed, then saves once.
    // Sliders call this only when a drag ends, so a drag saves once rather than on every frame.
    fun persist() {
        JigglerConfig.vibrate = vibrate
        JigglerConfig.vibMs = vibMs.toLong()
        JigglerConfig.pauseSec = pauseSec
        JigglerConfig.brightness = brightness
        JigglerConfig.pattern = if (stripes) "stripes" else "noise"
        // Truncated to whole pixels, so 23.9 is stored as 23.
        JigglerConfig.size = size.toInt()
        JigglerConfig.speed = speed
        JigglerConfig.randomTiming = randomTiming
        JigglerConfig.stopAtEnabled = stopAtEnabled
        JigglerConfig.stopAtMinutes = stopAtMinutes
        JigglerConfig.stopBatteryEnabled = stopBatteryEnabled
        JigglerConfig.stopBatteryPct = stopBatteryPct.toInt()
        JigglerConfig.save(context)
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ScreenHeader("Réglages", onBack)

        Column(
            modifier = Modifier
                .padding(start = 20.dp, end = 20.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // --- Vibration (free) ---
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Vibration",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium
                )
                // A toggle saves at once, unlike the sliders, which wait for the drag to end.
                Switch(checked = vibrate, onCheckedChange = {
                    vibrate = it; persist()
                })
            }
            Text(
                "Fait bouger physiquement la souris posée. Fonctionne avec toutes les souris.",
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(Modifier.height(10.dp))

            // format() uses the default locale, so 1200 ms reads "1,2 s" under French and "1.2 s"
            // under English.
            Label("Durée de vibration", "%.1f s".format(vibMs / 1000f))
            Slider(
                value = vibMs,
                onValueChange = { vibMs = it },
                valueRange = 100f..1500f,
                onValueChangeFinished = { persist() })
            Label("Intervalle entre impulsions", intervalLabel(pauseSec))
            Slider(
                value = pauseSec,
                onValueChange = { pauseSec = it },
                valueRange = 5f..180f,
                onValueChangeFinished = { persist() })
            // Brightness is stored as a 0.3 to 1 fraction and shown as a truncated percentage, for
            // example 0.857 gives "85 %".
            Label("Luminosité de l'écran", "${(brightness * 100).toInt()} %")
            Slider(
                value = brightness,
                onValueChange = { brightness = it },
                valueRange = 0.3f..1f,
                onValueChangeFinished = { persist() })

            Spacer(Modifier.height(10.dp))
            Text("Motif", style = MaterialTheme.typography.titleMedium)
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top
            ) {
                // Picking a pattern saves at once. The two choices always stay mutually exclusive
                // because both read the same flag.
                Choice("Rayures", stripes) { stripes = true; persist() }
                Choice("Bruit", !stripes) { stripes = false; persist() }
            }
            Label("Taille du motif", "${size.toInt()} px")
            Slider(
                value = size,
                onValueChange = { size = it },
                valueRange = 8f..64f,
                onValueChangeFinished = { persist() })
            Label("Vitesse du motif", speed.toInt().toString())
            Slider(
                value = speed,
                onValueChange = { speed = it },
                valueRange = 100f..800f,
                onValueChangeFinished = { persist() })

            Spacer(Modifier.height(20.dp))
            HorizontalDivider()
            Spacer(Modifier.height(12.dp))

            // --- Premium header ---
            Row(
                Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Teletravaillor+",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Black
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    if (premium) "✨ Actif"
                    else "🔒",
                    style = MaterialTheme.typography.titleMedium
                )
            }
            // The unlock card only appears without premium and opens the paywall when tapped.
            if (!premium) {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onPaywall),
                    colors = CardDefaults.cardColors(containerColor = Mango),
                ) {
                    // A fixed dark text colour keeps the label readable on the mango background,
                    // whatever the theme.
                    Text(
                        "Débloquer le premium",
                        Modifier.padding(14.dp),
                        color = Color(0xFF1A1A1D),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Black
                    )
                }
                Spacer(Modifier.height(8.dp))
            }

            // Stealth / random timing
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start) {
                    Text("🥷 Mode furtif", style = MaterialTheme.typography.titleMedium)
                    Text(
                        "Mouvements humains aléatoires + minuterie irrégulière. 100 % indétectable.",
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // When not premium, the switch shows off but the stored randomTiming is kept, and
                // persist() still writes it unchanged. Because the switch is disabled,
                // onCheckedChange cannot fire then.
                Switch(
                    checked = randomTiming && premium,
                    onCheckedChange = { randomTiming = it; persist() },
                    enabled = premium
                )
            }

            // Auto-stop schedule
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start) {
                    Text("⏰ Arrêt programmé", style = MaterialTheme.typography.titleMedium)
                    Text(
                        if (stopAtEnabled) "Arrêt à ${timeLabel(stopAtMinutes)}"
                        else "Désactivé",
                        color = if (premium) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f),
                        modifier = Modifier.clickable(enabled = premium && stopAtEnabled) {
                            // Stores the time as minutes since midnight, for example 17:30 gives
                            // 17 * 60 + 30 = 1050. The picker opens at stopAtMinutes / 60 and
                            // stopAtMinutes % 60, in 24-hour mode.
                            TimePickerDialog(context, { _, hh, mm -> stopAtMinutes = hh * 60 + mm; persist() },
                                stopAtMinutes / 60, stopAtMinutes % 60, true).show()
                        },
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Switch(checked = premium && stopAtEnabled,
                    onCheckedChange = { stopAtEnabled = it; persist() }, enabled = premium)
            }

            // Low-battery stop
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start) {
                    Text("🔋 Arrêt à batterie basse", style = MaterialTheme.typography.titleMedium)
                    Text(
                        if (stopBatteryEnabled) "Sous ${stopBatteryPct.toInt()} %" else "Désactivé",
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Switch(checked = premium && stopBatteryEnabled,
                    onCheckedChange = { stopBatteryEnabled = it; persist() }, enabled = premium)
            }
            // The threshold slider appears only when both conditions hold. The value runs from 5
            // to 50 and is truncated on save, so 17.8 is stored as 17.
            if (premium && stopBatteryEnabled) {
                Slider(value = stopBatteryPct, onValueChange = { stopBatteryPct = it },
                    valueRange = 5f..50f, onValueChangeFinished = { persist() })
            }

            // Turns premium off again
            if (premium) {
                Spacer(Modifier.height(10.dp))
                Button(
                    onClick = {
                        PremiumStore.setPremium(context, false)
                        premium = false
                    },
                    colors = ButtonDefaults.buttonColors(
                        MaterialTheme.colorScheme.surface,
                        MaterialTheme.colorScheme.onSurface
                    )
                ) { Text("Désactiver le premium") }
            }

            Spacer(Modifier.height(16.dp))
            Text(
                "💡 La vibration suffit dans la plupart des cas. Garde la luminosité assez haute et l'écran propre.",
                color = MaterialTheme.colorScheme.tertiary,
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Values under 60 seconds read as "45 s". From 60 up they read as minutes and zero-padded seconds,
 * for example 125 gives "2m 05s". Any fraction is dropped first.
 */
private fun intervalLabel(sec: Float): String {
    val s = sec.toInt(); return if (s < 60) "$s s" else "%dm %02ds".format(s / 60, s % 60)
}

/**
 * Expects 0 to 1439 minutes, for example 1050 gives "17:30". Larger values would show hours past
 * 23.
 */
private fun timeLabel(min: Int): String = "%02d:%02d".format(min / 60, min % 60)

/**
 * A round "←" button calling onBack, then the screen's title. Réglages and Comment ça marche share it.
 */
@Composable
internal fun ScreenHeader(title: String, onBack: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(16.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(50))
                .background(MaterialTheme.colorScheme.surface)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center
        ) { Text("←", style = MaterialTheme.typography.titleLarge) }
        Spacer(Modifier.width(12.dp))
        Text(
            title,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.headlineSmall
        )
    }
}

/**
 * A setting name on the left that takes the remaining width, with its current value right-aligned.
 */
@Composable
private fun Label(name: String, value: String) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            name,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge
        )
        Text(
            value,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Declared on RowScope so weight(1f) can split the row evenly between the choices.
 */
@Composable
private fun RowScope.Choice(text: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .weight(1f)
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) Mango else MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = if (selected) NuitViolette else MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold
        )
    }
}
