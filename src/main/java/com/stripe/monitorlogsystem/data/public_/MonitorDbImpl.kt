/*
 * Connects the database interface MonitorDb to a driver. Extension members on its KClass give the
 * schema and build a new instance. Each instance holds one MonitorQueries built on the same driver
 * it passes to the transacter. Schema version 1 creates two tables of the same shape, one for
 * events and one for spans. Each row has an autoincrement id, a blob, a timestamp and a size in
 * bytes.
 */
package com.stripe.monitorlogsystem.`data`.public_

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.stripe.monitorlogsystem.`data`.MonitorDb
import com.stripe.monitorlogsystem.`data`.MonitorQueries
import kotlin.reflect.KClass

internal val KClass<MonitorDb>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = MonitorDbImpl.Schema

internal fun KClass<MonitorDb>.newInstance(driver: SqlDriver): MonitorDb = MonitorDbImpl(driver)

private class MonitorDbImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), MonitorDb {
  private val monitorQueries: MonitorQueries = MonitorQueries(driver)

  override fun getMonitorQueries(): MonitorQueries = monitorQueries

  object Schema : SqlSchema<QueryResult.Value<Unit>> {
    override val version: Long
      get() = 1

    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      for (table in listOf("MonitorProxyEventPb", "MonitorProxySpanPb")) {
        // trimMargin strips the leading bars. The final 0 tells the driver that the statement
        // binds no parameters.
        driver.execute(null, """
            |CREATE TABLE $table (
            |  id INTEGER PRIMARY KEY AUTOINCREMENT,
            |  data BLOB NOT NULL,
            |  timestamp INTEGER NOT NULL,
            |  size_bytes INTEGER NOT NULL
            |)
            """.trimMargin(), 0)
      }
      return QueryResult.Unit
    }

    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }
}
