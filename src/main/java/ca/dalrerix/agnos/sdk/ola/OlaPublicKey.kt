/*
 * Keeps two lists: keys staged by add, and active keys moved over by commit. getNextID and find
 * see only active keys. getNextID walks them with a cursor that a first call resets.
 */
package ca.dalrerix.agnos.sdk.ola

import ca.dalrerix.agnos.sdk.ola.types.OlaError
import ca.dalrerix.agnos.sdk.ola.types.PublicKeyData
import ca.dalrerix.agnos.sdk.ola.utils.Holders

/**
 * The CA public-key store. Keys are staged by add and become active on commit; as the info
 * argument of find, an instance receives the key found in data.
 */
class OlaPublicKey {
    var data: PublicKeyData? = null
    private val staged = ArrayList<PublicKeyData>()
    private val active = ArrayList<PublicKeyData>()
    private var next = 0

    fun add(publicKeyData: PublicKeyData, extPubKey: ByteArray?, isCA: Holders.SingleObjectHolder<Boolean?>): OlaError {
        // Rejects an empty modulus or a RID other than five bytes. The exponent is not checked.
        if (publicKeyData.modulus.isEmpty() || publicKeyData.rid.size != RID_LENGTH) {
            return OlaError.OLA_INVALID_PARAMETER
        }
        staged.add(publicKeyData)
        isCA.set(extPubKey == null)
        return OlaError.OLA_OK
    }

    fun commit(): OlaError {
        // Appends to the active keys, so a key committed twice appears twice.
        active.addAll(staged)
        staged.clear()
        return OlaError.OLA_OK
    }

    fun getNextID(
        firstPublicKey: Boolean,
        id: Holders.SingleObjectHolder<Byte?>,
        index: Holders.SingleObjectHolder<Byte?>,
    ): OlaError {
        if (firstPublicKey) {
            next = 0
        }
        // The id is the key's position in commit order. Past the end, MISSING_DATA is returned and
        // the cursor does not move.
        if (next >= active.size) {
            return OlaError.OLA_MISSING_DATA
        }
        id.set(next.toByte())
        index.set(active[next].index)
        next++
        return OlaError.OLA_OK
    }

    fun find(publicKeyInfo: OlaPublicKey, rid: ByteArray): OlaError {
        // Matches on RID alone, so the first committed key with that RID wins whatever its index.
        val key = active.firstOrNull { it.rid.contentEquals(rid) } ?: return OlaError.OLA_MISSING_DATA
        publicKeyInfo.data = key
        return OlaError.OLA_OK
    }

    fun flush() {
        staged.clear()
        active.clear()
        next = 0
    }

    private companion object {
        const val RID_LENGTH = 5
    }
}
