@file:JvmName("FileRepositoryKt")

package com.galtavel.explorer.repository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Constant flow shared by repositories that never report a downloads access issue. */
internal val EmptyAccessIssueFlow: StateFlow<FolderAccessIssue?> = MutableStateFlow<FolderAccessIssue?>(null)
