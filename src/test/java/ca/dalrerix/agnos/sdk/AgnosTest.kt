/*
 * Unit tests of the Agnos contactless API through its public calls. They configure two AIDs and
 * one set of reader limits, run transactions at several amounts, and read back outcomes, CVM
 * results and UI requests. They also check error paths and the indicator those leave, EMV tags,
 * the public-key store, the JNI naming helpers and BCD packing. configure and transact keep the
 * step order every transaction follows: clean, set amount tag 9F02, preprocess, build the
 * candidate list, final select, do the transaction, get the outcome. JUnit creates a new test
 * object for each test, so each test works on a fresh Agnos.
 */
package ca.dalrerix.agnos.sdk

import ca.dalrerix.agnos.impl.ola.utils.jni_helpers.getClassNames
import ca.dalrerix.agnos.impl.ola.utils.jni_helpers.getEnumConstant
import ca.dalrerix.agnos.sdk.ola.OlaPublicKey
import ca.dalrerix.agnos.sdk.ola.types.AID
import ca.dalrerix.agnos.sdk.ola.types.BCD
import ca.dalrerix.agnos.sdk.ola.types.BCD_6B
import ca.dalrerix.agnos.sdk.ola.types.OlaCvmEmv
import ca.dalrerix.agnos.sdk.ola.types.OlaError
import ca.dalrerix.agnos.sdk.ola.types.OlaErrorIndicator
import ca.dalrerix.agnos.sdk.ola.types.OlaErrorL2
import ca.dalrerix.agnos.sdk.ola.types.OlaErrorL3
import ca.dalrerix.agnos.sdk.ola.types.OlaOutcomeParameter
import ca.dalrerix.agnos.sdk.ola.types.OlaOutcomeParameter.CVMethodContactless
import ca.dalrerix.agnos.sdk.ola.types.OlaOutcomeParameter.Outcome
import ca.dalrerix.agnos.sdk.ola.types.OlaUiRequest
import ca.dalrerix.agnos.sdk.ola.types.OlaValueQualifier
import ca.dalrerix.agnos.sdk.ola.types.PublicKeyData
import ca.dalrerix.agnos.sdk.ola.utils.Holders.SingleObjectHolder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class AgnosTest {
    private val agnos = Agnos(object : DevListener {
        override fun onChanged() {}
    })
    /**
     * The two AIDs differ only in their fifth byte, 03 against 04.
     */
    private val visa = byteArrayOf(0xA0.toByte(), 0, 0, 0, 3, 0x10, 0x10)
    private val mastercard = byteArrayOf(0xA0.toByte(), 0, 0, 0, 4, 0x10, 0x10)

    /**
     * Flushing first leaves exactly these two AIDs. flushedAidsLeaveNoCandidate shows that commit
     * is what makes a flush or an addition take effect.
     */
    private fun configure() {
        agnos.olaContactlessClean()
        agnos.olaContactlessFlushAIDSupported()
        agnos.olaContactlessAddAIDSupported(AID.FromBytes(visa), false, 0, byteArrayOf())
        agnos.olaContactlessAddAIDSupported(AID.FromBytes(mastercard), false, 0, byteArrayOf())
        // The limits are 10000, 5000 and 1000; outcomeFollowsTheReaderLimits traces amounts
        // against them.
        agnos.olaContactlessAddDRLSupported(byteArrayOf(), BCD_6B(10000), BCD_6B(5000), BCD_6B(1000), false, false, 0)
        agnos.olaContactlessCommitSupportedAIDs()
    }

    /**
     * Runs one transaction in the required order. It asserts OLA_OK at every step, so a failure
     * names the step. Candidate 0, the first one, is selected.
     */
    private fun transact(amount: Long): OlaOutcomeParameter {
        agnos.olaContactlessClean()
        assertEquals(OlaError.OLA_OK, agnos.olaEmvSetTag(0x9F02, BCD_6B(amount).asBytes()))
        assertEquals(OlaError.OLA_OK, agnos.olaContactlessPreprocess())
        assertEquals(OlaError.OLA_OK, agnos.olaContactlessBuildCandidateList(SingleObjectHolder()))
        assertEquals(OlaError.OLA_OK, agnos.olaContactlessFinalSelectCandidate(0, SingleObjectHolder()))
        assertEquals(OlaError.OLA_OK, agnos.olaContactlessDoTransaction())
        val outcome = SingleObjectHolder<OlaOutcomeParameter?>()
        assertEquals(OlaError.OLA_OK, agnos.olaContactlessGetOutcome(outcome))
        return outcome.get()!!
    }

    private fun indicator(): OlaErrorIndicator {
        val holder = SingleObjectHolder<OlaErrorIndicator?>()
        agnos.olaContactlessGetErrorIndicator(holder)
        return holder.get()!!
    }

    @Test
    fun versionsAndSystemStart() {
        assertTrue(agnos.olaApiVersion.isNotEmpty())
        assertTrue(agnos.olaImplementationVersion.isNotEmpty())
        // The implementation version must be one of those olaAgnosVersions lists.
        assertTrue(agnos.olaAgnosVersions.contains(agnos.olaImplementationVersion))
        // Start-up fails before olaArkosAsysInit. After it, start-up still fails with empty data
        // and passes with one byte.
        assertEquals(OlaError.OLA_FAILURE, agnos.olaInitializeAtStartUp(byteArrayOf(1)))
        agnos.olaArkosAsysInit(Any(), "SN-0001")
        assertEquals(OlaError.OLA_FAILURE, agnos.olaInitializeAtStartUp(byteArrayOf()))
        assertEquals(OlaError.OLA_OK, agnos.olaInitializeAtStartUp(byteArrayOf(1)))
    }

    @Test
    fun configurationGivesOneCandidatePerAid() {
        configure()
        val count = SingleObjectHolder<Int?>()
        assertEquals(OlaError.OLA_OK, agnos.olaContactlessBuildCandidateList(count))
        // There is one candidate per committed AID, in the order added, so index 1 holds the
        // second AID.
        assertEquals(2, count.get())
        val aid = SingleObjectHolder<ByteArray?>()
        // Tag 4F read from a candidate is that candidate's AID.
        assertEquals(OlaError.OLA_OK, agnos.olaContactlessGetTagFromCandidate(1, 0x4F, aid))
        assertArrayEquals(mastercard, aid.get())
        val selected = SingleObjectHolder<Byte?>()
        assertEquals(OlaError.OLA_OK, agnos.olaContactlessFinalSelectCandidate(1, selected))
        assertEquals(1.toByte(), selected.get())
        // With two candidates, index 2 is out of range for both selection and tag reads.
        assertEquals(OlaError.OLA_INVALID_PARAMETER, agnos.olaContactlessFinalSelectCandidate(2, selected))
        assertEquals(OlaError.OLA_INVALID_PARAMETER, agnos.olaContactlessGetTagFromCandidate(2, 0x4F, aid))
    }

    @Test
    fun flushedAidsLeaveNoCandidate() {
        configure()
        // Flush plus commit empties the list. Building then fails, and the L2 indicator reads
        // EMPTY_CANDIDATE_LIST.
        agnos.olaContactlessFlushAIDSupported()
        agnos.olaContactlessCommitSupportedAIDs()
        assertEquals(OlaError.OLA_FAILURE, agnos.olaContactlessBuildCandidateList(SingleObjectHolder()))
        assertEquals(OlaErrorL2.EMPTY_CANDIDATE_LIST, indicator().L2)
    }

    @Test
    fun amountUnderFloorLimitIsApproved() {
        configure()
        // 500 is under the 1000 limit, so it is approved with no CVM.
        val outcome = transact(500)
        assertEquals(Outcome.APPROVED, outcome.outcome)
        assertEquals(CVMethodContactless.NO_CVM, outcome.cvm)
        val ui = SingleObjectHolder<OlaUiRequest?>()
        assertEquals(OlaError.OLA_OK, agnos.olaContactlessGetUIRequestUponOutcome(ui))
        assertEquals(OlaValueQualifier.AMOUNT, ui.get()!!.valueQualifier)
        // The UI request carries the amount as BCD; 500 becomes 00 00 00 00 05 00.
        assertArrayEquals(byteArrayOf(0, 0, 0, 0, 5, 0), ui.get()!!.value!!.asBytes())
    }

    @Test
    fun outcomeFollowsTheReaderLimits() {
        configure()
        // 2000 is over 1000 but under 5000, so it goes online with no CVM.
        assertEquals(Outcome.ONLINE_REQUEST to CVMethodContactless.NO_CVM, transact(2000).let { it.outcome to it.cvm })
        // 6000 is over 5000, so it goes online with online PIN, and the EMV CVM results agree.
        val outcome = transact(6000)
        assertEquals(Outcome.ONLINE_REQUEST to CVMethodContactless.ONLINE_PIN, outcome.outcome to outcome.cvm)
        val cvm = SingleObjectHolder<OlaCvmEmv?>()
        assertEquals(OlaError.OLA_OK, agnos.olaEmvGetCVMResults(cvm))
        assertEquals(OlaCvmEmv.OnlinePin, cvm.get())
        // 20000 is over 10000, so the outcome is to try another interface.
        assertEquals(Outcome.TRY_ANOTHER_INTERFACE, transact(20000).outcome)
    }

    @Test
    fun transactionErrorPaths() {
        configure()
        agnos.olaContactlessClean()
        // Preprocess after cleaning, with no amount set, fails and sets L3 to AMOUNT_NOT_PRESENT.
        assertEquals(OlaError.OLA_FAILURE, agnos.olaContactlessPreprocess())
        assertEquals(OlaErrorL3.AMOUNT_NOT_PRESENT, indicator().L3)
        // Before any transaction there is no restart UI request and no CVM result.
        assertEquals(OlaError.OLA_MISSING_DATA, agnos.olaContactlessGetUIRequestRestart(SingleObjectHolder()))
        assertEquals(OlaError.OLA_MISSING_DATA, agnos.olaEmvGetCVMResults(SingleObjectHolder()))
        val language = SingleObjectHolder<CharArray?>()
        // The preferred language is missing until tag 5F2D is set; its bytes then come back as
        // chars.
        assertEquals(OlaError.OLA_MISSING_DATA, agnos.olaContactlessGetCardPreferredLanguage(language))
        agnos.olaEmvSetTag(0x5F2D, "fr".toByteArray())
        assertEquals(OlaError.OLA_OK, agnos.olaContactlessGetCardPreferredLanguage(language))
        assertEquals("fr", String(language.get()!!))
        // cleaning forgets the transaction, not the configuration
        assertEquals(Outcome.APPROVED, transact(100).outcome)
    }

    @Test
    fun emvTagsAreReadBack() {
        agnos.olaContactlessClean()
        val tlv = SingleObjectHolder<ByteArray?>()
        // 5F24 starts absent. Once it is set, get returns the bare value, 29 12 31, with no tag or
        // length.
        assertEquals(OlaError.OLA_MISSING_DATA, agnos.olaEmvGetTag(0x5F24, tlv))
        assertEquals(OlaError.OLA_OK, agnos.olaEmvSetTag(0x5F24, byteArrayOf(0x29, 0x12, 0x31)))
        assertEquals(OlaError.OLA_OK, agnos.olaEmvGetTag(0x5F24, tlv))
        assertArrayEquals(byteArrayOf(0x29, 0x12, 0x31), tlv.get())
    }

    @Test
    fun publicKeysAreStagedCommittedFoundAndFlushed() {
        val rid = byteArrayOf(0xA0.toByte(), 0, 0, 0, 3)
        val other = byteArrayOf(0xA0.toByte(), 0, 0, 0, 4)
        val isCA = SingleObjectHolder<Boolean?>()
        // With no extended key, the key is flagged as CA. Any extended key, here 09, clears the
        // flag.
        assertEquals(OlaError.OLA_OK, agnos.olaPublicKeyAdd(PublicKeyData(rid, 0x92.toByte(), byteArrayOf(1, 2), byteArrayOf(3)), null, isCA))
        assertEquals(true, isCA.get())
        assertEquals(OlaError.OLA_OK, agnos.olaPublicKeyAdd(PublicKeyData(other, 0x05, byteArrayOf(4), byteArrayOf(3)), byteArrayOf(9), isCA))
        assertEquals(false, isCA.get())
        // An empty modulus or a one-byte RID is refused with INVALID_PARAMETER.
        assertEquals(OlaError.OLA_INVALID_PARAMETER, agnos.olaPublicKeyAdd(PublicKeyData(rid, 1, byteArrayOf(), byteArrayOf(3)), null, isCA))
        assertEquals(OlaError.OLA_INVALID_PARAMETER, agnos.olaPublicKeyAdd(PublicKeyData(byteArrayOf(1), 1, byteArrayOf(1), byteArrayOf(3)), null, isCA))
        val info = OlaPublicKey()
        // Staged keys cannot be found until commit.
        assertEquals(OlaError.OLA_MISSING_DATA, agnos.olaPublicKeyFind(info, rid))
        agnos.olaPublicKeyCommit()

        val id = SingleObjectHolder<Byte?>()
        val index = SingleObjectHolder<Byte?>()
        // IDs follow commit order. A first call gives id 0 with index 92, the next gives id 1 with
        // index 05, and the third runs out.
        assertEquals(OlaError.OLA_OK, agnos.olaPublicKeyGetNextID(true, id, index))
        assertEquals(0.toByte() to 0x92.toByte(), id.get() to index.get())
        assertEquals(OlaError.OLA_OK, agnos.olaPublicKeyGetNextID(false, id, index))
        assertEquals(1.toByte() to 0x05.toByte(), id.get() to index.get())
        assertEquals(OlaError.OLA_MISSING_DATA, agnos.olaPublicKeyGetNextID(false, id, index))

        // find fills info.data with the key whose RID matches. An unknown RID gives MISSING_DATA.
        assertEquals(OlaError.OLA_OK, agnos.olaPublicKeyFind(info, other))
        assertArrayEquals(byteArrayOf(4), info.data!!.modulus)
        assertEquals(OlaError.OLA_MISSING_DATA, agnos.olaPublicKeyFind(info, byteArrayOf(1, 2, 3, 4, 5)))
        agnos.olaPublicKeyFlush()
        // Flush empties the store, so even a first call finds nothing.
        assertEquals(OlaError.OLA_MISSING_DATA, agnos.olaPublicKeyGetNextID(true, id, index))
    }

    @Test
    fun jniHelpersNameTheClassesAndEnumConstants() {
        // Nineteen class names in slash form, with $ for nested classes, at fixed positions.
        val names = getClassNames()
        assertEquals(19, names.size)
        assertEquals("ca/dalrerix/agnos/sdk/ola/types/OlaOutcomeParameter\$Outcome", names[1])
        assertEquals("ca/dalrerix/agnos/sdk/ola/utils/Holders\$SingleObjectHolder", names[16])
        assertEquals("com/sdk/build/BuildConfig", names[17])
        for (name in names) {
            Class.forName(name.replace('/', '.'))
        }
        // Constants are looked up by ordinal; 1 is ONLINE_REQUEST, after APPROVED at 0.
        assertEquals(Outcome.ONLINE_REQUEST, getEnumConstant(Outcome::class.java, 1))
        // Ordinal 9 is out of range for three constants. The helper returns an
        // IllegalArgumentException instead of throwing it.
        assertTrue(getEnumConstant(Outcome::class.java, 9) is IllegalArgumentException)
    }

    @Test
    fun bcdPacksTwoDigitsAByte() {
        // Each value becomes one byte whose two hex digits read as its decimal digits: 24 gives
        // 0x24, and 31 gives 0x31.
        assertArrayEquals(byteArrayOf(0x24, 0x12, 0x31), BCD.BCD_YYMMDD(24, 12, 31).asBytes())
        assertArrayEquals(byteArrayOf(0x13, 0x05, 0x00), BCD.BCD_HHMMSS(13, 5, 0).asBytes())
        assertArrayEquals(byteArrayOf(0x99.toByte(), 1, 2, 3, 4, 5), BCD.BCD_DateAndTime(99, 1, 2, 3, 4, 5).asBytes())
        // -1 and 100 do not fit two digits, so both must be rejected.
        for (bad in listOf(-1, 100)) {
            try {
                BCD.BCD_HHMMSS(bad, 0, 0)
                fail("$bad accepted")
            } catch (expected: IllegalArgumentException) {
            }
        }
        val bytes = byteArrayOf(0x12, 0x34)
        val bcd = BCD.FromBytes(bytes)
        val aid = AID.FromBytes(bytes)
        // Changing the source array after FromBytes must change neither object, so each keeps its
        // own copy.
        bytes[0] = 0
        assertArrayEquals(byteArrayOf(0x12, 0x34), bcd.asBytes())
        assertArrayEquals(byteArrayOf(0x12, 0x34), aid.asBytes())
        // Array equality is by identity, so this requires a new array from each asBytes call.
        assertNotEquals(aid.asBytes(), aid.asBytes())
    }
}
