package ca.dalrerix.agnos.sdk.ola.types

/**
 * A certification authority public key: its RID, its index under that RID, modulus and exponent.
 */
class PublicKeyData(val rid: ByteArray, val index: Byte, val modulus: ByteArray, val exponent: ByteArray)
