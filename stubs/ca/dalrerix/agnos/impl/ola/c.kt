// Stand-in for the native kernel's contactless entry points (a JNI library that is not part of this
// project). The card in the field is taken to hold every committed AID; the outcome comes from the
// amount (tag 9F02, set through d) against the last reader-limits entry. Cleaning forgets the
// transaction and its data, and keeps the configuration.
package ca.dalrerix.agnos.impl.ola

import ca.dalrerix.agnos.sdk.ola.types.AID
import ca.dalrerix.agnos.sdk.ola.types.BCD
import ca.dalrerix.agnos.sdk.ola.types.BCD_6B
import ca.dalrerix.agnos.sdk.ola.types.OlaCvmEmv
import ca.dalrerix.agnos.sdk.ola.types.OlaError
import ca.dalrerix.agnos.sdk.ola.types.OlaErrorIndicator
import ca.dalrerix.agnos.sdk.ola.types.OlaErrorL2
import ca.dalrerix.agnos.sdk.ola.types.OlaErrorL3
import ca.dalrerix.agnos.sdk.ola.types.OlaOutcomeParameter
import ca.dalrerix.agnos.sdk.ola.types.OlaOutcomeParameter.Outcome
import ca.dalrerix.agnos.sdk.ola.types.OlaStatus
import ca.dalrerix.agnos.sdk.ola.types.OlaUiRequest
import ca.dalrerix.agnos.sdk.ola.types.OlaValueQualifier
import ca.dalrerix.agnos.sdk.ola.utils.Holders

object c {
    private const val TAG_AMOUNT = 0x9F02
    private const val TAG_LANGUAGE = 0x5F2D
    private const val TAG_AID = 0x4F
    private const val TAG_DF_NAME = 0x84

    private class Limits(val noCvm: Long?, val cvmRequired: Long?, val floor: Long?)

    private val stagedAids = ArrayList<AID>()
    private var committedAids = listOf<AID>()
    private var limits = Limits(null, null, null)

    private var amount: Long? = null
    private var candidates = listOf<AID>()
    private var selected: Int? = null
    private var outcome: OlaOutcomeParameter? = null
    private val statusWordOk = byteArrayOf(0x90.toByte(), 0)
    private var indicator = OlaErrorIndicator(OlaErrorL2.OK, OlaErrorL3.OK, statusWordOk)

    @JvmStatic
    fun a1() {
        stagedAids.clear()
    }

    @JvmStatic
    fun a2(aid: AID, grayScaleAllowed: Boolean, extendedSelectSupport: Byte, capabilities: ByteArray): Int {
        stagedAids.add(aid)
        return OlaError.OLA_OK.value
    }

    @JvmStatic
    fun a3(
        drl: ByteArray,
        noCvmLimit: BCD?,
        cvmRequiredLimit: BCD?,
        floorLimit: BCD?,
        useGrayScaleReader: Boolean,
        grayScaleExpAllowed: Boolean,
        efDrlOid: Int,
    ): Int {
        limits = Limits(noCvmLimit?.let { toLong(it.asBytes()) }, cvmRequiredLimit?.let { toLong(it.asBytes()) },
            floorLimit?.let { toLong(it.asBytes()) })
        return OlaError.OLA_OK.value
    }

    @JvmStatic
    fun a4() {
        committedAids = ArrayList(stagedAids)
    }

    @JvmStatic
    fun a5(count: Holders.SingleObjectHolder<Int?>): Int {
        candidates = committedAids
        if (candidates.isEmpty()) {
            return fail(OlaErrorL2.EMPTY_CANDIDATE_LIST, OlaErrorL3.OK)
        }
        count.set(candidates.size)
        return ok()
    }

    @JvmStatic
    fun a6(candidate: Int, tag: Int, out: Holders.SingleObjectHolder<ByteArray?>): Int {
        val aid = candidates.getOrNull(candidate) ?: return OlaError.OLA_INVALID_PARAMETER.value
        if (tag != TAG_AID && tag != TAG_DF_NAME) {
            return OlaError.OLA_MISSING_DATA.value
        }
        out.set(aid.asBytes())
        return OlaError.OLA_OK.value
    }

    @JvmStatic
    fun a7(candidate: Int, selIndex: Holders.SingleObjectHolder<Byte?>): Int {
        if (candidate !in candidates.indices) {
            return OlaError.OLA_INVALID_PARAMETER.value
        }
        selected = candidate
        selIndex.set(candidate.toByte())
        return ok()
    }

