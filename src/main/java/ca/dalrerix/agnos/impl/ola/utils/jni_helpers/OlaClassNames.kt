/*
 * Rebuilds text and names for the SDK: two private decoders in OlaClassNames turn encoded int
 * blocks or char strings into a String. They reach their per-step arithmetic through static
 * methods that ClassResolver finds and that are memoised in ClassResolver.methodCache under fixed
 * int ids. Both decoders return their result through out[0] of an array the caller supplies, and
 * both read or update the object's shared key array and modulo-128 counters. The file-level
 * helpers do not use that state: one maps SDK types to slash-separated binary names in a fixed
 * order, one turns an index into an enum constant or a returned exception, and one expands a byte
 * table into a short Latin-1 string.
 */
package ca.dalrerix.agnos.impl.ola.utils.jni_helpers

import android.graphics.Color
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.runtime.cipher.FeistelState
import com.runtime.cipher.StreamState
import com.runtime.reflect.ClassResolver
import java.lang.reflect.Method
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

object OlaClassNames {
    private val encodedBytes: ByteArray? = null
    private val encodedSeed: Int
    /**
     * Written only as branchCounterNext + 121 mod 128 in decryptChars, while every write to
     * branchCounterNext adds an odd constant to this value. So branchCounter stays even and
     * branchCounterNext stays odd; for example, 0 leads to next 23 after decryptBlocks, then (23 +
     * 121) % 128 = 16.
     */
    private var branchCounter = 0
    private var branchCounterNext: Int
    private var opaqueCounter: Int
    private var opaqueCounterNext: Int
    /**
     * The three masks are folded into every char that decryptChars emits, each after an xor with
     * the same 64-bit constant. Only the low 16 bits of the combined value reach the output.
     */
    private var xorMaskLong: Long
    private var xorMaskInt: Int
    private var xorMaskChar: Char
    /**
     * Eighteen raw subkeys: decryptBlocks passes each through the reflective method g before use,
     * xors rounds 0 to 15 with entries 0 to 15 and finishes with 16 and 17. The resolved values
     * stay local, so this field keeps the raw ones.
     */
    private var blockKeys: IntArray?

    init {
        encodedSeed = 0
        branchCounterNext = 1
        initStatics()
        opaqueCounter = 0
        opaqueCounterNext = 1
        xorMaskLong = 5888989419831375157L
        xorMaskInt = 387265845
        xorMaskChar = '\u1c7e'
        blockKeys = intArrayOf(
            -320569934, -1787996437, 1672080636, -1865783042, -1078386266, 862658980, -359798787,
            -1052673641, 946252380, -837805385, -823163421, 308636129, -1904690688, 1409840236, 642702191,
            -888278496, -2076252558, 213001415
        )
    }

    // The class table it would load is hidden, so nothing is loaded here.
    private fun initStatics() {
    }

