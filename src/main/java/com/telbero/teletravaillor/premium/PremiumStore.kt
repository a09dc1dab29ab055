/*
 * Stores one premium flag as a boolean in the app-private "teletravaillor" preferences; it reads
 * as false until set.
 */
package com.telbero.teletravaillor.premium

import android.content.Context

object PremiumStore {
    private const val PREFS = "teletravaillor"
    private const val KEY = "premium"

    fun isPremium(ctx: Context): Boolean =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, false)

    /**
     * apply() writes to disk in the background, but a read right after already sees the new value.
     */
    fun setPremium(ctx: Context, value: Boolean) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY, value).apply()
    }
}
