package com.telbero.teletravaillor

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** Navigation key for the Optical Jiggler screen. */
@Serializable
data object Optical : NavKey
