/*
 * Brand colours as ARGB hex: rose, violet and mango each come in a strong and a soft tone, plus
 * night-violet and cream backgrounds.
 */
package com.telbero.teletravaillor.theme

import androidx.compose.ui.graphics.Color

val RosePunch = Color(0xFFFF4E88)
val RoseSoft = Color(0xFFFF8FB5)
val VioletPop = Color(0xFF8A4FFF)
val VioletSoft = Color(0xFFB99CFF)
val Mango = Color(0xFFFFB300)
val MangoSoft = Color(0xFFFFD466)
val NuitViolette = Color(0xFF1B1029)
val SurfaceNuit = Color(0xFF2A1A40)
val CremeFraiche = Color(0xFFFFF8F2)
