/*
 * Checks the Agnos device side under Robolectric. It covers which NFC poll flag technoPolling
 * reports for the current tag, and how often the listener hears changes. It also covers the card
 * data exported from the PAN tag 5A.
 */
package ca.dalrerix.agnos.sdk

import android.app.Activity
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Bundle
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class AgnosDeviceTest {
    /**
     * Counts onChanged calls to the first listener.
     */
    private var changes = 0
    private val agnos = Agnos(object : DevListener {
        override fun onChanged() {
            changes++
        }
    })

    // tag technologies: 1 NfcA, 2 NfcB, 3 IsoDep
    private fun tag(vararg techs: Int) = Tag.createMockTag(byteArrayOf(1, 2, 3, 4), techs, Array(techs.size) { Bundle() }, 0L)

    @Test
    fun readerDevicePollsAndExportsTheCard() {
        val both = NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B
        agnos.setNfcTag(tag(1))
        // Before initialize, technoPolling reports 0 even with an NfcA tag set.
        assertEquals(0, agnos.technoPolling(both))
        agnos.setActivity(Robolectric.buildActivity(Activity::class.java).get())
        agnos.setPerformRemoval(true)
        agnos.setKeyIn(false)
        agnos.setNoPlatformSounds(true)
        agnos.setReleaseAdapter(true)
        agnos.setDisplayToast(false)
        agnos.setCardCommTimeout(500)
        agnos.setFullForward(false)
        agnos.initialize()
        assertEquals(1, changes)
        // After initialize, the NfcA tag yields FLAG_READER_NFC_A when both flags are asked for,
        // and 0 when only NfcB is asked for.
        assertEquals(NfcAdapter.FLAG_READER_NFC_A, agnos.technoPolling(both))
        assertEquals(0, agnos.technoPolling(NfcAdapter.FLAG_READER_NFC_B))
        agnos.setNfcIsoDep(IsoDep.get(tag(2, 3)))
        // The IsoDep of a tag with NfcB switches the answer to FLAG_READER_NFC_B.
        assertEquals(NfcAdapter.FLAG_READER_NFC_B, agnos.technoPolling(both))
        agnos.clearActivity()

        val pan = byteArrayOf(0x47, 0x61, 0x73, 0x90.toByte(), 0x01, 0x01, 0x00, 0x10)
        agnos.olaEmvSetTag(0x5A, pan)
        // The hashed PAN is the plain SHA-256 of the eight PAN bytes.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(pan), agnos.exportHashedPAN())
        val cardData = agnos.exportCardData()
        assertEquals(16, cardData.size)
        // The card data is 16 bytes and must not begin with the clear TLV 5A 08 followed by the
        // PAN.
        assertFalse(cardData.copyOf(10).contentEquals(byteArrayOf(0x5A, 8) + pan))
        val kcv = agnos.exportKCV()
        assertEquals(3, kcv.size)
        agnos.initialize(false)
        // The three-byte KCV must differ after initialize(false).
        assertFalse(kcv.contentEquals(agnos.exportKCV()))

        var replaced = 0
        agnos.setListener(object : DevListener {
            override fun onChanged() {
                replaced++
            }
        })
        agnos.terminate()
        assertEquals(0, agnos.technoPolling(both))
        agnos.destr()
        // The first listener ends at two changes. The replacement hears two calls made after
        // setListener.
        assertEquals(2, changes)
        assertEquals(2, replaced)
    }
}
