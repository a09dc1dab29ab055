/*
 * Shows a full-screen pattern that moves along a circle while running, keeps the display awake at
 * a set brightness with the system bars hidden, and can pulse the vibrator at intervals. One
 * `running` state drives everything. Changing it restarts the window effect, the frame loop that
 * advances `angle`, the vibration loop and the premium stop checker, and it also decides what the
 * Canvas draws. The Canvas reads `angle` to offset either 45° stripes or a repeated noise tile
 * built once per cell size. The stop checker can set `running` back to false by itself.
 */
package com.telbero.teletravaillor.ui.jiggler

import android.app.Activity
import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.telbero.teletravaillor.premium.PremiumStore
import com.telbero.teletravaillor.theme.Mango
import com.telbero.teletravaillor.theme.NuitViolette
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import kotlinx.coroutines.delay

// Taille de la tuile procédurale (px). Le déplacement s'enroule dessus
// (modulo) → aucune limite, idéal pour les animations infinies en boucle.
private const val TILE = 192

/**
 * Cellules aléatoires figées (graine fixe) : variées mais stables entre appels.
 */
private fun buildNoise(cell: Int): ImageBitmap {
    // The bitmap is always TILE×TILE and is filled in steps of `cell`. When `cell` does not divide
    // 192, the last row and column run past the edge and are clipped: with cell 50, x takes 0, 50,
    // 100 and 150, and the last square (150 to 200) is cut at 192.
    val bmp = ImageBitmap(TILE, TILE)
    val canvas = Canvas(bmp)
    val paint = Paint()
    // Because the seed is fixed, the same `cell` always gives the same pattern, so rebuilding it
    // through `remember(cell)` never changes the look.
    val rnd = Random(7)
    var x = 0
    while (x < TILE) {
        var y = 0
        while (y < TILE) {
            paint.color = if (rnd.nextBoolean()) Color.White else Color.Black
            canvas.drawRect(Rect(x.toFloat(), y.toFloat(), (x + cell).toFloat(), (y + cell).toFloat()), paint)
            y += cell
        }
        x += cell
    }
    return bmp
}

/**
 * Jiggler — tout-en-un. Bouton Lancer / Stop :
 *  - motif animé plein écran (anti-veille via FLAG_KEEP_SCREEN_ON +
 *    luminosité) ;
 *  - bouton ⚙ en haut pour ouvrir le paramétrage ;
 *  - séquence de vibreur (on/off) selon la configuration.
 */
