package com.galtavel.explorer.viewmodel

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.HotspotState
import com.galtavel.explorer.model.IncomingTransferRequest
import com.galtavel.explorer.model.PeerDevice
import com.galtavel.explorer.model.TransferProgress
import com.galtavel.explorer.sync.ScannedWifiInfo

/**
 * Every property is a val with a default, so SyncUiState() is the starting state and any change
 * needs a new instance via the generated copy(). Equality compares all twenty-two constructor
 * properties.
 */
data class SyncUiState(
    val deviceName: String = "",
    val peers: List<PeerDevice> = emptyList(),
    val isDiscovering: Boolean = false,
    val transferProgress: TransferProgress? = null,
    val lastReceivedFile: FileItem? = null,
    val manualIp: String = "",
    val activeSendFile: FileItem? = null,
    val activeHotspotFile: FileItem? = null,
    val hotspotShareUrl: String = "",
    val webDropUrl: String = "",
    val isWebDropQrVisible: Boolean = false,
    val incomingRequest: IncomingTransferRequest? = null,
    val myDevicePin: String = "",
    val deviceIp: String = "",
    val hotspotState: HotspotState = HotspotState(),
    val scannedWifi: ScannedWifiInfo? = null,
    val scannedNotice: String? = null,
    val isManualQrInputVisible: Boolean = false,
    val sourceFilesVersion: Long = 0L,
    val localDeviceUid: String = "",
    val isScanning: Boolean = false,
    val errorMessage: String? = null
)