    // Decrypts pairs of ints as 64-bit Feistel blocks and stores the first `length` chars in out[0].
    private fun decryptBlocks(data: IntArray, length: Int, out: Array<Any?>) {
        // state carries the left and right halves and the block index between this method and the
        // reflectively resolved round and advance methods.
        val state = FeistelState()
        val block = CharArray(4)
        val output = CharArray(data.size * 2)
        // This first pass resolves every key only to learn keyCount, and its result is dropped
        // once the second pass starts again from blockKeys. A null blockKeys makes keys!! throw
        // NullPointerException.
        var keys = blockKeys
        if (keys != null) {
            val count = keys.size
            val resolved = IntArray(count)
            branchCounterNext = (branchCounter + 23) % 128
            for (i in 0 until count) {
                val key = keys[i]
                val value = try {
                    val cache = ClassResolver.methodCache
                    // A cache hit under this id skips the class lookup. On a miss, the class is
                    // found through ClassResolver.resolve with arguments built from Android
                    // framework calls, and its static g(int) is stored for later calls.
                    var method = cache.get(-778833248)
                    if (method == null) {
                        method = (ClassResolver.resolve(
                            (ViewConfiguration.getEdgeSlop() shr 16) + 723,
                            ((android.os.Process.getThreadPriority(0) + 20 shr 6) + 13201).toChar(),
                            KeyEvent.normalizeMetaState(0) + 33
                        ) as Class<*>).getMethod("g", Int::class.javaPrimitiveType)
                        cache.put(-778833248, method)
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    // Reflection wraps failures from g in InvocationTargetException; rethrowing
                    // the cause lets the original exception reach the caller.
                    throw e.cause ?: e
                }
                resolved[i] = value
            }
            keys = resolved
        }
        val keyCount = keys!!.size
        val roundKeys = IntArray(keyCount)
        var keyCopy = blockKeys
        if (keyCopy != null) {
            val count = keyCopy.size
            val resolved = IntArray(count)
            for (i in 0 until count) {
                branchCounterNext = (branchCounter + 103) % 128
                val key = keyCopy[i]
                val value = try {
                    val cache = ClassResolver.methodCache
                    var method = cache.get(-778833248)
                    if (method == null) {
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        method = (ClassResolver.resolve(
                            724 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1),
                            (13202 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                            TextUtils.lastIndexOf("", '0') + 34
                        ) as Class<*>).getMethod("g", Int::class.javaPrimitiveType)
                        cache.put(-778833248, method)
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                resolved[i] = value
            }
            keyCopy = resolved
        }
        // Both passes run the same keys through the same cached g, so roundKeys receives keyCount
        // values from the second pass.
        System.arraycopy(keyCopy, 0, roundKeys, 0, keyCount)
        state.index = 0
        // Each pass consumes two ints as one 64-bit block. Nothing in this body increments
        // state.index, so the loop relies on method i, invoked at the end, to advance it.
        while (state.index < data.size) {
            var position = state.index
            val word = data[position]
            // Splitting an int into high and low 16-bit chars and joining them again gives back
            // the same int; for example, 0x00410042 becomes chars 0x41 and 0x42, and left is
            // 0x00410042 again.
            val c0 = (word shr 16).toChar()
            block[0] = c0
            val c1 = word.toChar()
            block[1] = c1
            // With an odd data.size, this read runs past the end and throws
            // ArrayIndexOutOfBoundsException on the last block.
            val c2 = (data[position + 1] shr 16).toChar()
            block[2] = c2
            position++
            val c3 = data[position].toChar()
            block[3] = c3
            state.left = (c0.code shl 16) + c1.code
            state.right = (c2.code shl 16) + c3.code
            // mixKeys is called on roundKeys before the rounds and again after the block is
            // assembled, in that order.
            FeistelState.mixKeys(roundKeys)
            // Sixteen rounds; the round step itself is resolved reflectively.
            for (round in 0 until 16) {
                // Each round xors the left half with its subkey and feeds it to roundFunction.
                // That result goes to f, cached under 756478215, which yields the new right half
                // while the old right half moves left.
                state.left = state.left xor roundKeys[round]
                val mixed = FeistelState.roundFunction(state.left)
                val next = try {
                    val cache = ClassResolver.methodCache
                    var method = cache.get(756478215)
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        method = (ClassResolver.resolve(
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 10937,
                            (33776 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                            32 - Color.alpha(0)
                        ) as Class<*>).getMethod(
                            "f",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache.put(756478215, method)
                    }
                    (method as Method).invoke(null, state, mixed, state, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = next
            }
            // After sixteen rounds, the halves are swapped back and combined with subkeys 16 and
            // 17, so blockKeys must hold at least 18 entries.
            val previousLeft = state.left
            state.left = state.right
            val swappedLeft = state.left
            state.right = previousLeft
            val newRight = previousLeft xor roundKeys[16]
            state.right = newRight
            val newLeft = swappedLeft xor roundKeys[17]
            state.left = newLeft
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            FeistelState.mixKeys(roundKeys)
            // The block lands at chars 2*index to 2*index+3 of output, which holds twice as many
            // chars as data has ints; for example, 4 ints give 8 chars.
            val target = state.index
            output[target * 2] = block[0]
            output[target * 2 + 1] = block[1]
            output[target * 2 + 2] = block[2]
            output[target * 2 + 3] = block[3]
            try {
                val cache = ClassResolver.methodCache
                var method = cache.get(-756737430)
                if (method == null) {
                    method = (ClassResolver.resolve(
                        TextUtils.indexOf("", "", 0, 0) + 3938,
                        (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                        59 - Color.alpha(0)
                    ) as Class<*>).getMethod("i", Any::class.java, Any::class.java)
                    cache.put(-756737430, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // length sets how many decoded chars are kept. With 4 ints and length 7 the last char is
        // dropped, and a length above data.size * 2 makes the String constructor throw.
        out[0] = String(output, 0, length)
    }

    // Decrypts `data` with a key/table driven stream and stores the result in out[0].
    private fun decryptChars(
        table: String?,
        data: String?,
        key: String?,
        keyMask: Char,
        tableShift: Int,
        out: Array<Any?>
    ) {
        // The parameters are nullable, but the !! reads below throw NullPointerException if key,
        // table or data is null. The counter updates for data and table run only on their non-null
        // branches.
        val keyChars = key?.toCharArray()
        val dataChars: CharArray?
        if (data != null) {
            branchCounter = (branchCounterNext + 121) % 128
            dataChars = data.toCharArray()
        } else {
            dataChars = null
        }
        val tableChars: CharArray?
        if (table != null) {
            tableChars = table.toCharArray()
            branchCounterNext = (branchCounter + 77) % 128
        } else {
            tableChars = null
        }
        val state = StreamState()
        val keyLength = keyChars!!.size
        // Edits go to copies, so the caller's strings stay unchanged. The key is indexed by index
        // % 4, so a key shorter than 4 chars fails once that index reaches its length, and the
        // table needs at least 3 chars.
        val keyCopy = CharArray(keyLength)
        val tableLength = tableChars!!.size
        val tableCopy = CharArray(tableLength)
        System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
        System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
        keyCopy[0] = (keyCopy[0].code xor keyMask.code).toChar()
        // Only the low 16 bits of tableShift count: 5 and 65541 both add 5 to table char 2.
        tableCopy[2] = (tableCopy[2].code + tableShift.toChar().code).toChar()
        val dataLength = dataChars!!.size
        val output = CharArray(dataLength)
        state.index = 0
        // For each char, b and e read the table and key indices from state, and a is fed the key
        // char at index % 4 times 32718 together with a table char. Then d turns the key char at
        // keyIndex and that table char into a replacement table entry.
        while (state.index < dataLength) {
            branchCounterNext = (branchCounter + 89) % 128
            val cache: MutableMap<Any?, Any?>
            val tableIndex: Int
            val keyIndex: Int
            try {
                cache = ClassResolver.methodCache
                var method = cache.get(-960220239)
                if (method == null) {
                    method = (ClassResolver.resolve(
                        28494 - AndroidCharacter.getMirror('0').code,
                        ExpandableListView.getPackedPositionGroup(0L).toChar(),
                        32 - (ViewConfiguration.getLongPressTimeout() shr 16)
                    ) as Class<*>).getMethod("b", Any::class.java)
                    cache.put(-960220239, method)
                }
                tableIndex = (method as Method).invoke(null, state) as Int
                var nextMethod = cache.get(-935421739)
                if (nextMethod == null) {
                    nextMethod = (ClassResolver.resolve(
                        15851 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
                        37 - TextUtils.getOffsetBefore("", 0)
                    ) as Class<*>).getMethod("e", Any::class.java)
                    cache.put(-935421739, nextMethod)
                }
                keyIndex = (nextMethod as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Computed after b and e but before a, so this uses the key char as it stands before
            // this step writes to keyCopy.
            val keyProduct = keyCopy[state.index % 4].code * 32718
            val tableChar = tableCopy[tableIndex]
            try {
                var method = cache.get(627531266)
                if (method == null) {
                    val resolvedClass = ClassResolver.resolve(
                        MotionEvent.axisFromString("") + 38792,
                        TextUtils.getTrimmedLength("").toChar(),
                        (ViewConfiguration.getEdgeSlop() shr 16) + 28
                    ) as Class<*>
                    method = resolvedClass.getMethod(
                        "a",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache.put(627531266, method)
                }
                (method as Method).invoke(null, state, keyProduct, tableChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val indexedProduct = keyCopy[keyIndex].code * 32718
            val indexedTableChar = tableCopy[tableIndex]
            val decoded: Char
            try {
                var method = cache.get(-1548294075)
                if (method == null) {
                    val classId = 11670 - TextUtils.getOffsetAfter("", 0)
                    val classTag = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val resolvedClass = ClassResolver.resolve(
                        classId, classTag,
                        38 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)
                    ) as Class<*>
                    method = resolvedClass.getMethod("d", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(-1548294075, method)
                }
                // The cast assumes d returns a boxed Char; any other result raises
                // ClassCastException, which has no cause and so is rethrown as itself.
                decoded = (method as Method).invoke(null, indexedProduct, indexedTableChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Writing back into both copies at keyIndex means later chars see the updated key and
            // table, so each output char depends on the steps before it.
            tableCopy[keyIndex] = decoded
            val current = state.value
            keyCopy[keyIndex] = current
            val index = state.index
            // The data char is xored with state.value and the three masks. The value is built as a
            // Long, and toInt().toChar() keeps only its low 16 bits, so each output char is one
            // UTF-16 unit.
            output[index] = ((current.code xor dataChars[index].code).toLong()
                    xor (xorMaskLong xor 0x51b9e4ad17153535L)
                    xor (xorMaskInt.toLong() xor 0x51b9e4ad17153535L).toInt().toLong()
                    xor (xorMaskChar.code.toLong() xor 0x51b9e4ad17153535L).toInt().toChar().code.toLong())
                .toInt().toChar()
            // This increment is what ends the loop after dataLength chars.
            state.index = index + 1
        }
        val result = String(output)
        // Because branchCounter stays even, step is always odd: branchCounter 16 gives step 83 and
        // branchCounterNext 83. The path taken is therefore the one that assigns out[0] at the
        // end.
        val step = branchCounter + 67
        branchCounterNext = step % 128
        if (step % 2 == 0) {
            // Throws ArithmeticException on even steps.
            val trap = 69 / 0
            out[0] = result
            return
        }
        out[0] = result
    }
}

// Turns a qualified class name into a slash-separated binary name; a nested class
// gets '$' in place of the last separator.
private fun toBinaryName(name: String, isInner: Boolean): String {
    // For example, "a.b.Outer.Inner" with isInner true becomes "a/b/Outer$Inner", because only the
    // last separator is changed.
    var binaryName = name.replace(".", "/")
    if (isInner) {
        // With no separator, idx is -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        val idx = binaryName.lastIndexOf("/")
        binaryName = binaryName.substring(0, idx) + "$" + binaryName.substring(idx + 1)
    }
    return binaryName
}

fun getClassNames(): Array<String> {
    // Each entry's position is fixed by this list. Nested types pass true, so they come out as
    // Outer$Inner rather than with a slash before the inner name.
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
            // enumConstants is null for a class that is not an enum, and an index outside the
            // constants fails. Both exceptions are caught.
            clazz.enumConstants.get(value)
        } catch (ex: Exception) {
            // The exception is returned, not thrown, so a caller must check the result's type.
            // Index 7 on an enum with three constants yields a message ending in "value for 7".
            IllegalArgumentException("Undefined Enum (${clazz})" + "value for $value")
        }

/**
 * decodeString reads this file-level array, not the field of the same name in OlaClassNames.
 */
private var encodedBytes: ByteArray? = byteArrayOf()

private var encodedKey: Int = 221

// Builds a string of (9 - size) characters from the byte table, each character
// derived from the previous one plus the next table byte plus 18.
private fun decodeString(index: Short, size: Int, salt: Short, result: Array<Any?>) {
    // For example, index 0 gives key 89, so the first byte written is 89. With size 8 the buffer
    // holds one byte, and the method returns before reading the table.
    var key = 89 - index
    val encBytes = encodedBytes
    // Reads start at salt + 4 and move forward one byte per extra char, so index salt + 11 - size
    // must still be inside the table.
    var encIndex = salt + 4
    // A size above 9 gives a negative length and NegativeArraySizeException. A size of 9 gives an
    // empty buffer that fails on the first write.
    val buffer = ByteArray(9 - size)
    val lastIndex = 8 - size

    var bufferIndex = 0
    // When the table is null, the key and start index are shifted first, but encBytes!! in the
    // loop then throws unless lastIndex is 0.
    if (encBytes == null) {
        key = key + lastIndex + 18
        encIndex += 1
    }

    while (true) {
        // toByte keeps only the low 8 bits of key, which keeps growing as an Int. ISO_8859_1 turns
        // each byte into exactly one char, so the string has 9 - size chars.
        buffer[bufferIndex] = key.toByte()
        if (bufferIndex == lastIndex) {
            result[0] = String(buffer, Charsets.ISO_8859_1)
            return
        }
        val b = encBytes!![encIndex]
        bufferIndex += 1
        // For example, key 89 followed by a table byte of 3 gives the next key 110.
        key = key + b + 18
        encIndex += 1
    }
}
