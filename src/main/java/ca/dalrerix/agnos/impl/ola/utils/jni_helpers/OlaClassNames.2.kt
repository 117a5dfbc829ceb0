package ca.dalrerix.agnos.impl.ola.utils.jni_helpers

import ca.dalrerix.agnos.sdk.ola.OlaPublicKey
import ca.dalrerix.agnos.sdk.ola.types.AID
import ca.dalrerix.agnos.sdk.ola.types.BCD
import ca.dalrerix.agnos.sdk.ola.types.BCD_6B
import ca.dalrerix.agnos.sdk.ola.types.OlaErrorIndicator
import ca.dalrerix.agnos.sdk.ola.types.OlaErrorL2
import ca.dalrerix.agnos.sdk.ola.types.OlaErrorL3
import ca.dalrerix.agnos.sdk.ola.types.OlaOutcomeParameter
import ca.dalrerix.agnos.sdk.ola.types.OlaStatus
import ca.dalrerix.agnos.sdk.ola.types.OlaUiRequest
import ca.dalrerix.agnos.sdk.ola.types.OlaValueQualifier
import ca.dalrerix.agnos.sdk.ola.types.PublicKeyData
import ca.dalrerix.agnos.sdk.ola.utils.Holders
import com.sdk.build.BuildConfig

// Turns a qualified class name into a slash-separated binary name; a nested class
// gets '$' in place of the last separator.
private fun toBinaryName(name: String, isInner: Boolean): String {
    var binaryName = name.replace(".", "/")
    if (isInner) {
        val idx = binaryName.lastIndexOf("/")
        binaryName = binaryName.substring(0, idx) + "$" + binaryName.substring(idx + 1)
    }
    return binaryName
}

fun getClassNames(): Array<String> {
    return arrayOf(
        // Binary names of the SDK classes, in a fixed order
        toBinaryName(OlaOutcomeParameter::class.qualifiedName.toString(), false),
        toBinaryName(OlaOutcomeParameter.Outcome::class.qualifiedName.toString(), true),
        toBinaryName(OlaOutcomeParameter.StartingPoint::class.qualifiedName.toString(), true),
        toBinaryName(OlaOutcomeParameter.OnlineResponseData::class.qualifiedName.toString(), true),
        toBinaryName(OlaOutcomeParameter.CVMethodContactless::class.qualifiedName.toString(), true),
        toBinaryName(OlaOutcomeParameter.AlternateInterfacePreference::class.qualifiedName.toString(), true),
        toBinaryName(OlaUiRequest::class.qualifiedName.toString(), false),
        toBinaryName(OlaErrorIndicator::class.qualifiedName.toString(), false),
        toBinaryName(OlaErrorL2::class.qualifiedName.toString(), false),
        toBinaryName(OlaValueQualifier::class.qualifiedName.toString(), false),
        toBinaryName(OlaStatus::class.qualifiedName.toString(), false),
        toBinaryName(BCD_6B::class.qualifiedName.toString(), false),
        toBinaryName(OlaPublicKey::class.qualifiedName.toString(), false),
        toBinaryName(PublicKeyData::class.qualifiedName.toString(), false),
        toBinaryName(BCD::class.qualifiedName.toString(), false),
        toBinaryName(AID::class.qualifiedName.toString(), false),
        toBinaryName(Holders.SingleObjectHolder::class.qualifiedName.toString(), true),
        toBinaryName(BuildConfig::class.qualifiedName.toString(), false),
        toBinaryName(OlaErrorL3::class.qualifiedName.toString(), false),
    )
}

// Returns the enum constant at the given index, or an IllegalArgumentException
// describing the failure when there is none.
fun getEnumConstant(clazz: Class<*>, value: Int): Any =
        try {
            clazz.enumConstants.get(value)
        } catch (ex: Exception) {
            IllegalArgumentException("Undefined Enum (${clazz})" + "value for $value")
        }

private var encodedBytes: ByteArray? = byteArrayOf()

private var encodedKey: Int = 221

// Builds a string of (9 - size) characters from the byte table, each character
// derived from the previous one plus the next table byte plus 18.
private fun decodeString(index: Short, size: Int, salt: Short, result: Array<Any?>) {
    var key = 89 - index
    val encBytes = encodedBytes
    var encIndex = salt + 4
    val buffer = ByteArray(9 - size)
    val lastIndex = 8 - size

    var bufferIndex = 0
    if (encBytes == null) {
        key = key + lastIndex + 18
        encIndex += 1
    }

    while (true) {
        buffer[bufferIndex] = key.toByte()
        if (bufferIndex == lastIndex) {
            result[0] = String(buffer, Charsets.ISO_8859_1)
            return
        }
        val b = encBytes!![encIndex]
        bufferIndex += 1
        key = key + b + 18
        encIndex += 1
    }
}
