package com.galtavel.explorer.repository

import com.galtavel.explorer.model.QuickJumpItem
import com.galtavel.explorer.model.QuickJumpType

/**
 * Provider interface for finding and loading Quick Jump items for a specific category.
 */
interface QuickJumpProvider {
    /**
     * Each provider supplies items for the single category named here.
     */
    val type: QuickJumpType
    suspend fun getItems(): List<QuickJumpItem>
}
