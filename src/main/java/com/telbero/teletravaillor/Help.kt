package com.telbero.teletravaillor

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** Navigation key for the Help screen. */
@Serializable
data object Help : NavKey
