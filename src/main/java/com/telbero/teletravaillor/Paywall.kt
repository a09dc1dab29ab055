package com.telbero.teletravaillor

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/** Navigation key for the Paywall screen. */
@Serializable
data object Paywall : NavKey