@Composable
fun JigglerScreen(
    onSettings: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The start state comes from `autostart` only on first composition, because `remember` has no
    // key.
    var running by remember { mutableStateOf(JigglerConfig.autostart) }
    val speed = JigglerConfig.speed
    // The circle radius is in pixels. With `speed` read as pixels per second along the circle,
    // speed / radius gives an angular speed in radians per second.
    val radius = 140f
    // The clamp keeps `buildNoise` away from a zero or negative step, which would never end its
    // loops.
    val cell = JigglerConfig.size.coerceIn(2, 96)
    val stripes = JigglerConfig.pattern == "stripes"
    // The noise tile is built only in noise mode, and again only when `cell` changes.
    val noise = if (stripes) null else remember(cell) { buildNoise(cell) }

    val context = LocalContext.current
    val view = LocalView.current
    // If the view is not inside an Activity, this is null and every window change below is
    // skipped.
    val activity = view.context as? Activity

    // Vibreur (multi-version) : VibratorManager (31+) puis Vibrator.
    val vibrator = remember {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
    }

    // Anti-veille + luminosité uniquement pendant le fonctionnement.
    DisposableEffect(running) {
        // Because the effect is keyed on `running`, stopping first runs `onDispose`. That clears
        // keep-screen-on, gives brightness back to the system and shows the bars again. When
        // `running` is false, the body does nothing.
        val window = activity?.window
        if (running && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            window.attributes = window.attributes.apply {
                // The brightness is clamped to 0.1–1, and the attributes are reassigned to the
                // window so the new value takes effect.
                screenBrightness = JigglerConfig.brightness.coerceIn(0.1f, 1f)
            }
            WindowCompat.getInsetsController(window, view).apply {
                systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                hide(WindowInsetsCompat.Type.systemBars())
            }
        }
        onDispose {
            activity?.window?.let { w ->
                w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                w.attributes = w.attributes.apply {
                    screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                }
                WindowCompat.getInsetsController(w, view).show(WindowInsetsCompat.Type.systemBars())
            }
        }
    }

    // Angle du déplacement circulaire, avancé à chaque frame selon la vitesse.
    var angle by remember { mutableFloatStateOf(0f) }
    // The loop restarts whenever `running` or `speed` changes. Example: speed 280 gives 280 / 140
    // = 2 rad/s, so one full turn takes about 3.1 s.
    LaunchedEffect(running, speed) {
        if (!running) return@LaunchedEffect
        // While `last` is 0, the first frame only records its timestamp. This avoids a huge `dt`
        // measured from time zero.
        var last = 0L
        while (true) {
            withFrameNanos { now ->
                if (last != 0L) {
                    // The frame time is converted from nanoseconds to seconds: a 16.7 ms frame
                    // gives dt ≈ 0.0167.
                    val dt = (now - last) / 1_000_000_000f
                    angle += (speed / radius) * dt
                }
                last = now
            }
        }
    }

    // Vibreur en cycles (maintien ↔ pause). On vibre, on attend, on
    // recommence. Délai aléatoire actif uniquement en Version Premium.
    LaunchedEffect(running) {
        // Settings are read when the loop starts. Changing `vibrate` while running has no effect
        // until the next start.
        if (!running || !JigglerConfig.vibrate) return@LaunchedEffect
        val premium = PremiumStore.isPremium(context)
        while (true) {
            // The pulse lasts 50–2000 ms at amplitude 255, the highest `createOneShot` accepts.
            // `vibrate` returns right away, so each wait is measured from the start of the pulse.
            vibrator.vibrate(
                VibrationEffect.createOneShot(
                    JigglerConfig.vibMs.coerceIn(50L, 2000L),
                    255
                )
            )
            val pauseMs = 1000f * JigglerConfig.pauseSec
            // Random timing scales the pause by a factor from 0.5 up to 1.5: a 10 s pause becomes
            // 5–15 s.
            val wait = if (premium && JigglerConfig.randomTiming) {
                ((Random.nextFloat() + 0.5f) * pauseMs).toLong()
            } else pauseMs.toLong()
            delay(wait)
        }
    }

    // Premium — vérification périodique : stop à une heure précise et/ou
    // sous un seuil de batterie. Déclenche l'arrêt quand la condition est vraie.
    LaunchedEffect(running) {
        // Premium status is checked only when running starts.
        if (!running || !PremiumStore.isPremium(context)) return@LaunchedEffect
        // The stop time is measured from this start minute.
        val started = java.util.Calendar.getInstance()
        val minutesStart = started.get(java.util.Calendar.HOUR_OF_DAY) * 60 +
            started.get(java.util.Calendar.MINUTE)
        // The conditions are checked every 15 s. Setting `running` to false also cancels this
        // coroutine through its key, and `break` leaves the loop at once.
        while (running) {
            delay(15_000)
            if (JigglerConfig.stopAtEnabled) {
                val now = java.util.Calendar.getInstance()
                // This counts minutes since midnight. For example, 14:30 gives 870. Both times are
                // taken as minutes after the start, modulo a day, so the stop comes at the next
                // occurrence of the stop time: started at 23:00, a 00:30 stop lands after midnight.
                val minutesNow = now.get(java.util.Calendar.HOUR_OF_DAY) * 60 +
                    now.get(java.util.Calendar.MINUTE)
                // If the stop minute equals the start minute, the target is 0, so the run stops at
                // the first check.
                if ((minutesNow - minutesStart + 1440) % 1440 >=
                    (JigglerConfig.stopAtMinutes - minutesStart + 1440) % 1440
                ) { running = false; break }
            }
            if (JigglerConfig.stopBatteryEnabled) {
                val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                val pct = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                // Readings below 1 never stop the run. If `stopBatteryPct` is below 1, the range
                // is empty and the battery check never triggers.
                if (pct in 1..JigglerConfig.stopBatteryPct) { running = false; break }
            }
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart,
    ) {
        if (running) {
            // The Canvas exists only while running. It reads `angle` inside its draw block, so
            // each new angle triggers a redraw.
            androidx.compose.foundation.Canvas(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                // Décalage circulaire de rayon [radius].
                val ox = radius * cos(angle)
                val oy = radius * sin(angle)
                if (stripes) {
                    // Défilement périodique (1 période = 2 × cell) → jamais de saut.
                    val period = 2 * cell
                    // The double modulo keeps the shift in [0, period) even for a negative `ox`.
                    // With cell 10 the period is 20, and ox −25 gives −5, then 15.
                    val shift = ((ox % period) + period) % period
                    rotate(degrees = 45f) {
                        // Drawing starts one period early so the shift never leaves a gap. Stripes
                        // run from −maxDimension to 2× and are 3× tall, so they still cover the
                        // corners after the 45° rotation around the center.
                        var x = -size.maxDimension + shift - period
                        while (x < size.maxDimension * 2f) {
                            drawRect(
                                color = Color.White,
                                topLeft = Offset(x, -size.maxDimension),
                                size = Size(cell.toFloat(), size.maxDimension * 3f),
                            )
                            x += period
                        }
                    }
                } else {
                    // `noise` is null only in stripe mode, so this exit is a guard for the
                    // compiler's null check.
                    noise ?: return@Canvas
                    // The noise offset is folded into [0, TILE) on each axis: ox −50 gives sx 142,
                    // so the first tile starts at x = −50.
                    val sx = ((ox % TILE) + TILE) % TILE
                    val sy = ((oy % TILE) + TILE) % TILE
                    // Tiles start one tile before the edge and run past the far side, so any
                    // offset leaves no empty band.
                    var x = sx - TILE
                    while (x < size.width + TILE) {
                        var y = sy - TILE
                        while (y < size.height + TILE) {
                            drawImage(noise, topLeft = Offset(x, y))
                            y += TILE
                        }
                        x += TILE
                    }
                }
            }
        }

        // Bouton ⚙ : ouvrir le paramétrage (toujours disponible, en haut).
        Row(
            modifier = Modifier
                .align(Alignment.TopStart)
                .statusBarsPadding()
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                "🖱️ Sous la souris",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            // This empty weighted box takes up the free width and pushes the gear button to the
            // end of the row.
            Box(Modifier.weight(1f))
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(50))
                    .background(Color.White.copy(alpha = 0.15f))
                    .clickable { onSettings() },
                contentAlignment = Alignment.Center,
            ) {
                Text("⚙", color = Color.White, style = MaterialTheme.typography.titleLarge)
            }
        }

        if (!running) {
            // The hint is shown only while stopped, centered under the top row.
            Text(
                "Lance, puis pose ta souris au centre de l'écran.",
                modifier = Modifier.align(Alignment.Center).padding(32.dp),
                color = Color.White.copy(alpha = 0.8f),
            )
        }

        // Bouton Lancer / Stop en bas à droite, sans effet visuel au clic.
        val source = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .navigationBarsPadding()
                .padding(28.dp)
                .size(72.dp)
                .clip(RoundedCornerShape(50))
                .background(Mango)
                .clickable(interactionSource = source, indication = null) { running = !running },
            contentAlignment = Alignment.Center,
        ) {
            Text(
                if (running) "■" else "▶",
                color = NuitViolette,
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.headlineMedium,
            )
        }
    }
}
