/*
 * Turns NFC tags delivered to an activity into NfcCardInfo objects holding the UID, the tech list,
 * readable content and a details map. An instance holds the default adapter and routes tag intents
 * to the activity in front through foreground dispatch. The companion does the parsing and keeps
 * no state. readTag first pulls NDEF messages from the intent extras and then hands the Tag to
 * parseTag. parseTag always runs the per-tech reads to fill the details map, and content taken
 * from the intent replaces the content those reads find.
 */
package com.ixrenix.scancode

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.MifareClassic
import android.nfc.tech.MifareUltralight
import android.nfc.tech.Ndef
import android.nfc.tech.NdefFormatable
import android.nfc.tech.NfcA
import android.nfc.tech.NfcB
import android.nfc.tech.NfcBarcode
import android.nfc.tech.NfcF
import android.nfc.tech.NfcV
import android.os.Build

/**
 * NFC 读卡辅助类。
 *
 * 读取策略：
 *  1) NDEF 消息 → 文本 / URI / 智能海报
 *  2) NdefFormatable 支持 → 标记“可格式化为 NDEF”
 *  3) MifareClassic → 读取类型/容量/扇区数，尝试读取 block 0
 *  4) MifareUltralight/Ultralight C → 尝试分页读取
 *  5) IsoDep → 读取历史字节和 HiLayerResponse
 *  6) NfcBarcode → 以十六进制展示条码字节
 *  7) 即便上面都读不到内容，UID 和射频层参数（SAK、ATQA 等）始终返回
 *
 * 各项读取都有异常保护，避免单项失败导致整个读取崩溃。
 */
class NfcReaderHelper(context: Context) {

    /**
     * Null when the device has no NFC hardware; isSupported and isEnabled both derive from this
     * value.
     */
    val adapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(context)

    val isSupported: Boolean get() = adapter != null
    /**
     * False both when the adapter is missing and when NFC is switched off.
     */
    val isEnabled: Boolean get() = adapter?.isEnabled == true

    /**
     * Set by enableForegroundDispatch and cleared by disableForegroundDispatch.
     */
    private var pendingIntent: PendingIntent? = null

