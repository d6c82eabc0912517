/*
 * Serves the browser page through which another device sends files to this one and downloads files
 * this side has shared. The handler registers the caller with the server and escapes the server's
 * device name twice: once for HTML and once for a JavaScript string. It then renders any shared
 * files that still exist on disk and returns one self-contained HTML document. In the browser, the
 * embedded script uploads picked files one at a time to /transfer and polls /poll every two
 * seconds to redraw the download list. The server and the script build the same download-row
 * markup, and both point each row at /download?name=.
 */
package com.galtavel.explorer.sync

import com.galtavel.explorer.model.FileItem
import io.ktor.http.ContentType
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respondText
import io.ktor.util.pipeline.PipelineContext
import java.net.URLEncoder

/**
 * An extension on Ktor's pipeline context, so a route block can call it with its own call in
 * scope; it suspends because sending the response suspends. The server argument supplies the
 * device name, the shared file list and client registration. These are read at request time, so
 * each page load reflects the current name and shares. Nothing is returned: the only output is the
 * HTML response, sent once at the end after every string has been built.
 */
internal suspend fun PipelineContext<Unit, ApplicationCall>.respondSendPage(server: SyncServer) {
    // The peer address comes from the connection Ktor reports for this request, not from any
    // forwarding header, so behind a proxy it is the proxy's address rather than the browser's.
    val remoteAddress = call.request.local.remoteAddress
    // The header lookup yields null when the browser sends no User-Agent, and that nullable value
    // is passed to registration unchanged.
    val userAgent = call.request.headers["User-Agent"]
    // Registration runs before any page text is built and on every request to this handler,
    // reloads included, so one browser reloading the page calls it again with the same address and
    // agent pair.
    server.registerWebClient(remoteAddress, userAgent)

    // Computed once and reused wherever the name lands in markup: the badge, the heading, the
    // initial send-button label, the success banner, the footer and the server-rendered download
    // card. Escaping here keeps a device name such as "<b>x</b>" as visible text instead of live
    // tags.
    val safeDeviceName = SyncServer.escapeHtml(server.deviceName)
    // The page script keeps the name in a single-quoted JavaScript literal, so it needs JS
    // escaping, not HTML escaping. Character references are not decoded inside a script element,
    // so an HTML-escaped name would reach the script with its entities intact: "A&B" would show as
    // "A&amp;B" on the send button. The script treats the value as raw text again, writing it
    // through textContent or through its own escapeHtml before any innerHTML.
    val safeDeviceNameJs = SyncServer.escapeJsSingleQuoted(server.deviceName)

    // Builds the download card only when the shared list is non-empty; otherwise the container
    // gets an empty string. Files are filtered with exists() at render time, so a shared file
    // deleted since then is skipped. If every file is gone, the card still renders with its
    // heading and no rows. Each name is HTML-escaped for the label and the download attribute, and
    // separately form-encoded as UTF-8 for the query, so "a b&c.txt" becomes name=a+b%26c.txt.
    // This markup shows only until the first successful poll replaces it.
    val incomingFilesHtml = if (server.activeSharedFiles.isNotEmpty()) {
        """
        <div class="card" style="border: 2px solid #10b981; background: #064e3b15;">
          <div class="badge badge-download">Files Ready from $safeDeviceName</div>
          <h2>Incoming Downloads</h2>
          <div class="desc" style="margin-bottom: 14px;">Tap below to download files shared from $safeDeviceName:</div>
          ${server.activeSharedFiles.filter { it.exists() }.joinToString("") { file ->
            val safeFileName = SyncServer.escapeHtml(file.name)
            """
            <div style="background: #0f172a; border: 1px solid #334155; border-radius: 14px; padding: 12px 14px; margin-bottom: 10px; display: flex; align-items: center; justify-content: space-between;">
              <div style="min-width: 0; flex: 1; margin-right: 12px;">
                <div style="font-weight: 700; font-size: 14px; color: #f1f5f9; overflow: hidden; text-overflow: ellipsis; white-space: nowrap;">$safeFileName</div>
                <div style="font-size: 12px; color: #94a3b8; margin-top: 2px;">${FileItem.formatFileSize(file.length())}</div>
              </div>
              <a class="btn btn-download" style="width: auto; padding: 8px 16px; font-size: 13px;" href="/download?name=${URLEncoder.encode(file.name, "UTF-8")}" download="$safeFileName">Download</a>
            </div>
            """.trimIndent()
          }}
        </div>
        """.trimIndent()
    } else ""

    // trimIndent strips the shared indent before the page is sent as text/html. The script joins
    // values with + rather than ${}, which Kotlin would expand inside this raw string. Picks are
    // deduplicated on name, size and lastModified, and the input is cleared so that picking the
    // same file again fires change. Sending then starts at once, and isUploading blocks an
    // overlapping run. Files go one by one as raw POST bodies with encoded X-Filename,
    // X-Sender-Name and X-Filesize headers; only a 2xx counts as sent, and a failure marks its own
    // row without stopping the rest. formatBytes(1536) gives i=1, so "1.5 KB". An empty poll
    // result clears the download card.
    call.respondText(
        """
            <!DOCTYPE html>
            <html lang="en">
            <head>
              <meta charset="utf-8">
              <meta name="viewport" content="width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no">
              <title>OmniFiles - Web Drop</title>
              <style>
                * { box-sizing: border-box; margin: 0; padding: 0; }
                body { font-family: -apple-system, BlinkMacSystemFont, "Segoe UI", Roboto, Helvetica, Arial, sans-serif; background: #0b1120; color: #f8fafc; padding: 24px 16px; min-height: 100vh; display: flex; flex-direction: column; align-items: center; }
                .container { width: 100%; max-width: 440px; }
                .header { text-align: center; margin-bottom: 24px; }
                .header h1 { font-size: 26px; font-weight: 800; letter-spacing: -0.5px; background: linear-gradient(135deg, #38bdf8, #818cf8); -webkit-background-clip: text; -webkit-text-fill-color: transparent; }
                .header p { font-size: 13px; color: #94a3b8; margin-top: 4px; }
                .card { background: #1e293b; border: 1px solid #334155; border-radius: 20px; padding: 22px; margin-bottom: 20px; box-shadow: 0 10px 25px -5px rgba(0,0,0,0.5); }
                .badge { display: inline-block; font-size: 11px; font-weight: 700; text-transform: uppercase; padding: 4px 10px; border-radius: 9999px; margin-bottom: 12px; }
                .badge-upload { background: #0284c7; color: #e0f2fe; }
                .badge-download { background: #059669; color: #d1fae5; }
                .card h2 { font-size: 19px; font-weight: 700; color: #f1f5f9; margin-bottom: 6px; word-break: break-all; }
                .desc { font-size: 13px; color: #94a3b8; margin-bottom: 18px; line-height: 1.4; }
                .size { font-size: 14px; color: #94a3b8; margin-bottom: 20px; }
                .btn { display: inline-flex; align-items: center; justify-content: center; width: 100%; padding: 14px 20px; border-radius: 14px; font-size: 16px; font-weight: 600; text-decoration: none; cursor: pointer; border: none; transition: transform 0.1s, opacity 0.2s, background 0.2s; user-select: none; }
                .btn:active { transform: scale(0.98); }
                .btn-choose { background: #0f172a; border: 2px dashed #0284c7; color: #38bdf8; gap: 8px; font-size: 15px; }
                .btn-choose:hover, .btn-choose:active { background: #1e293b; border-color: #38bdf8; }
                .btn-send { background: linear-gradient(135deg, #0284c7, #2563eb); color: #fff; font-weight: 700; font-size: 16px; box-shadow: 0 4px 16px rgba(37,99,235,0.45); gap: 8px; }
                .btn-send:disabled { background: #475569; color: #94a3b8; box-shadow: none; cursor: not-allowed; transform: none; }
                .btn-download { background: linear-gradient(135deg, #059669, #10b981); color: #fff; box-shadow: 0 4px 14px rgba(16,185,129,0.3); }
                .hint { color: #64748b; font-size: 12px; margin-top: 14px; text-align: center; }
                .visually-hidden { position: absolute; width: 1px; height: 1px; padding: 0; margin: -1px; overflow: hidden; clip: rect(0, 0, 0, 0); border: 0; opacity: 0; }
                .staged-list { max-height: 260px; overflow-y: auto; margin-bottom: 14px; display: flex; flex-direction: column; gap: 8px; padding-right: 2px; }
                .staged-item { display: flex; align-items: center; background: #0f172a; border: 1px solid #334155; border-radius: 12px; padding: 8px 12px; gap: 10px; }
                .staged-thumb { width: 40px; height: 40px; border-radius: 8px; object-fit: cover; background: #1e293b; display: flex; align-items: center; justify-content: center; font-size: 20px; flex-shrink: 0; }
                .staged-meta { flex: 1; min-width: 0; }
                .staged-name { font-size: 13px; font-weight: 600; color: #f1f5f9; overflow: hidden; text-overflow: ellipsis; white-space: nowrap; }
                .staged-size { font-size: 11px; color: #94a3b8; margin-top: 2px; }
                .staged-remove { background: transparent; border: none; color: #64748b; font-size: 16px; cursor: pointer; padding: 4px 6px; border-radius: 6px; }
                .staged-remove:hover { color: #f87171; background: rgba(239, 68, 68, 0.15); }
                .progress-card { background: #0f172a; border: 1px solid #334155; border-radius: 12px; padding: 12px 14px; margin-top: 10px; font-size: 13px; }
                .file-info { display: flex; justify-content: space-between; align-items: center; margin-bottom: 6px; }
                .file-name { font-weight: 600; max-width: 220px; overflow: hidden; text-overflow: ellipsis; white-space: nowrap; }
                .file-status { color: #38bdf8; font-size: 12px; font-weight: 600; }
                .progress-bar-bg { width: 100%; height: 6px; background: #334155; border-radius: 9999px; overflow: hidden; }
                .progress-bar-fill { height: 100%; width: 0%; background: #38bdf8; transition: width 0.1s; border-radius: 9999px; }
                .success-banner { background: rgba(16, 185, 129, 0.15); border: 1px solid #10b981; border-radius: 14px; padding: 14px; text-align: center; color: #34d399; font-weight: 700; font-size: 14px; margin-top: 14px; }
                .footer { text-align: center; font-size: 12px; color: #64748b; margin-top: 20px; }
              </style>
            </head>
            <body>
              <div class="container">
                <div class="header">
                  <h1>OmniFiles</h1>
                  <p>High-Speed Local Wi-Fi Drop</p>
                </div>

                <!-- Send to Android / Target Device -->
                <div class="card">
                  <div class="badge badge-upload">Send to $safeDeviceName</div>
                  <h2>Send Files to $safeDeviceName</h2>
                  <div class="desc">Select files or documents on your iPhone to transfer directly at high speed.</div>

                  <!-- Step by step guidance for iOS Safari -->
                  <div style="background: rgba(56, 189, 248, 0.08); border: 1px solid rgba(56, 189, 248, 0.25); border-radius: 12px; padding: 12px 14px; margin-bottom: 16px;">
                    <div style="font-size: 13px; font-weight: 700; color: #38bdf8; margin-bottom: 6px;">📱 How to Send from iPhone:</div>
                    <div style="font-size: 12px; color: #cbd5e1; line-height: 1.6;">
                      1. Tap <b>"Choose Files to Send"</b> below.<br>
                      2. In the iOS menu, select <b>"Choose Files"</b>.<br>
                      3. Tap <b>"Browse"</b> to navigate your folders (Downloads, On My iPhone, iCloud).<br>
                      4. Select your files and tap <b>"Open"</b> — transfer starts automatically!
                    </div>
                  </div>

                  <!-- 1-Tap iOS Safari Compatible File Picker Target -->
                  <div id="emptySelectBox" style="position: relative; overflow: hidden; border-radius: 14px;">
                    <div class="btn btn-choose" style="position: relative; pointer-events: none;">
                      <span style="font-size: 20px;">📁</span>
                      <span>Choose Files to Send</span>
                    </div>
                    <input type="file" id="fileSelector" multiple style="position: absolute; top: 0; left: 0; width: 100%; height: 100%; opacity: 0; cursor: pointer; font-size: 100px;">
                  </div>

                  <!-- Staged Selection Box: Appears once files are selected -->
                  <div id="stagedBox" style="display:none; margin-top: 12px;">
                    <div style="display: flex; justify-content: space-between; align-items: center; margin-bottom: 10px;">
                      <span id="stagedCount" style="font-size: 13px; font-weight: 700; color: #38bdf8;">0 files selected</span>
                      <div style="position: relative; overflow: hidden; display: inline-block;">
                        <span style="font-size: 12px; font-weight: 600; color: #94a3b8; text-decoration: underline; cursor: pointer;">+ Add More</span>
                        <input type="file" id="fileSelectorMore" multiple style="position: absolute; top: 0; left: 0; width: 100%; height: 100%; opacity: 0; cursor: pointer;">
                      </div>
                    </div>

                    <div id="stagedList" class="staged-list"></div>

                    <!-- Prominent Action Button: SEND FILES -->
                    <button id="sendBtn" class="btn btn-send" onclick="startSending()">
                      <span>🚀</span> <span id="sendBtnLabel">Send to $safeDeviceName</span>
                    </button>
                  </div>

                  <!-- Live Transfer Progress Box -->
                  <div id="progressBox" style="display:none; margin-top: 14px;">
                    <div id="overallStatus" style="font-size: 13px; font-weight: 700; color: #38bdf8; margin-bottom: 8px;">
                      Transferring...
                    </div>
                    <div id="progressList"></div>
                    <div id="completeBanner" class="success-banner" style="display:none;">
                      🎉 All files transferred successfully to $safeDeviceName!
                    </div>
                    <button id="sendMoreBtn" class="btn btn-choose" onclick="resetToChoose()" style="display:none; margin-top: 14px;">
                      <span style="font-size: 20px;">📁</span> <span>Choose More Files to Send</span>
                    </button>
                  </div>

                  <div class="hint">No cloud storage • Direct peer-to-peer Wi-Fi speed</div>
                </div>

                <div id="incomingContainer">
                  $incomingFilesHtml
                </div>

                <div class="footer">
                  Connected to $safeDeviceName
                </div>
              </div>

              <script>
                const TARGET_DEVICE_NAME = '$safeDeviceNameJs';
                try { fetch('/info').catch(() => {}); } catch(e) {}
                const fileSelector = document.getElementById('fileSelector');
                const fileSelectorMore = document.getElementById('fileSelectorMore');
                const emptySelectBox = document.getElementById('emptySelectBox');
                const stagedBox = document.getElementById('stagedBox');
                const stagedCount = document.getElementById('stagedCount');
                const stagedList = document.getElementById('stagedList');
                const sendBtn = document.getElementById('sendBtn');
                const sendBtnLabel = document.getElementById('sendBtnLabel');
                const progressBox = document.getElementById('progressBox');
                const overallStatus = document.getElementById('overallStatus');
                const progressList = document.getElementById('progressList');
                const completeBanner = document.getElementById('completeBanner');
                const sendMoreBtn = document.getElementById('sendMoreBtn');

                let stagedFiles = [];
                let isUploading = false;

                function formatBytes(bytes) {
                  if (!bytes || bytes <= 0) return '0 B';
                  const k = 1024;
                  const dm = 1;
                  const sizes = ['B', 'KB', 'MB', 'GB', 'TB'];
                  const i = Math.floor(Math.log(bytes) / Math.log(k));
                  return parseFloat((bytes / Math.pow(k, i)).toFixed(dm)) + ' ' + sizes[i];
                }

                function getFileIcon(file) {
                  if (file.type && file.type.startsWith('image/')) return '📷';
                  if (file.type && file.type.startsWith('video/')) return '🎥';
                  if (file.type && file.type.startsWith('audio/')) return '🎵';
                  if (file.type && (file.type.includes('pdf') || file.type.includes('document') || file.type.includes('text'))) return '📄';
                  if (file.type && (file.type.includes('zip') || file.type.includes('tar') || file.type.includes('compressed'))) return '📦';
                  return '📁';
                }

                function onFilesPicked(e) {
                  const incoming = Array.from(e.target.files || []);
                  if (!incoming.length) return;

                  for (const f of incoming) {
                    const duplicate = stagedFiles.some(existing => existing.name === f.name && existing.size === f.size && existing.lastModified === f.lastModified);
                    if (!duplicate) {
                      stagedFiles.push(f);
                    }
                  }
                  e.target.value = '';
                  // Automatically initiate sending upon selection to provide instant feedback
                  startSending();
                }

                fileSelector.addEventListener('change', onFilesPicked);
                if (fileSelectorMore) {
                  fileSelectorMore.addEventListener('change', onFilesPicked);
                }

                function detectSenderLabel() {
                  const ua = (navigator.userAgent || '').toLowerCase();
                  if (ua.includes('iphone')) return 'iPhone';
                  if (ua.includes('ipad')) return 'iPad';
                  if (ua.includes('android')) return 'Android';
                  if (ua.includes('macintosh') || ua.includes('mac os')) return 'Mac';
                  if (ua.includes('windows')) return 'Windows PC';
                  if (ua.includes('linux')) return 'Linux';
                  return 'Browser';
                }

                function escapeHtml(str) {
                  if (!str) return '';
                  return str.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
                }

                async function pollIncoming() {
                  try {
                    const res = await fetch('/poll');
                    if (!res.ok) return;
                    const data = await res.json();
                    const files = data.files || [];
                    renderIncoming(files);
                  } catch (e) {}
                }

                function renderIncoming(files) {
                  const container = document.getElementById('incomingContainer');
                  if (!container) return;
                  if (!files || files.length === 0) {
                    container.innerHTML = '';
                    return;
                  }
                  let itemsHtml = files.map(f => `
                    <div style="background: #0f172a; border: 1px solid #334155; border-radius: 14px; padding: 12px 14px; margin-bottom: 10px; display: flex; align-items: center; justify-content: space-between;">
                      <div style="min-width: 0; flex: 1; margin-right: 12px;">
                        <div style="font-weight: 700; font-size: 14px; color: #f1f5f9; overflow: hidden; text-overflow: ellipsis; white-space: nowrap;">` + escapeHtml(f.name) + `</div>
                        <div style="font-size: 12px; color: #94a3b8; margin-top: 2px;">` + formatBytes(f.size) + `</div>
                      </div>
                      <a class="btn btn-download" style="width: auto; padding: 8px 16px; font-size: 13px;" href="/download?name=` + encodeURIComponent(f.name) + `" download="` + escapeHtml(f.name) + `">Download</a>
                    </div>
                  `).join('');

                  container.innerHTML = `
                    <div class="card" style="border: 2px solid #10b981; background: #064e3b15;">
                      <div class="badge badge-download">Files Ready from ` + escapeHtml(TARGET_DEVICE_NAME) + `</div>
                      <h2>Incoming Downloads</h2>
                      <div class="desc" style="margin-bottom: 14px;">Tap below to download files shared from ` + escapeHtml(TARGET_DEVICE_NAME) + `:</div>
                      ` + itemsHtml + `
                    </div>
                  `;
                }

                setInterval(pollIncoming, 2000);

                function removeStaged(idx) {
                  if (isUploading) return;
                  stagedFiles.splice(idx, 1);
                  renderStaged();
                }

                function renderStaged() {
                  if (!stagedFiles.length) {
                    stagedBox.style.display = 'none';
                    emptySelectBox.style.display = 'block';
                    return;
                  }

                  emptySelectBox.style.display = 'none';
                  stagedBox.style.display = 'block';

                  const totalBytes = stagedFiles.reduce((acc, f) => acc + (f.size || 0), 0);
                  const totalCount = stagedFiles.length;
                  stagedCount.textContent = totalCount + (totalCount === 1 ? ' file' : ' files') + ' (' + formatBytes(totalBytes) + ')';
                  sendBtnLabel.textContent = 'Send ' + totalCount + (totalCount === 1 ? ' File' : ' Files') + ' to ' + TARGET_DEVICE_NAME + ' (' + formatBytes(totalBytes) + ')';

                  stagedList.innerHTML = '';
                  stagedFiles.forEach((f, idx) => {
                    const item = document.createElement('div');
                    item.className = 'staged-item';

                    const thumb = document.createElement('div');
                    thumb.className = 'staged-thumb';
                    if (f.type && f.type.startsWith('image/')) {
                      const img = document.createElement('img');
                      img.className = 'staged-thumb';
                      img.src = URL.createObjectURL(f);
                      thumb.appendChild(img);
                    } else {
                      thumb.textContent = getFileIcon(f);
                    }

                    const meta = document.createElement('div');
                    meta.className = 'staged-meta';
                    meta.innerHTML = '<div class="staged-name"></div><div class="staged-size">' + formatBytes(f.size) + '</div>';
                    meta.querySelector('.staged-name').textContent = f.name;

                    const removeBtn = document.createElement('button');
                    removeBtn.className = 'staged-remove';
                    removeBtn.innerHTML = '✕';
                    removeBtn.title = 'Remove';
                    removeBtn.onclick = () => removeStaged(idx);

                    item.appendChild(thumb);
                    item.appendChild(meta);
                    item.appendChild(removeBtn);
                    stagedList.appendChild(item);
                  });
                }

                async function startSending() {
                  if (isUploading || !stagedFiles.length) return;
                  isUploading = true;

                  stagedBox.style.display = 'none';
                  emptySelectBox.style.display = 'none';
                  progressBox.style.display = 'block';
                  completeBanner.style.display = 'none';
                  sendMoreBtn.style.display = 'none';
                  progressList.innerHTML = '';

                  const totalCount = stagedFiles.length;
                  overallStatus.textContent = 'Sending 1 of ' + totalCount + ' files to ' + TARGET_DEVICE_NAME + '...';

                  let successCount = 0;
                  let failCount = 0;

                  for (let i = 0; i < stagedFiles.length; i++) {
                    const f = stagedFiles[i];
                    overallStatus.textContent = 'Sending ' + (i + 1) + ' of ' + totalCount + ': ' + f.name;

                    const itemEl = document.createElement('div');
                    itemEl.className = 'progress-card';
                    itemEl.innerHTML = '<div class="file-info"><span class="file-name"></span><span class="file-status">0%</span></div><div class="progress-bar-bg"><div class="progress-bar-fill"></div></div>';
                    itemEl.querySelector('.file-name').textContent = f.name;
                    progressList.appendChild(itemEl);

                    const statusEl = itemEl.querySelector('.file-status');
                    const fillEl = itemEl.querySelector('.progress-bar-fill');

                    try {
                      await uploadFile(f, (pct) => {
                        statusEl.textContent = pct + '%';
                        fillEl.style.width = pct + '%';
                      });
                      statusEl.textContent = '✔ Sent';
                      statusEl.style.color = '#34d399';
                      fillEl.style.background = '#34d399';
                      successCount++;
                    } catch (err) {
                      statusEl.textContent = 'Failed';
                      statusEl.style.color = '#f87171';
                      failCount++;
                    }
                  }

                  isUploading = false;
                  if (failCount === 0) {
                    overallStatus.textContent = '✔ Finished! ' + totalCount + ' files transferred to ' + TARGET_DEVICE_NAME + '.';
                    overallStatus.style.color = '#34d399';
                    completeBanner.style.display = 'block';
                  } else {
                    overallStatus.textContent = 'Transferred ' + successCount + ' files, ' + failCount + ' failed.';
                    overallStatus.style.color = '#f59e0b';
                  }
                  sendMoreBtn.style.display = 'flex';
                }

                function resetToChoose() {
                  stagedFiles = [];
                  isUploading = false;
                  progressBox.style.display = 'none';
                  stagedBox.style.display = 'none';
                  emptySelectBox.style.display = 'block';
                  fileSelector.value = '';
                }

                function uploadFile(file, onProgress) {
                  return new Promise((resolve, reject) => {
                    const xhr = new XMLHttpRequest();
                    xhr.open('POST', '/transfer', true);
                    xhr.setRequestHeader('X-Filename', encodeURIComponent(file.name));
                    xhr.setRequestHeader('X-Sender-Name', encodeURIComponent(detectSenderLabel()));
                    xhr.setRequestHeader('X-Filesize', file.size.toString());

                    xhr.upload.onprogress = (e) => {
                      if (e.lengthComputable) {
                        const pct = Math.round((e.loaded / e.total) * 100);
                        onProgress(pct);
                      }
                    };

                    xhr.onload = () => {
                      if (xhr.status >= 200 && xhr.status < 300) resolve();
                      else reject(new Error('Status: ' + xhr.status));
                    };
                    xhr.onerror = () => reject(new Error('Network error'));
                    xhr.send(file);
                  });
                }
              </script>
            </body>
            </html>
        """.trimIndent(), ContentType.Text.Html
    )
}
