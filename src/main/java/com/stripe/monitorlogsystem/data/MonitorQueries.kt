/*
 * Inserts byte payloads with timestamp and size into MonitorProxyEventPb or MonitorProxySpanPb;
 * each method runs one parameterised statement, then notifies listeners of the changed table.
 */
package com.stripe.monitorlogsystem.data

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class MonitorQueries(
  driver: SqlDriver
) : TransacterImpl(driver) {
  public fun insertHealthMetric(
    data_: ByteArray,
    timestamp: Long,
    size_bytes: Long,
  ): Unit {
      driver.execute(-542694722, """INSERT INTO MonitorProxyEventPb(data, timestamp, size_bytes)
              |VALUES (?, ? , ?)""".trimMargin(), 3) {
          // Bind indices start at 0 and follow the placeholder order data, timestamp, size_bytes;
          // the 3 passed to execute is the parameter count.
          bindBytes(0, data_)
          bindLong(1, timestamp)
          bindLong(2, size_bytes)
      }
      notifyQueries(-542694722, { emit -> emit("MonitorProxyEventPb") })
  }

  public fun insertTrace(
    data_: ByteArray,
    timestamp: Long,
    size_bytes: Long,
  ): Unit {
      driver.execute(-1795457549, """INSERT INTO MonitorProxySpanPb(data, timestamp, size_bytes)
              |VALUES (?, ? , ?)""".trimMargin(), 3) {
          bindBytes(0, data_)
          bindLong(1, timestamp)
          bindLong(2, size_bytes)
      }
      notifyQueries(-1795457549, { emit -> emit("MonitorProxySpanPb") })
  }
}
