/*
 * Supplies shared code with the Android sync repository wrapping the given files.
 */
@file:JvmName("AndroidSyncRepositoryKt")

package com.galtavel.explorer.repository

fun createPlatformSyncRepository(fileRepository: FileRepository): SyncRepository =
    AndroidSyncRepository(fileRepository)
