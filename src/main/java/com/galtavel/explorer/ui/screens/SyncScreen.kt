/*
 * Renders the local-network sync screen as one scrolling column built from SyncViewModel's
 * uiState, plus local Compose state for the dialogs and the multi-step send flow. Peer checkboxes
 * fill selectedPeerIds. "Next", or a peer's "Send Files" item, copies peers into sendTargets,
 * which opens the send dialog. In that dialog, browsePath and browseFiles drive a folder browser
 * backed by FileRepository, and selectedFiles collects files until Send passes everything to
 * sendFiles. Three LaunchedEffect blocks keep derived state consistent: they prune selections of
 * vanished peers, reload the folder listing and switch the hotspot QR step when a client appears.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.WifiTethering
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.model.PeerDevice
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.viewmodel.SyncViewModel
import kotlinx.coroutines.launch

/**
 * syncViewModel supplies all shared state and every network action, while fileRepository is called
 * directly for the root directory list, folder listings and deleting a received file.
 */
@Composable
fun SyncScreen(
    syncViewModel: SyncViewModel,
    fileRepository: FileRepository,
    modifier: Modifier = Modifier
) {
    // collectAsState recomposes the whole screen on each new uiState emission, so every
    // conditional card and dialog below follows the view model without extra wiring.
    val uiState by syncViewModel.uiState.collectAsState()
    // Coroutines launched from this scope are tied to the composition and are cancelled when
    // SyncScreen leaves it; the only use is the delete action on the received-file card.
    val scope = rememberCoroutineScope()

    // The draft is copied from deviceName each time the edit button is pressed, so text typed and
    // then cancelled is thrown away instead of reappearing next time.
    var showChangeIdentityDialog by remember { mutableStateOf(false) }
    var changeIdentityDraft by remember { mutableStateOf("") }
    // A non-empty sendTargets is the only condition for showing the send dialog; setting it back
    // to emptyList closes the dialog, and the effect below then clears selectedFiles.
    var sendTargets by remember { mutableStateOf<List<PeerDevice>>(emptyList()) }
    // Selection is kept as peer ids rather than PeerDevice objects, so it survives uiState.peers
    // being replaced by a list holding new instances of the same peers.
    var selectedPeerIds by remember { mutableStateOf<Set<String>>(emptySet()) }
    // null means the send dialog shows the rootDirectories list, labelled "Storage"; any other
    // value is the folder currently being listed.
    var browsePath by remember { mutableStateOf<String?>(null) }
    var browseFiles by remember { mutableStateOf<List<FileItem>>(emptyList()) }
    // When true, the send dialog lists the selected files instead of a folder; opening a directory
    // sets it back to false.
    var showSelectedOnly by remember { mutableStateOf(false) }
    // Files picked in the send dialog, possibly from several folders, since navigating between
    // folders does not clear this set.
    var selectedFiles by remember { mutableStateOf<Set<FileItem>>(emptySet()) }
    // Root directories are fetched once for the lifetime of this composition; they serve as the
    // top level of the browser and as the stop point for the Up button.
    val rootDirectories = remember { fileRepository.getRootDirectories() }
    var showHotspotHelp by remember { mutableStateOf(false) }
    // 1 shows the join-network QR code and 2 the open-page QR code; the value is passed unchanged
    // to getQrCodeBitmap.
    var hotspotQrStep by remember { mutableStateOf(1) }
    // Used only to copy the hotspot password to the system clipboard.
    val localClipboard = androidx.compose.ui.platform.LocalClipboardManager.current
    val uriHandler = androidx.compose.ui.platform.LocalUriHandler.current

    // Peers that joined through this device's hotspot or from a browser
    val hasClientPeers = uiState.peers.any { it.id.endsWith(":client") || it.id.endsWith(":web") || it.name.contains("(Web)") || it.host.startsWith("192.168.43.") }

    // Keyed on the boolean, so the effect reruns only when hasClientPeers flips. When the first
    // client appears the QR jumps to step 2, and it falls back to step 1 when none remain. Manual
    // taps on the step buttons in between are kept until the next flip.
    LaunchedEffect(hasClientPeers) {
        hotspotQrStep = if (hasClientPeers) 2 else 1
    }

    // Runs once on first composition and reads isDiscovering only at that moment; turning
    // discovery on later does not rerun this refresh.
    LaunchedEffect(Unit) {
        if (uiState.isDiscovering) {
            syncViewModel.refreshPeers()
        }
    }

    // Drop selections of peers that are no longer visible
    LaunchedEffect(uiState.peers) {
        // For example, selected {a, b} with peers now [b, c] gives {b}. Keeping the selection a
        // subset of the visible peers is what lets the Select All button compare sizes.
        val peerIds = uiState.peers.map { it.id }.toSet()
        selectedPeerIds = selectedPeerIds.intersect(peerIds)
    }

    // Load the folder shown in the send dialog
    LaunchedEffect(sendTargets, browsePath) {
        // Copied into a local val because browsePath is a delegated state property, which Kotlin
        // cannot smart-cast to non-null.
        val path = browsePath
        // Reruns whenever the dialog opens or closes or the folder changes. At the storage level
        // the list stays empty because the entries come from rootDirectories instead.
        browseFiles = if (sendTargets.isEmpty() || path == null) emptyList() else fileRepository.getDirectoryContents(path)
        // Selections are kept while moving between folders and are dropped only when the dialog
        // closes, so one send can combine files from several folders.
        if (sendTargets.isEmpty()) {
            selectedFiles = emptySet()
        }
    }

    // Each card is its own lazy item, and the optional ones are added only while their uiState
    // field is non-null or their flag holds, so cards appear and vanish with the state.
    LazyColumn(
        modifier = modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            Card(modifier = Modifier.fillMaxWidth()) {
                Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Local Network Sync", fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        // Shows at most the first eight characters of the device uid; take returns
                        // the whole string if it is shorter.
                        Text(
                            "ID : ${uiState.localDeviceUid.take(8)}",
                            fontSize = 12.sp,
                            fontFamily = FontFamily.Monospace,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    // Seeds the draft with the current name before opening the dialog, so the text
                    // field starts from the saved value.
                    IconButton(onClick = {
                        changeIdentityDraft = uiState.deviceName
                        showChangeIdentityDialog = true
                    }) {
                        Icon(Icons.Default.Edit, contentDescription = "Change Identity")
                    }
                }
            }
        }

        // The byte-progress card exists only while transferProgress is non-null.
        uiState.transferProgress?.let { progress ->
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text("Transferring ${progress.fileName}", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(8.dp))
                        // The fraction is guarded against a zero total, which shows an empty bar
                        // instead of dividing by zero. For example, 512 of 2048 bytes gives 0.25.
                        LinearProgressIndicator(
                            progress = { if (progress.totalBytes > 0) progress.bytesTransferred.toFloat() / progress.totalBytes else 0f },
                            modifier = Modifier.fillMaxWidth()
                        )
                        // This Cancel and the auto-send card's button both call the same
                        // cancelCurrentTransfer, whichever transfer is running.
                        OutlinedButton(onClick = { syncViewModel.cancelCurrentTransfer() }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                            Text("Cancel")
                        }
                    }
                }
            }
        }

        // Shown while a file is being auto-sent; this card has no byte counts, unlike
        // transferProgress.
        uiState.activeSendFile?.let { activeSend ->
            item {
                Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHighest), modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(16.dp).fillMaxWidth()) {
                        val transferText = if (activeSend.path.startsWith("clipboard://")) "Text Clipboard" else activeSend.name
                        Text("Auto Sending: $transferText...", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(4.dp))
                        Text(FileItem.formatFileSize(activeSend.size), fontSize = 12.sp)
                        // With no progress argument the bar is indeterminate, since this state has
                        // no transferred-byte count.
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(top = 8.dp))

                        Spacer(Modifier.height(12.dp))
                        OutlinedButton(onClick = { syncViewModel.cancelCurrentTransfer() }, modifier = Modifier.fillMaxWidth()) {
                            Text("Pause / Cancel")
                        }
                    }
                }
            }
        }

        // The completion card stays until clearLastReceivedFile removes lastReceivedFile from
        // uiState.
        uiState.lastReceivedFile?.let { received ->
            item {
                Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFE8F5E9)), modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text("Transfer Complete!", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color(0xFF2E7D32))
                        Spacer(Modifier.height(4.dp))
                        Text("Received ${received.name} (${FileItem.formatFileSize(received.size)}).", fontSize = 14.sp)
                        Row {
                            TextButton(onClick = { syncViewModel.openReceivedFile(received) }) {
                                Text("Open")
                            }
                            TextButton(onClick = {
                                scope.launch {
                                    // Deletion runs first and the card is cleared afterwards in
                                    // the same coroutine, so the card disappears only once
                                    // deleteFile has returned.
                                    fileRepository.deleteFile(received.path)
                                    syncViewModel.clearLastReceivedFile()
                                }
                            }) {
                                Text("Delete", color = MaterialTheme.colorScheme.error)
                            }
                        }
                    }
                }
            }
        }

        item {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.WifiTethering, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                        Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
                            Text("Broadcast & Auto-Receive", fontWeight = FontWeight.Bold)
                            Text("Allow other devices to auto-send to you", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                        // The switch reflects isDiscovering. That flag also decides below whether
                        // hotspot status and the peer list are shown at all.
                        Switch(
                            checked = uiState.isDiscovering,
                            onCheckedChange = { syncViewModel.toggleDiscovery() }
                        )
                    }

                    HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))

                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.CameraAlt, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                        Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
                            Text("Camera Scan", fontWeight = FontWeight.Bold)
                            Text("Tap to scan QR code", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                        // Camera scanning and manual entry are two ways into the same QR flow;
                        // manual entry only raises a uiState flag that shows the paste dialog
                        // further down.
                        IconButton(onClick = { syncViewModel.scanQrCode() }) {
                            Icon(Icons.Default.CameraAlt, contentDescription = "Scan QR (Camera)")
                        }
                        TextButton(onClick = { syncViewModel.showManualQrInput(true) }) {
                            Text("Manual QR Input")
                        }
                    }

                    // Any errorMessage from the view model is shown inline under the scan controls
                    // rather than in a dialog.
                    uiState.errorMessage?.let { errText ->
                        Text(
                            text = "Error: $errText",
                            color = Color.Red,
                            fontSize = 12.sp,
                            modifier = Modifier.padding(top = 8.dp).fillMaxWidth()
                        )
                    }
                }
            }
        }

        // With discovery off, only this hint is shown in place of the hotspot status and peer
        // list; the "Host a Hotspot" card below is decided separately.
        if (!uiState.isDiscovering) {
            item {
                Text(
                    "File sharing paused. Turn on discovery to find nearby devices.",
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        } else {
            // Hosting and starting share one card. While starting it shows a progress bar, and the
            // credentials and QR code appear only after starting ends.
            if (uiState.hotspotState.isHosting || uiState.hotspotState.isStarting) {
                item {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.WifiTethering, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    if (uiState.hotspotState.isStarting) "Starting Hotspot..." else "Hotspot Active",
                                    fontSize = 16.sp, fontWeight = FontWeight.Bold
                                )
                            }
                            if (uiState.hotspotState.isStarting) {
                                LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
                            } else {
                                // The credentials are destructured as a pair and fetched again on
                                // every recomposition of this card.
                                val (redirectSsid, redirectPass) = syncViewModel.getHotspotCredentials()
                                Spacer(Modifier.height(8.dp))
                                Text("SSID: $redirectSsid", fontSize = 13.sp, fontFamily = FontFamily.Monospace)
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    SelectionContainer(modifier = Modifier.weight(1f)) {
                                        Text("Password: $redirectPass", fontSize = 13.sp, fontFamily = FontFamily.Monospace)
                                    }
                                    // Copies only the password; the SSID stays plain text.
                                    IconButton(onClick = { localClipboard.setText(AnnotatedString(redirectPass)) }) {
                                        Icon(Icons.Default.ContentCopy, contentDescription = "Copy Password", modifier = Modifier.size(16.dp))
                                    }
                                }
                                Row {
                                    // Each step button is disabled while its own step is shown, so
                                    // the enabled button is always the one that switches the QR
                                    // code.
                                    TextButton(onClick = { hotspotQrStep = 1 }, enabled = hotspotQrStep != 1) {
                                        Text("1. Join Wi-Fi")
                                    }
                                    TextButton(onClick = { hotspotQrStep = 2 }, enabled = hotspotQrStep != 2) {
                                        Text("2. Open Page")
                                    }
                                }
                                // When getQrCodeBitmap returns null for the step, no image is
                                // drawn and the rest of the card still shows.
                                syncViewModel.getQrCodeBitmap(hotspotQrStep)?.let { bitmap ->
                                    Image(
                                        painter = BitmapPainter(bitmap),
                                        contentDescription = "QR Code",
                                        modifier = Modifier.size(192.dp).align(Alignment.CenterHorizontally)
                                    )
                                }
                                // Uses the same hasClientPeers test that moved the QR to step 2.
                                if (hasClientPeers) {
                                    Text("A device has joined your hotspot.", fontSize = 12.sp, color = MaterialTheme.colorScheme.primary)
                                }
                            }
                        }
                    }
                }
            } else if (!uiState.hotspotState.isWifiConnected) {
                // Reached only when discovery is on, this device is neither hosting nor starting a
                // hotspot, and it is not on Wi-Fi.
                item {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text("Not connected to Wi-Fi", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            Text(
                                "Connect to the same network as the other device, or start a hotspot.",
                                fontSize = 13.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                            TextButton(
                                onClick = { syncViewModel.openWifiSettings() },
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                Icon(Icons.Default.Settings, null, modifier = Modifier.size(16.dp))
                                Spacer(Modifier.width(6.dp))
                                Text("Open System Wi-Fi Settings")
                            }
                        }
                    }
                }
            }

            // The empty-list text depends on isScanning, so the user can tell a search still
            // running from one that found nothing.
            if (uiState.peers.isEmpty()) {
                item {
                    Text(
                        if (uiState.isScanning) "Searching for devices..." else "No devices found",
                        fontSize = 13.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            } else {
                item {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text("Devices Found", fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                        // Toggles between none and all. Comparing sizes is enough because the
                        // peer-pruning effect keeps selectedPeerIds a subset of the current peers.
                        TextButton(onClick = {
                            selectedPeerIds = if (selectedPeerIds.size == uiState.peers.size) emptySet() else uiState.peers.map { it.id }.toSet()
                        }) {
                            Text(if (selectedPeerIds.size == uiState.peers.size) "Deselect All" else "Select All")
                        }
                        // "Next" appears only when at least one peer is checked, so the send
                        // dialog never opens with an empty target list from here.
                        if (selectedPeerIds.isNotEmpty()) {
                            // browsePath is reset before sendTargets is set, so the dialog always
                            // opens at the storage root rather than the last folder visited.
                            Button(onClick = {
                                browsePath = null
                                sendTargets = uiState.peers.filter { it.id in selectedPeerIds }
                            }) {
                                Text("Next")
                            }
                        }
                    }
                }

                // Keying rows by peer id keeps each row's remembered menu state attached to its
                // peer when the list reorders or changes.
                items(uiState.peers, key = { it.id }) { peer ->
                    var showPeerMenu by remember { mutableStateOf(false) }
                    OutlinedCard(modifier = Modifier.fillMaxWidth()) {
                        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            // Adds or removes only this peer's id from the set; other selections
                            // are left as they are.
                            Checkbox(
                                checked = peer.id in selectedPeerIds,
                                onCheckedChange = { checked ->
                                    selectedPeerIds = if (checked) selectedPeerIds + peer.id else selectedPeerIds - peer.id
                                }
                            )
                            Column(modifier = Modifier.weight(1f).padding(horizontal = 8.dp)) {
                                Text(peer.name, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                                Text(peer.host, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, fontFamily = FontFamily.Monospace)
                            }
                            Box {
                                IconButton(onClick = { showPeerMenu = true }) {
                                    Icon(Icons.Default.MoreVert, contentDescription = "More")
                                }
                                DropdownMenu(expanded = showPeerMenu, onDismissRequest = { showPeerMenu = false }) {
                                    // Opens the same send dialog as "Next", but with this single
                                    // peer as the only target, whatever is checked.
                                    DropdownMenuItem(
                                        text = { Text("Send Files") },
                                        onClick = {
                                            showPeerMenu = false
                                            browsePath = null
                                            sendTargets = listOf(peer)
                                        }
                                    )
                                    // Sends the clipboard straight to this peer, without going
                                    // through the send dialog.
                                    DropdownMenuItem(
                                        text = { Text("Send Clipboard") },
                                        onClick = {
                                            showPeerMenu = false
                                            syncViewModel.sendClipboardTo(peer)
                                        }
                                    )
                                    // Peer browsing is handed to the view model together with the
                                    // repository; this screen shows no browsing UI of its own.
                                    DropdownMenuItem(
                                        text = { Text("Browse") },
                                        onClick = {
                                            showPeerMenu = false
                                            syncViewModel.browsePeer(peer, fileRepository)
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // This card depends only on isHosting, so it shows even while discovery is off. Its button
        // is disabled while a start is already in progress.
        if (!uiState.hotspotState.isHosting) {
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Host a Hotspot", fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                            // Toggles the inline explanation text below the header.
                            IconButton(onClick = { showHotspotHelp = !showHotspotHelp }) {
                                Icon(Icons.Default.Info, contentDescription = "Help")
                            }
                        }
                        if (showHotspotHelp) {
                            Text(
                                "No shared Wi-Fi? Start a hotspot on this device and let the other device scan its QR code.",
                                fontSize = 12.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                        Button(
                            onClick = { syncViewModel.startHotspot() },
                            enabled = !uiState.hotspotState.isStarting,
                            modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
                        ) {
                            Text("Start Hotspot")
                        }
                    }
                }
            }
        }

        // Opens the help page through the platform URI handler.
        item {
            TextButton(onClick = { uriHandler.openUri("https://help.example/local-sync") }, modifier = Modifier.fillMaxWidth()) {
                Text("How does local sync work?")
            }
        }
    }

    // Save passes the draft to updateDeviceName exactly as typed, and both buttons and outside taps
    // close the dialog.
    if (showChangeIdentityDialog) {
        AlertDialog(
            onDismissRequest = { showChangeIdentityDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    syncViewModel.updateDeviceName(changeIdentityDraft)
                    showChangeIdentityDialog = false
                }) { Text("Save") }
            },
            dismissButton = {
                TextButton(onClick = { showChangeIdentityDialog = false }) { Text("Cancel") }
            },
            title = { Text("Change Identity") },
            text = {
                OutlinedTextField(
                    value = changeIdentityDraft,
                    onValueChange = { changeIdentityDraft = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = { Text("Device Name") }
                )
            }
        )
    }

    if (sendTargets.isNotEmpty()) {
        // A snapshot of the targets, so the Send callback uses the list this dialog was built
        // with.
        val targets = sendTargets
        // One target shows its name, for example "Send to Tablet"; three targets show "Send to 3
        // Devices".
        val sendTitle = if (targets.size == 1) "Send to " + targets.first().name else "Send to ${targets.size} Devices"
        // Only plain files can be selected; directories are entered rather than picked. The filter
        // reruns only when browseFiles changes.
        val selectableFiles = remember(browseFiles) { browseFiles.filter { !it.isDirectory } }
        // An empty folder counts as not all selected, because containsAll on an empty list would
        // otherwise be true.
        val allFilesSelected = selectableFiles.isNotEmpty() && selectedFiles.containsAll(selectableFiles)
        // Browser peers can only receive files
        val hasWebTarget = targets.any { it.id.endsWith(":web") || it.name.contains("(Web)") }
        // Keyed on targets, so each new set of recipients starts with the clipboard option
        // unchecked.
        var includeClipboard by remember(targets) { mutableStateOf(false) }

        // Send passes the clipboard flag masked by hasWebTarget, and it is enabled only when there
        // is at least one file or the clipboard box is checked.
        AlertDialog(
            onDismissRequest = { sendTargets = emptyList() },
            confirmButton = {
                TextButton(
                    onClick = {
                        syncViewModel.sendFiles(targets, selectedFiles.toList(), includeClipboard && !hasWebTarget)
                        sendTargets = emptyList()
                    },
                    enabled = selectedFiles.isNotEmpty() || includeClipboard
                ) { Text("Send") }
            },
            modifier = Modifier.fillMaxWidth().heightIn(max = 600.dp),
            dismissButton = {
                TextButton(onClick = { sendTargets = emptyList() }) { Text("Cancel") }
            },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The weighted column takes the spare width, so the "Show Selected" toggle
                    // stays at the right edge.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(sendTitle, fontWeight = FontWeight.Bold)
                        if (selectedFiles.isNotEmpty()) {
                            Text("${selectedFiles.size} file(s) selected", fontSize = 12.sp)
                        }
                    }
                    // The toggle stays enabled while the selected view is on, even if the
                    // selection empties, so the user can always get back to the folder list.
                    TextButton(
                        onClick = { showSelectedOnly = !showSelectedOnly },
                        enabled = selectedFiles.isNotEmpty() || showSelectedOnly
                    ) {
                        Text(if (showSelectedOnly) "Show All" else "Show Selected")
                    }
                }
            },
            text = {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // The clipboard option is hidden whenever any target is a browser peer.
                    if (!hasWebTarget) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked = includeClipboard, onCheckedChange = { includeClipboard = it })
                            Text("Also send clipboard text", fontSize = 13.sp)
                        }
                    }
                    // Local copy again, for the smart cast inside the Up button and the title
                    // text.
                    val path = browsePath
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (path != null) {
                            // Up returns to the storage list from a root directory and otherwise
                            // moves to the parent folder. For example, with root R, "R/Docs" goes
                            // to R and R goes to the storage list; a null parent also lands on the
                            // storage list.
                            TextButton(onClick = {
                                browsePath = if (rootDirectories.any { it.path == path }) null else java.io.File(path).parent
                            }) { Text("Up") }
                        }
                        Text(
                            path ?: "Storage",
                            fontSize = 12.sp,
                            fontFamily = FontFamily.Monospace,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f)
                        )
                    }
                    // The folder-wide Select All appears only inside a folder that has at least
                    // one plain file.
                    if (path != null && selectableFiles.isNotEmpty()) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = allFilesSelected,
                                onCheckedChange = { checked ->
                                    selectedFiles = if (checked) selectedFiles + selectableFiles else selectedFiles - selectableFiles.toSet()
                                }
                            )
                            Text("Select All", fontSize = 13.sp)
                        }
                    }
                    // The selected-only view takes precedence over both the storage list and the
                    // current folder.
                    val entries = when {
                        showSelectedOnly -> selectedFiles.toList()
                        path == null -> rootDirectories
                        else -> browseFiles
                    }
                    // The list's height is capped so the nested lazy list has a bounded size
                    // inside the dialog, whose own height is capped separately.
                    LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 360.dp)) {
                        items(entries) { file ->
                            val isChecked = file in selectedFiles
                            // The whole row is the click target, which gives a larger touch area
                            // than the checkbox alone.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        // Tapping a directory opens it and tapping a file toggles
                                        // its selection; directories are never added to
                                        // selectedFiles.
                                        if (file.isDirectory) {
                                            // Leaves the selected-only view so the folder just
                                            // opened is actually shown.
                                            showSelectedOnly = false
                                            browsePath = file.path
                                        } else {
                                            // isChecked was read when this row was composed, which
                                            // matches the checkbox the user sees at the moment of
                                            // the tap.
                                            selectedFiles = if (isChecked) selectedFiles - file else selectedFiles + file
                                        }
                                    }
                                    .padding(vertical = 4.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                if (!file.isDirectory) {
                                    // A null onCheckedChange makes the checkbox display-only, so a
                                    // tap is handled once, by the row's clickable.
                                    Checkbox(checked = isChecked, onCheckedChange = null, modifier = Modifier.size(20.dp))
                                    Spacer(Modifier.width(6.dp))
                                }
                                // A trailing slash marks directories, because only files get a
                                // checkbox.
                                Text(
                                    if (file.isDirectory) "${file.name}/" else file.name,
                                    fontSize = 13.sp,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                        }
                    }
                }
            }
        )
    }

    // The dialog exists while scannedWifi is non-null; dismissing and connecting are both left to
    // the view model, which decides when it goes away.
    uiState.scannedWifi?.let { scannedWifi ->
        AlertDialog(
            onDismissRequest = { syncViewModel.dismissScannedWifi() },
            confirmButton = { TextButton(onClick = { syncViewModel.connectToScannedWifi() }) { Text("Connect") } },
            dismissButton = { TextButton(onClick = { syncViewModel.dismissScannedWifi() }) { Text("Close") } },
            title = { Text("Scanned WiFi") },
            text = {
                Column {
                    Text("A Wi-Fi network has been detected.")
                    Spacer(Modifier.height(8.dp))
                    Text("SSID:", fontWeight = FontWeight.Bold)
                    Text(scannedWifi.ssid)
                    Spacer(Modifier.height(8.dp))
                    Text("Password:", fontWeight = FontWeight.Bold)
                    // The password is selectable so it can be copied by hand.
                    SelectionContainer {
                        Text(scannedWifi.password)
                    }
                }
            }
        )
    }

    // The manual-input dialog's visibility lives in uiState, not in local state, so the view model
    // can open or close it.
    val isManual = uiState.isManualQrInputVisible

    if (isManual) {
        // Remembered inside the if, so the text leaves the composition with the dialog and each
        // opening starts empty.
        var manualJson by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { syncViewModel.showManualQrInput(false) },
            confirmButton = {
                TextButton(onClick = {
                    if (manualJson.isNotBlank()) {
                        // The pasted text is passed to the same handler used for camera scans. The
                        // dialog is not closed here and stays until the flag in uiState turns
                        // false.
                        syncViewModel.handleScannedQr(manualJson)
                    } else {
                        // Pressing Process with blank input just closes the dialog.
                        syncViewModel.showManualQrInput(false)
                    }
                }) { Text("Process") }
            },
            dismissButton = { TextButton(onClick = { syncViewModel.showManualQrInput(false) }) { Text("Cancel") } },
            title = { Text("Manual QR Input") },
            text = {
                Column {
                    Text("Paste the JSON text copied from the QR code here.")
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(
                        value = manualJson,
                        onValueChange = { manualJson = it },
                        placeholder = { Text("{\"network_connect_info\":...}") },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        )
    }

    // Any notice text from the view model is shown in a one-button dialog until
    // dismissScannedNotice is called.
    uiState.scannedNotice?.let { scannedNotice ->
        AlertDialog(
            onDismissRequest = { syncViewModel.dismissScannedNotice() },
            confirmButton = { TextButton(onClick = { syncViewModel.dismissScannedNotice() }) { Text("OK") } },
            title = { Text("Notice") },
            text = { Text(scannedNotice) }
        )
    }
}
