/*
 * Holds one row of the MonitorProxyEventPb table, with equality and hashing that compare the byte
 * payload by content.
 */
package com.stripe.monitorlogsystem.data

public data class MonitorProxyEventPb(
  public val id: Long,
  public val data_: ByteArray,
  public val timestamp: Long,
  public val size_bytes: Long
) {
  public override fun equals(other: Any?): Boolean {
    if(this === other) return true
    if(other !is MonitorProxyEventPb) return false
    if(id != other.id) return false
    // ByteArray equality is by reference, so contentEquals is needed for two rows holding the same
    // bytes to compare equal.
    if(!data_.contentEquals(other.data_)) return false
    if(timestamp != other.timestamp) return false
    if(size_bytes != other.size_bytes) return false
    return true
  }

  public override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + data_.contentHashCode()
    result = 31 * result + timestamp.hashCode()
    result = 31 * result + size_bytes.hashCode()
    return result
  }
}
