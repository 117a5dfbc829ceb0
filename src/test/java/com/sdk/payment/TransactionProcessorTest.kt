/*
 * Runs TransactionProcessor against a fake CardReader that answers every command with the same FCI
 * followed by a chosen status word. The tests check that input fields and the card's DF name are
 * copied into the result, that the DF03 field carries the chosen CVM, and that the status word or
 * an absent card decides the transaction status. TransactionProcessor and TransactionInput are
 * both obtained through getInstance and shared, so input fields are reset before each test.
 */
package com.sdk.payment

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class TransactionProcessorTest {
    // answers SELECT PPSE with the DF name 2PAY.SYS.DDF01 in its FCI, then the status word
    private class Card(private val present: Boolean, private val sw: ByteArray) : CardReader {
        /**
         * Counts transceive calls, so a test can check that an absent card is never sent a
         * command.
         */
        var commands = 0

        override fun isCardPresent() = present

        override fun transceive(command: ByteArray): ByteArray {
            commands++
            return byteArrayOf(0x6F, 0x10, 0x84.toByte(), 0x0E) + "2PAY.SYS.DDF01".toByteArray() + sw
        }
    }

    private val ok = byteArrayOf(0x90.toByte(), 0)
    /**
     * Shared instance used by all three tests.
     */
    private val processor = TransactionProcessor.getInstance(null)

    /**
     * The input singleton outlives each test and one test changes 9F02, so clearing and refilling
     * it keeps the tests independent.
     */
    @Before
    fun input() {
        TransactionInput.getInstance().fields.apply {
            clear()
            put("9F02", byteArrayOf(0, 0, 0, 0, 0x25, 0))
            put("9C", byteArrayOf(0))
            put("DF01", byteArrayOf(0, 0, 0, 0, 0x50, 0))
        }
    }

    @Test
    fun cardAnsweringSelectCompletes() {
        val result = processor.runTransaction(Card(true, ok), TransactionInput.getInstance())
        assertEquals(TransactionStatus.COMPLETED, result.status)
        assertArrayEquals(byteArrayOf(0, 0, 0, 0, 0x25, 0), result.taggedFields["9F02"])
        assertArrayEquals(byteArrayOf(0), result.taggedFields["9C"])
        assertEquals("2PAY.SYS.DDF01", String(result.taggedFields["84"]!!))
        // DF03 lands in otherFields rather than taggedFields. With the default 9F02 its last byte
        // is 0x1F.
        assertArrayEquals(byteArrayOf(0xDF.toByte(), 0x03, 1, 0x1F), result.otherFields["DF03"])
    }

    @Test
    fun amountOverTheCvmLimitAsksForOnlinePin() {
        // Raises 9F02 from 25 00 to 75 00, so it now exceeds the 50 00 held in DF01, and DF03 then
        // ends with the ONLINE_PIN code.
        TransactionInput.getInstance().fields["9F02"] = byteArrayOf(0, 0, 0, 0, 0x75, 0)
        val result = processor.runTransaction(Card(true, ok), TransactionInput.getInstance())
        assertArrayEquals(byteArrayOf(0xDF.toByte(), 0x03, 1, CvmType.ONLINE_PIN.code), result.otherFields["DF03"])
    }

    @Test
    fun statusFollowsTheCardsAnswer() {
        val absent = Card(false, ok)
        // An absent card aborts before any command is sent, and a null input is accepted.
        assertEquals(TransactionStatus.ABORTED, processor.runTransaction(absent, null).status)
        assertEquals(0, absent.commands)
        // The same FCI with a different status word gives TRYNEXT or DECLINED, so the status word
        // alone decides these outcomes.
        assertEquals(TransactionStatus.TRYNEXT, processor.runTransaction(Card(true, byteArrayOf(0x6A, 0x82.toByte())), null).status)
        assertEquals(TransactionStatus.DECLINED, processor.runTransaction(Card(true, byteArrayOf(0x69, 0x85.toByte())), null).status)
    }
}
