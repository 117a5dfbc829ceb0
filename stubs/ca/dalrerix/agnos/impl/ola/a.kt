// Stand-in for the native contactless kernel's system entry points (a JNI library that is not part
// of this project): it keeps the serial and whether the system was initialised, in memory.
package ca.dalrerix.agnos.impl.ola

import ca.dalrerix.agnos.sdk.ola.types.OlaError

object a {
    private const val API_VERSION = "OLA API 1.0 (stand-in)"
    private const val IMPLEMENTATION_VERSION = "stand-in kernel 1.0"
    private var serial: String? = null

    @JvmStatic
    fun a5(context: Any, serialNumber: String) {
        serial = serialNumber
    }

    @JvmStatic
    fun a4(data: ByteArray): Int {
        return if (serial != null && data.isNotEmpty()) OlaError.OLA_OK.value else OlaError.OLA_FAILURE.value
    }

    @JvmStatic
    fun a3(): ByteArray = API_VERSION.toByteArray(Charsets.UTF_8)

    @JvmStatic
    fun a2(): String = IMPLEMENTATION_VERSION

    @JvmStatic
    fun a1(): String = "API $API_VERSION; kernel $IMPLEMENTATION_VERSION"
}
