/*
 * Declares the database entry point: calling MonitorDb(driver) builds an instance around a
 * SqlDriver, Schema is reached through the companion, and getMonitorQueries supplies the insert
 * statements.
 */
package com.stripe.monitorlogsystem.data

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.stripe.monitorlogsystem.data.public_.newInstance
import com.stripe.monitorlogsystem.data.public_.schema

public interface MonitorDb : Transacter {
  public fun getMonitorQueries(): MonitorQueries

  public companion object {
    public operator fun invoke(driver: SqlDriver): MonitorDb =
        MonitorDb::class.newInstance(driver)

    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = MonitorDb::class.schema
  }
}
