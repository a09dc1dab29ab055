package com.telbero.teletravaillor.ghost

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random
import kotlinx.coroutines.delay

/**
 * Mode furtif : un geste « de vraie main » tiré au hasard (ligne, verticale, arc ou boucle), joué
 * en petits pas avec un léger tremblement et des pauses irrégulières.
 *
 * [drift] tient la position du curseur (px) par rapport au début du premier geste. Chaque geste
 * ramène la moitié de cet écart, si bien que le curseur erre sans jamais partir loin.
 */
suspend fun performHumanGesture(nudge: (Int, Int) -> Unit, rnd: Random, drift: FloatArray) {
    val steps = 8 + rnd.nextInt(10)
    val length = 20f + rnd.nextFloat() * 60f
    val heading = rnd.nextFloat() * 2f * PI.toFloat()
    val kind = rnd.nextInt(4)
    // Offset of the gesture at t in 0..1, from where it starts.
    val shape: (Float) -> Pair<Float, Float> = when (kind) {
        0 -> { t -> Pair(length * t * cos(heading), length * t * sin(heading)) }
        1 -> {
            val dir = if (rnd.nextBoolean()) 1f else -1f
            { t -> Pair(0f, dir * length * t) }
        }
        else -> {
            // An arc sweeps half a turn; a loop a whole one, on a smaller circle, back to its start.
            val sweep = if (kind == 2) PI.toFloat() else 2f * PI.toFloat()
            val r = if (kind == 2) length / 2f else length / 4f
            { t ->
                Pair(
                    r * (cos(heading + sweep * t) - cos(heading)),
                    r * (sin(heading + sweep * t) - sin(heading)),
                )
            }
        }
    }
    val startX = drift[0]
    val startY = drift[1]
    for (i in 1..steps) {
        val t = i.toFloat() / steps
        val (sx, sy) = shape(t)
        // Tremor on every step but the last, so each gesture ends exactly where it was aimed.
        val tremor = if (i < steps) 1.5f else 0f
        val targetX = startX * (1f - 0.5f * t) + sx + (rnd.nextFloat() * 2f - 1f) * tremor
        val targetY = startY * (1f - 0.5f * t) + sy + (rnd.nextFloat() * 2f - 1f) * tremor
        val dx = (targetX - drift[0]).roundToInt()
        val dy = (targetY - drift[1]).roundToInt()
        if (dx != 0 || dy != 0) nudge(dx, dy)
        drift[0] += dx
        drift[1] += dy
        delay(8L + rnd.nextInt(25))
    }
}
