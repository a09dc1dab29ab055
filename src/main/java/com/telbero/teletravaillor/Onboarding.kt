package com.telbero.teletravaillor

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** Navigation key for the Onboarding screen. */
@Serializable
data object Onboarding : NavKey
