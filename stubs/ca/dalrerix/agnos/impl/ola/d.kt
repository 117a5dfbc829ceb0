// Stand-in for the native kernel's EMV data entry points (a JNI library that is not part of this
// project): the tags of the card and the transaction, and the CVM of the last transaction.
package ca.dalrerix.agnos.impl.ola

import ca.dalrerix.agnos.sdk.ola.types.OlaCvmEmv
import ca.dalrerix.agnos.sdk.ola.types.OlaError
import ca.dalrerix.agnos.sdk.ola.utils.Holders

object d {
    private val tags = HashMap<Int, ByteArray>()
    internal var cvm: OlaCvmEmv? = null

    @JvmStatic
    fun a1(tag: Int, data: ByteArray): Int {
        tags[tag] = data.copyOf()
        return OlaError.OLA_OK.value
    }

    @JvmStatic
    fun a2(tag: Int, out: Holders.SingleObjectHolder<ByteArray?>): Int {
        val data = tags[tag] ?: return OlaError.OLA_MISSING_DATA.value
        out.set(data.copyOf())
        return OlaError.OLA_OK.value
    }

    // the end of a transaction forgets its data
    internal fun clear() {
        tags.clear()
        cvm = null
    }

    @JvmStatic
    fun a3(out: Holders.SingleObjectHolder<Int?>): Int {
        val result = cvm ?: return OlaError.OLA_MISSING_DATA.value
        out.set(result.value)
        return OlaError.OLA_OK.value
    }
}
