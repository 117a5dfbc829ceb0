// Stand-in for the NFC reader device of the contactless kernel (native code and hardware that are
// not part of this project). It keeps its listener, activity, card and options in memory, and
// exports the card's PAN (tag 5A, set through the kernel's data entry points) hashed or encrypted.
package com.sdk.engine

import android.app.Activity
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import ca.dalrerix.agnos.impl.ola.d
import ca.dalrerix.agnos.sdk.DevListener
import ca.dalrerix.agnos.sdk.ola.utils.Holders
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

class DeviceController(private var listener: DevListener) {
    private var activity: Activity? = null
    private var isoDep: IsoDep? = null
    private var tag: Tag? = null
    private var deviceKey: SecretKey? = null
    private var useApduDelay = true
    private var performRemoval = false
    private var keyIn = false
    private var noPlatformSounds = false
    private var releaseAdapter = false
    private var displayToast = false
    private var fullForward = false
    private var cardCommTimeout = 0

    fun initialize(useApduDelay: Boolean) {
        this.useApduDelay = useApduDelay
        deviceKey = KeyGenerator.getInstance("AES").apply { init(128) }.generateKey()
        listener.onChanged()
    }

    fun terminate() {
        deviceKey = null
        isoDep = null
        tag = null
        listener.onChanged()
    }

    fun destroy() {
        terminate()
        activity = null
    }

    fun technoPolling(mask: Int): Int {
        val card = isoDep?.tag ?: tag
        if (deviceKey == null || card == null) {
            return 0
        }
        var found = 0
        for (tech in card.techList) {
            found = found or when (tech) {
                "android.nfc.tech.NfcA" -> NfcAdapter.FLAG_READER_NFC_A
                "android.nfc.tech.NfcB" -> NfcAdapter.FLAG_READER_NFC_B
                "android.nfc.tech.NfcF" -> NfcAdapter.FLAG_READER_NFC_F
                "android.nfc.tech.NfcV" -> NfcAdapter.FLAG_READER_NFC_V
                "android.nfc.tech.NfcBarcode" -> NfcAdapter.FLAG_READER_NFC_BARCODE
                else -> 0
            }
        }
        return found and mask
    }

    fun exportHashedPAN(): ByteArray {
        return MessageDigest.getInstance("SHA-256").digest(pan())
    }

    fun exportCardData(): ByteArray {
        val pan = pan()
        val tlv = byteArrayOf(0x5A, pan.size.toByte()) + pan
        return cipher("AES/ECB/PKCS5Padding").doFinal(tlv)
    }

    fun exportKCV(): ByteArray {
        return cipher("AES/ECB/NoPadding").doFinal(ByteArray(16)).copyOf(3)
    }

    fun setListener(listener: DevListener) {
        this.listener = listener
    }

    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    fun clearActivity() {
        activity = null
    }

    fun setNfcIsoDep(iso: IsoDep) {
        isoDep = iso
    }

    fun setNfcTag(tag: Tag) {
        this.tag = tag
    }

    fun setPerformRemoval(performRemoval: Boolean) {
        this.performRemoval = performRemoval
    }

    fun setKeyIn(keyIn: Boolean) {
        this.keyIn = keyIn
    }

    fun setNoPlatformSounds(noPlatformSounds: Boolean) {
        this.noPlatformSounds = noPlatformSounds
    }

    fun setReleaseAdapter(releaseAdapter: Boolean) {
        this.releaseAdapter = releaseAdapter
    }

    fun setDisplayToast(displayToast: Boolean) {
        this.displayToast = displayToast
    }

    fun setCardCommTimeout(cardCommTimeout: Int) {
        this.cardCommTimeout = cardCommTimeout
    }

    fun setFullForward(fullForward: Boolean) {
        this.fullForward = fullForward
    }

    private fun pan(): ByteArray {
        val out = Holders.SingleObjectHolder<ByteArray?>()
        d.a2(0x5A, out)
        return out.get() ?: throw IllegalStateException("no PAN read from the card")
    }

    private fun cipher(transformation: String): Cipher {
        val key = deviceKey ?: throw IllegalStateException("device not initialized")
        return Cipher.getInstance(transformation).apply { init(Cipher.ENCRYPT_MODE, key) }
    }
}
