/*
 * Fixed DataRepository: because flow {} is cold, every collector gets one single-item list, then
 * completion.
 */
package com.telbero.teletravaillor.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class DefaultDataRepository : DataRepository {
    private val data = flow {
        emit(listOf("Android"))
    }

    override fun getData(): Flow<List<String>> = data
}
