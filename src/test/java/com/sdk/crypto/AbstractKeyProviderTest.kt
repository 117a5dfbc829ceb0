/*
 * Checks that AbstractKeyProvider's key property and loadKey both return the very object
 * provideKey gives, on each of several calls; load reaches loadKey from inside the subclass.
 */
package com.sdk.crypto

import org.junit.Assert.assertSame
import org.junit.Test
import javax.crypto.spec.SecretKeySpec

class AbstractKeyProviderTest {
    private val secret = SecretKeySpec(ByteArray(16), "AES")

    private val provider = object : AbstractKeyProvider() {
        override fun provideKey() = secret

        fun load() = loadKey()
    }

    @Test
    fun getKeyAndLoadKeyGiveTheProvidedKey() {
        for (i in 0 until 3) {
            assertSame(secret, provider.key)
            assertSame(secret, provider.load())
        }
    }
}
