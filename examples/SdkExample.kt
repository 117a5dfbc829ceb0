/*
 * Calls both payment SDKs the way an app would. The contactless test configures one AID and one
 * set of reader limits once, then runs the fixed step order for each of two amounts and prints
 * every result and out argument. The card payment test fills the shared input tags and runs one
 * transaction against a reader object that gives the same reply to every command.
 */
import ca.dalrerix.agnos.sdk.Agnos
import ca.dalrerix.agnos.sdk.DevListener
import ca.dalrerix.agnos.sdk.ola.types.AID
import ca.dalrerix.agnos.sdk.ola.types.BCD_6B
import ca.dalrerix.agnos.sdk.ola.types.OlaCvmEmv
import ca.dalrerix.agnos.sdk.ola.types.OlaOutcomeParameter
import ca.dalrerix.agnos.sdk.ola.types.OlaUiRequest
import ca.dalrerix.agnos.sdk.ola.utils.Holders.SingleObjectHolder
import com.sdk.payment.CardReader
import com.sdk.payment.TransactionInput
import com.sdk.payment.TransactionProcessor
import com.visa.vac.tc.emvconverter.Utils
import org.junit.Test

/**
 * A caller of the SDKs: a contactless transaction through Agnos, then a card payment through
 * TransactionProcessor with a card reader of its own.
 */
class SdkExample {
    @Test
    fun contactlessTransaction() {
        val agnos = Agnos(object : DevListener {
            override fun onChanged() = println("device changed")
        })
        println("versions: ${agnos.olaApiVersion} / ${agnos.olaImplementationVersion}")
        // AgnosTest shows olaInitializeAtStartUp failing until olaArkosAsysInit has run, so this
        // call comes first.
        agnos.olaArkosAsysInit(Any(), "SN-0001")
        println("initialize at start-up: ${agnos.olaInitializeAtStartUp(byteArrayOf(1))}")
        agnos.olaContactlessFlushAIDSupported()
        println("add AID: " + agnos.olaContactlessAddAIDSupported(AID(0xA0.toByte(), 0, 0, 0, 3, 0x10, 0x10), false, 0, byteArrayOf()))
        // The limits are 10000, 5000 and 1000. With these, AgnosTest approves 500, sends 2000 and
        // 6000 online with online PIN only for 6000, and sends 20000 to another interface.
        println("add reader limits: " + agnos.olaContactlessAddDRLSupported(byteArrayOf(), BCD_6B(10000), BCD_6B(5000), BCD_6B(1000), false, false, 0))
        agnos.olaContactlessCommitSupportedAIDs()
        // 800 lies below the 1000 limit, and 7500 lies between 5000 and 10000.
        for (amount in listOf(800L, 7500L)) {
            // Cleaning before each amount drops the previous transaction's data but keeps the
            // committed AIDs and limits.
            agnos.olaContactlessClean()
            // 9F02 takes six BCD bytes, so 800 becomes 00 00 00 00 08 00.
            println("amount $amount: set tag 9F02 ${agnos.olaEmvSetTag(0x9F02, BCD_6B(amount).asBytes())}")
            println("  preprocess ${agnos.olaContactlessPreprocess()}")
            val count = SingleObjectHolder<Int?>()
            println("  build candidate list ${agnos.olaContactlessBuildCandidateList(count)}: ${count.get()} candidate(s)")
            println("  final select ${agnos.olaContactlessFinalSelectCandidate(0, SingleObjectHolder())}")
            println("  do transaction ${agnos.olaContactlessDoTransaction()}")
            val outcome = SingleObjectHolder<OlaOutcomeParameter?>()
            println("  outcome ${agnos.olaContactlessGetOutcome(outcome)}: ${outcome.get()?.outcome}, CVM ${outcome.get()?.cvm}")
            val cvm = SingleObjectHolder<OlaCvmEmv?>()
            println("  CVM results ${agnos.olaEmvGetCVMResults(cvm)}: ${cvm.get()}")
            val ui = SingleObjectHolder<OlaUiRequest?>()
            println("  UI request ${agnos.olaContactlessGetUIRequestUponOutcome(ui)}: message ${ui.get()?.messageId}, ${ui.get()?.status}")
        }
    }

    @Test
    fun cardPayment() {
        // the caller's card reader: a card in the field that answers SELECT PPSE
        val reader = object : CardReader {
            override fun isCardPresent() = true

            override fun transceive(command: ByteArray): ByteArray {
                println("reader <- ${Utils.getHexString(command)}")
                // Every command gets this reply: 6F with length 0x10 (16 = 2 + 14) wrapping 84
                // with length 0x0E, then the 14 characters of 2PAY.SYS.DDF01, then status word 90
                // 00.
                return byteArrayOf(0x6F, 0x10, 0x84.toByte(), 0x0E) + "2PAY.SYS.DDF01".toByteArray() + byteArrayOf(0x90.toByte(), 0)
            }
        }
        // TransactionInput is a process-wide singleton, so these tags stay set for any later
        // transaction in the same run.
        TransactionInput.getInstance().fields.apply {
            put("9F02", byteArrayOf(0, 0, 0, 0, 0x42, 0x50))
            put("9C", byteArrayOf(0))
            // The amount is 4250 and the CVM limit is 3000, both as six BCD bytes, so the amount
            // is above the limit.
            put("DF01", byteArrayOf(0, 0, 0, 0, 0x30, 0))
        }
        val result = TransactionProcessor.getInstance(null).runTransaction(reader, TransactionInput.getInstance())
        println("status: ${result.status}")
        println("tagged fields: " + result.taggedFields.mapValues { Utils.getHexString(it.value) })
        println("other fields: " + result.otherFields.mapValues { Utils.getHexString(it.value) })
    }
}
