@file:JvmName("AndroidFileRepositoryKt")

package com.galtavel.explorer.repository

/**
 * The Android factory for FileRepository.
 */
fun createPlatformFileRepository(): FileRepository = AndroidFileRepository()
