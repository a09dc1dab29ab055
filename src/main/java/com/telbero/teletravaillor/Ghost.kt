package com.telbero.teletravaillor

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** Navigation key for the Ghost screen. */
@Serializable
data object Ghost : NavKey
