/*
 * Abstraction that exposes app data as a Flow emitting lists of strings.
 */
package com.telbero.teletravaillor.data

import kotlinx.coroutines.flow.Flow

interface DataRepository {
    fun getData(): Flow<List<String>>
}
