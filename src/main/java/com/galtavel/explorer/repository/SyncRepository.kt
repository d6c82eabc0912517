/*
 * Declares the contract for peer-to-peer file sharing: discovering peers, sending files to them,
 * accepting or declining incoming transfers, and sharing one file over a hotspot. Observable state
 * is exposed as StateFlows, while actions are plain or suspend calls. Only shutdown has a default
 * body, and that body does nothing.
 */
package com.galtavel.explorer.repository

import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.HotspotState
import com.galtavel.explorer.model.IncomingTransferRequest
import com.galtavel.explorer.model.PeerDevice
import com.galtavel.explorer.model.TransferProgress
import kotlinx.coroutines.flow.StateFlow

interface SyncRepository {
    val deviceName: StateFlow<String>
    val discoveredPeers: StateFlow<List<PeerDevice>>
    val lastReceivedFile: StateFlow<FileItem?>
    val localIp: String
    val myDevicePin: String
    /** Marks this device's own NSD and UDP announcements. */
    val deviceUuid: String
    val incomingTransferRequest: StateFlow<IncomingTransferRequest?>
    val incomingTransferProgress: StateFlow<TransferProgress?>

    // Hotspot state
    val hotspotState: StateFlow<HotspotState>
    val activeHotspotFile: StateFlow<FileItem?>

    fun startHotspot(): Boolean
    fun stopHotspot()
    fun connectToWifi(ssid: String, password: String)
    fun openHotspotSettings()
    fun setHotspotFile(file: FileItem?)
    fun regenerateDevicePin(): String
    fun getHotspotShareUrl(): String
    
    fun updateDeviceName(newName: String)
    fun scanQrCode(onResult: (String) -> Unit)
    fun acceptIncomingTransfer(request: IncomingTransferRequest, trustDevice: Boolean = false)
    fun declineIncomingTransfer(request: IncomingTransferRequest)
    fun startDiscovery()
    fun stopDiscovery()
    /**
     * The port is 8922 unless the caller passes one.
     */
    fun addManualPeer(host: String, port: Int = 8922)
    /**
     * Reports progress through the callback while suspended, and returns whether the send
     * succeeded.
     */
    suspend fun sendFile(peer: PeerDevice, filePath: String, onProgress: (TransferProgress) -> Unit): Boolean
    fun shutdown() {}
}
