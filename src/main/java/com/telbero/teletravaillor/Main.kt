package com.telbero.teletravaillor

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** Navigation key for the Home screen. */
@Serializable
data object Main : NavKey