    @JvmStatic
    fun a8(language: Holders.SingleObjectHolder<CharArray?>): Int {
        val data = Holders.SingleObjectHolder<ByteArray?>()
        if (d.a2(TAG_LANGUAGE, data) != OlaError.OLA_OK.value) {
            return OlaError.OLA_MISSING_DATA.value
        }
        language.set(String(data.get()!!, Charsets.US_ASCII).toCharArray())
        return OlaError.OLA_OK.value
    }

    @JvmStatic
    fun a9(): Int {
        val data = Holders.SingleObjectHolder<ByteArray?>()
        if (d.a2(TAG_AMOUNT, data) != OlaError.OLA_OK.value) {
            amount = null
            return fail(OlaErrorL2.OK, OlaErrorL3.AMOUNT_NOT_PRESENT)
        }
        amount = toLong(data.get()!!)
        return ok()
    }

    @JvmStatic
    fun a10(): Int {
        val value = amount
        if (selected == null || value == null) {
            return OlaError.OLA_FAILURE.value
        }
        val none = OlaOutcomeParameter.CVMethodContactless.NO_CVM
        val limits = limits
        val (result, cvm) = when {
            limits.noCvm != null && value > limits.noCvm -> Outcome.TRY_ANOTHER_INTERFACE to none
            limits.cvmRequired != null && value > limits.cvmRequired ->
                Outcome.ONLINE_REQUEST to OlaOutcomeParameter.CVMethodContactless.ONLINE_PIN
            limits.floor != null && value > limits.floor -> Outcome.ONLINE_REQUEST to none
            else -> Outcome.APPROVED to none
        }
        outcome = OlaOutcomeParameter(result, OlaOutcomeParameter.StartingPoint.NA, OlaOutcomeParameter.OnlineResponseData.NA,
            cvm, OlaOutcomeParameter.AlternateInterfacePreference.NA)
        d.cvm = if (cvm == none) OlaCvmEmv.NoCvm else OlaCvmEmv.OnlinePin
        return ok()
    }

    @JvmStatic
    fun a11() {
        amount = null
        candidates = listOf()
        selected = null
        outcome = null
        d.clear()
        indicator = OlaErrorIndicator(OlaErrorL2.OK, OlaErrorL3.OK, statusWordOk)
    }

    @JvmStatic
    fun a12(out: Holders.SingleObjectHolder<OlaOutcomeParameter?>): Int {
        out.set(outcome ?: return OlaError.OLA_MISSING_DATA.value)
        return OlaError.OLA_OK.value
    }

    @JvmStatic
    fun a13(out: Holders.SingleObjectHolder<OlaUiRequest?>): Int {
        val result = outcome ?: return OlaError.OLA_MISSING_DATA.value
        // EMV Book A message identifiers: 03 approved, 09 enter PIN, 1B authorising, 18 insert card
        val (message, status) = when {
            result.outcome == Outcome.TRY_ANOTHER_INTERFACE -> 0x18 to OlaStatus.PROCESSING_ERROR
            result.cvm == OlaOutcomeParameter.CVMethodContactless.ONLINE_PIN -> 0x09 to OlaStatus.CARD_READ_SUCCESSFULLY
            result.outcome == Outcome.ONLINE_REQUEST -> 0x1B to OlaStatus.CARD_READ_SUCCESSFULLY
            else -> 0x03 to OlaStatus.CARD_READ_SUCCESSFULLY
        }
        out.set(OlaUiRequest(message, status, 0, null, OlaValueQualifier.AMOUNT, BCD_6B(amount!!), null))
        return OlaError.OLA_OK.value
    }

    /**
     * This kernel never asks for a restart, so no restart request is ever pending.
     */
    @JvmStatic
    fun a14(out: Holders.SingleObjectHolder<OlaUiRequest?>): Int {
        return OlaError.OLA_MISSING_DATA.value
    }

    @JvmStatic
    fun a15(out: Holders.SingleObjectHolder<OlaErrorIndicator?>): Int {
        out.set(indicator)
        return OlaError.OLA_OK.value
    }

    private fun ok(): Int {
        indicator = OlaErrorIndicator(OlaErrorL2.OK, OlaErrorL3.OK, statusWordOk)
        return OlaError.OLA_OK.value
    }

    private fun fail(l2: OlaErrorL2, l3: OlaErrorL3): Int {
        indicator = OlaErrorIndicator(l2, l3, statusWordOk)
        return OlaError.OLA_FAILURE.value
    }

    // reads packed BCD digits, two a byte
    private fun toLong(bcd: ByteArray): Long {
        var value = 0L
        for (b in bcd) {
            value = value * 100 + (b.toInt() shr 4 and 0xF) * 10 + (b.toInt() and 0xF)
        }
        return value
    }
}