    fun enableForegroundDispatch(activity: Activity) {
        // SINGLE_TOP makes a tag scanned while this activity is in front go to the running
        // instance through onNewIntent, instead of starting a new copy.
        val intent = Intent(activity, activity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // On S and later the flag must be FLAG_MUTABLE, because the system fills the tag extras
        // into this intent when it fires.
        pendingIntent = PendingIntent.getActivity(
            activity, 0, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        )
        val ndefDetected = IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED).apply {
            try { addDataType("*/*") } catch (_: IntentFilter.MalformedMimeTypeException) { }
        }
        // Matches NDEF URI records with these schemes, which a MIME-type filter does not match.
        val ndefDetectedUri = IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED).apply {
            for (s in arrayOf("http","https","tel","mailto","ftp","geo","sms","smsto","market")) addDataScheme(s)
        }
        val techDetected = IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
        val tagDetected = IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)

        // Does nothing when the adapter is null; Android requires this call while the activity is
        // resumed.
        adapter?.enableForegroundDispatch(activity, pendingIntent, arrayOf(ndefDetected, ndefDetectedUri, techDetected, tagDetected), null)
    }

    fun disableForegroundDispatch(activity: Activity) {
        // Any Throwable from the adapter is swallowed, and pendingIntent is cleared either way.
        try { adapter?.disableForegroundDispatch(activity) } catch (_: Throwable) { }
        pendingIntent = null
    }

    companion object {
        /** NDEF URI 记录的前缀表，按标识码索引 */
        private val URI_PREFIX_MAP = arrayOf(
            "", "http://www.", "https://www.", "http://", "https://", "tel:", "mailto:",
            "ftp://anonymous:anonymous@", "ftp://ftp.", "ftps://", "sftp://", "smb://",
            "nfs://", "ftp://", "dav://", "news:", "telnet://", "imap:", "rtsp://", "urn:",
            "pop:", "sip:", "sips:", "tftp://", "btspp://", "btl2cap://", "btgoep://",
            "tcpobex://", "irdaobex://", "file://", "urn:epc:id:", "urn:epc:tag:",
            "urn:epc:pat:", "urn:epc:raw:", "urn:epc:", "urn:nfc:"
        )

        /** 从 Intent 中解析 Tag，返回 NfcCardInfo；非 NFC 动作或没有 Tag 时返回 null */
        fun readTag(intent: Intent): NfcCardInfo? {
            // Intents with any other action, or with no action, return null before any extra is
            // read.
            val actions = setOf(NfcAdapter.ACTION_NDEF_DISCOVERED, NfcAdapter.ACTION_TECH_DISCOVERED, NfcAdapter.ACTION_TAG_DISCOVERED)
            if (intent.action !in actions) return null

            // 一、先用 NDEF 消息列表提取内容(若卡自带 NDEF)
            val ndefRaw = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
            // Entries that are not NdefMessage are dropped, and a missing extra becomes an empty
            // list.
            val messages = ndefRaw?.mapNotNull { it as? NdefMessage } ?: emptyList()
            val ndefContents = mutableListOf<String>()
            for (msg in messages) ndefContents.addAll(extractPayloads(msg))
            // 兜底：取未能解析的记录的原始 payload（十六进制）
            if (ndefContents.isEmpty()) {
                // Runs only when no record in any message could be decoded, and adds at most one
                // hex string per message.
                for (msg in messages) {
                    val fallback = extractRawFallback(msg)
                    if (fallback != null) ndefContents.add(fallback)
                }
            }

            // A missing Tag returns null even when NDEF content was already extracted from the
            // intent.
            val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG) ?: return null
            return parseTag(tag, ndefContents)
        }

        /**
         * 从 Tag 解析卡片信息，readTag 也复用此方法。
         *
         * @param externalPayloads 已从 intent 提取好的 NDEF payload 列表；为空时取按 Tech 读出的内容（Tech 细节始终读取）
         */
        fun parseTag(tag: Tag, externalPayloads: List<String> = emptyList()): NfcCardInfo {
            // Each ID byte becomes two hex digits separated by spaces, e.g. bytes 0x04, 0xA1 give
            // "04 A1"; a null or empty ID gives "未知".
            val uid = tag.id?.joinToString(" ") { "%02X".format(it) }.orEmpty().ifEmpty { "未知" }
            val techList = tag.techList.toList()
            val detailsBuilder = mutableMapOf<String, String>()

            // The tech reads always run, so details hold the MIFARE, IsoDep and RF-layer entries;
            // a non-empty externalPayloads takes the place of the content they read.
            val techContents = readContentByTech(tag, techList, detailsBuilder)
            // For example, intent payloads ["hello"] become the content, and whatever the tech
            // reads found is discarded; the details they wrote stay.
            val ndefContents = externalPayloads.ifEmpty { techContents }

            return NfcCardInfo(uid, techList, ndefContents, detailsBuilder)
        }

        /** 按 Tech 顺序尝试读出可读内容，并记录各项细节 */
        private fun readContentByTech(tag: Tag, techs: List<String>, details: MutableMap<String, String>): List<String> {
            // Content sources are tried in order and only until one gives something: NDEF, then
            // Ultralight pages, then barcode bytes. The result comes from at most one source.
            var payloads = readNdefContent(tag, techs, details)
            if (payloads.isEmpty()) readMifareUltralightContent(tag, techs, details)?.let { payloads = listOf(it) }
            if (payloads.isEmpty()) readNfcBarcodeContent(tag, techs, details)?.let { payloads = listOf(it) }
            // The detail readers run whatever the content result, so their keys appear even when
            // NDEF content was found.
            readMifareClassicDetails(tag, techs, details)
            readIsoDepDetails(tag, techs, details)
            readRfLayerDetails(tag, techs, details)
            return payloads
        }

        /** 1. NDEF / NDEF 可格式化标签 */
        private fun readNdefContent(tag: Tag, techs: List<String>, details: MutableMap<String, String>): List<String> {
            // This entry is written whenever the tech is listed, even if the same tag also reports
            // Ndef.
            if (NdefFormatable::class.java.name in techs) {
                details["NDEF格式"] = "标签可格式化为 NDEF，但未写入消息"
            }
            if (Ndef::class.java.name !in techs) return emptyList()
            return runCatching {
                Ndef.get(tag)?.use { ndef ->
                    ndef.connect()
                    // The type string comes from Ndef; a null type is stored as an empty string.
                    details["NDEF类型"] = ndef.type.orEmpty()
                    val msg = ndef.ndefMessage
                    if (msg != null) {
                        val payloads = extractPayloads(msg)
                        // If no record decodes, the result is a single hex dump of the first
                        // non-empty, undecodable record, or an empty list.
                        payloads.ifEmpty { listOfNotNull(extractRawFallback(msg)) }
                    } else emptyList()
                }
            }.getOrNull() ?: emptyList()
        }

        /** 2. MIFARE Ultralight / Ultralight C，尝试分页读取第 4~15 页 */
        private fun readMifareUltralightContent(tag: Tag, techs: List<String>, details: MutableMap<String, String>): String? {
            if (MifareUltralight::class.java.name !in techs) return null
            val bytes = runCatching {
                MifareUltralight.get(tag)?.use { mu ->
                    mu.connect()
                    // Type 2 is MifareUltralight.TYPE_ULTRALIGHT_C. readMifareClassicDetails runs
                    // later and overwrites this same key if the tag also lists MifareClassic.
                    details["卡片类型"] = if (mu.type == 2) "MIFARE Ultralight C" else "MIFARE Ultralight"
                    val buf = ArrayList<Byte>()
                    // Each readPages returns four pages (16 bytes), so pages 4, 8 and 12 give up
                    // to 48 bytes for pages 4–15. The loop stops at the first failed read and
                    // keeps what it already read.
                    var page = 4
                    while (page <= 15) {
                        val data = try { mu.readPages(page) } catch (_: Throwable) { null } ?: break
                        buf.addAll(data.toList())
                        page += 4
                    }
                    buf.toByteArray()
                }
            }.getOrNull() ?: return null
            // Pages that are not mostly printable give null, which lets the barcode read be tried
            // next.
            return decodePrintable(bytes)
        }

        /** 3. MIFARE Classic，读出类型/容量/扇区数；block0 若可读则展示 */
        private fun readMifareClassicDetails(tag: Tag, techs: List<String>, details: MutableMap<String, String>) {
            if (MifareClassic::class.java.name !in techs) return
            try {
                val mc = MifareClassic.get(tag)
                // A null from MifareClassic.get is recorded as a failure instead of being silently
                // skipped.
                if (mc == null) {
                    details["MIFARE读取"] = "获取失败"
                    return
                }
                // use closes the connection when the block ends, including when connect or a read
                // throws.
                mc.use {
                    mc.connect()
                    details["卡片类型"] = when (mc.type) {
                        MifareClassic.TYPE_CLASSIC -> "MIFARE Classic"
                        MifareClassic.TYPE_PLUS -> "MIFARE Plus"
                        MifareClassic.TYPE_PRO -> "MIFARE Pro"
                        else -> "MIFARE(未知)"
                    }
                    details["容量"] = "${mc.size} 字节"
                    details["扇区数"] = "${mc.sectorCount}"
                    //尝试读扇区0块0(厂商区)。
                    val block0 = try { mc.readBlock(0) } catch (_: Throwable) { null }
                    if (block0 != null) details["Block0"] = block0.toHexString()
                }
            } catch (e: Exception) {
                // The exception message is cut to 40 characters; a null message shows as
                // "受限(null)".
                details["MIFARE读取"] = "受限(${e.message?.take(40)})"
            }
        }

        /** 4. IsoDep：读取历史字节和 HiLayerResponse */
        private fun readIsoDepDetails(tag: Tag, techs: List<String>, details: MutableMap<String, String>) {
            if (IsoDep::class.java.name !in techs) return
            try {
                // A null IsoDep ends the read without writing any detail.
                val iso = IsoDep.get(tag) ?: return
                try {
                    iso.connect()
                    // a) 历史字节
                    iso.historicalBytes?.let {
                        if (it.isNotEmpty()) details["HistoricalBytes"] = it.toHexString()
                    }
                    // b) HiLayerResponse
                    iso.hiLayerResponse?.let {
                        if (it.isNotEmpty()) details["HiLayerResponse"] = it.toHexString()
                    }
                } finally {
                    // Close failures are ignored so they cannot discard entries already written to
                    // details.
                    try { iso.close() } catch (_: Throwable) {}
                }
            } catch (_: Throwable) {
            }
        }

        /** 5. 射频层参数，无论上面是否读到内容都记录下来 */
        private fun readRfLayerDetails(tag: Tag, techs: List<String>, details: MutableMap<String, String>) {
            // NfcA：ATQA/SAK
            if (NfcA::class.java.name in techs) {
                (try { NfcA.get(tag) } catch(_: Throwable) { null })?.let { na ->
                    na.atqa?.let { details["ATQA"] = it.toHexString() }
                    // For example, a SAK of 0x08 is stored as "08".
                    details["SAK"] = "%02X".format(na.sak)
                }
            }
            // NfcB
            if (NfcB::class.java.name in techs) {
                (try { NfcB.get(tag) } catch(_: Throwable) { null })?.let { nb ->
                    nb.applicationData?.let { if (it.isNotEmpty()) details["应用数据"] = it.toHexString() }
                }
            }
            // NfcF(FeliCa)
            if (NfcF::class.java.name in techs) {
                (try { NfcF.get(tag) } catch(_: Throwable) { null })?.let { nf ->
                    nf.systemCode?.let { details["系统码"] = it.toHexString() }
                    // Unlike NfcB, these two arrays are stored even when empty, which gives an
                    // empty string.
                    nf.manufacturer?.let { details["制造商"] = it.toHexString() }
                }
            }
            // NfcV(ISO15693)
            if (NfcV::class.java.name in techs) {
                (try { NfcV.get(tag) } catch(_: Throwable) { null })?.let { nv ->
                    details["响应标志"] = "%02X".format(nv.responseFlags.toInt() and 0xFF)
                    details["DSFID"] = "%02X".format(nv.dsfId.toInt() and 0xFF)
                }
            }
        }

        /** 6. NfcBarcode：原始条码字节以十六进制返回 */
        private fun readNfcBarcodeContent(tag: Tag, techs: List<String>, details: MutableMap<String, String>): String? {
            if (NfcBarcode::class.java.name !in techs) return null
            // A failed lookup or a null barcode gives null, which means no content and no details
            // entry.
            val bytes = try { NfcBarcode.get(tag)?.barcode } catch (_: Throwable) { null }
            if (bytes != null && bytes.isNotEmpty()) {
                val s = bytes.toHexString()
                details["条码"] = s
                return s
            }
            return null
        }

        fun extractPayloads(message: NdefMessage): List<String> {
            // Records that readRecord cannot decode are dropped, so a message can give an empty
            // list.
            return message.records.mapNotNull { readRecord(it) }
        }

        private fun extractRawFallback(message: NdefMessage): String? {
            // Picks the first record with a non-empty payload that readRecord rejects; this
            // includes the hidden package record.
            return message.records.firstOrNull { it.payload != null && it.payload.isNotEmpty() && readRecord(it) == null }
                ?.payload?.toHexString()
        }

        private fun readRecord(record: NdefRecord): String? {
            return when {
                record.tnf == NdefRecord.TNF_WELL_KNOWN && record.type.contentEquals(NdefRecord.RTD_TEXT) -> readText(record.payload)
                record.tnf == NdefRecord.TNF_WELL_KNOWN && record.type.contentEquals(NdefRecord.RTD_URI) -> readUri(record.payload)
                // Each nested record is decoded with the same rules. Blank results are dropped and
                // the rest are joined with spaces. A parse failure or an empty join gives null.
                record.tnf == NdefRecord.TNF_WELL_KNOWN && record.type.contentEquals(NdefRecord.RTD_SMART_POSTER) -> {
                    // 智能海报：payload 内嵌一条 NDEF 消息
                    runCatching { NdefMessage(record.payload).records.mapNotNull { readRecord(it) } }
                        .getOrNull()?.filter { it.isNotBlank() }?.joinToString(" ")?.takeIf { it.isNotEmpty() }
                }
                // The android.com:pkg record only names an app package, so it is left out of the
                // displayed content.
                record.tnf == NdefRecord.TNF_EXTERNAL_TYPE &&
                    record.type.contentEquals("android.com:pkg".toByteArray()) -> null // 隐藏 AAR
                else -> record.payload?.let { decodePrintable(it) }
            }
        }

        /** 仅当至少 90% 的字符可打印时才作为文本返回 */
        private fun decodePrintable(payload: ByteArray): String? {
            if (payload.isEmpty()) return null
            val text = String(payload, Charsets.UTF_8).trim()
            if (text.isEmpty()) return null
            var printing = 0
            // Newline, tab and CR count as printable even though they are control characters. For
            // example, with 20 characters, 18 printable passes (18 ≥ 18) and 17 does not.
            for (c in text) if (!Character.isISOControl(c) || c=='\n' || c=='\t' || c=='\r') printing++
            return if (printing >= text.length * 0.9) text else null
        }

        private fun readText(payload: ByteArray): String {
            if (payload.size < 2) return ""
            // In the status byte, the low six bits give the language-code length and bit 7 selects
            // UTF-16. For example, 0x02 'e' 'n' 'H' 'i' gives langLen 2, and the text starts at
            // index 3, giving "Hi".
            val langLen = payload[0].toInt() and 0x3F
            // A declared language length longer than the payload gives an empty string instead of
            // an out-of-range read.
            if (langLen + 1 > payload.size) return ""
            val charset = if ((payload[0].toInt() and 0x80) != 0) Charsets.UTF_16 else Charsets.UTF_8
            // A payload of exactly langLen+1 bytes gives an empty string.
            return String(payload, langLen + 1, payload.size - langLen - 1, charset)
        }

        private fun readUri(payload: ByteArray): String {
            // A payload holding only the prefix byte also gives an empty string.
            if (payload.size < 2) return ""
            val idx = payload[0].toInt()
            val prefix = if (idx in 0 until URI_PREFIX_MAP.size) URI_PREFIX_MAP[idx] else ""
            return prefix + String(payload, 1, payload.size - 1, Charsets.UTF_8)
        }

        /**
         * Bytes are masked to unsigned values and joined with no separator, e.g. 0x0A, 0xFF give
         * "0AFF".
         */
        private fun ByteArray.toHexString(): String = joinToString("") { "%02X".format(it.toInt() and 0xFF) }
    }
}
