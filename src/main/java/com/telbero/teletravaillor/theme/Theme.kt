/*
 * Wraps Compose content in MaterialTheme with the shared Typography. It picks one of two fixed
 * colour schemes from the system dark-mode setting, unless the caller passes darkTheme.
 */
package com.telbero.teletravaillor.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Dark mode uses the soft tones on deep-violet backgrounds, with night-violet text on the pale
 * accents.
 */
private val DarkColorScheme: ColorScheme = darkColorScheme(
    primary = RoseSoft,
    onPrimary = NuitViolette,
    secondary = VioletSoft,
    onSecondary = NuitViolette,
    tertiary = MangoSoft,
    onTertiary = NuitViolette,
    background = NuitViolette,
    onBackground = Color(0xFFF4EDFF),
    surface = SurfaceNuit,
    onSurface = Color(0xFFF4EDFF),
)

/**
 * Light mode uses the strong tones with white text over a cream background.
 */
private val LightColorScheme: ColorScheme = lightColorScheme(
    primary = RosePunch,
    onPrimary = Color.White,
    secondary = VioletPop,
    onSecondary = Color.White,
    tertiary = Mango,
    onTertiary = Color.White,
    background = CremeFraiche,
    onBackground = Color(0xFF2A1A2E),
    surface = Color.White,
    onSurface = Color(0xFF2A1A2E),
)

@Composable
fun TeletravaillorTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // The choice is only between these two prebuilt schemes, so no wallpaper-based dynamic colour
    // is used.
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
