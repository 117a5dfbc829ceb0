/*
 * Checks the generated MonitorDb schema and queries on an in-memory SQLite database. Inserts go
 * through the generated MonitorQueries, and rows are then read back with raw SQL through the
 * driver, so storage and change notices are checked apart from the generated readers. It also
 * checks that the row data classes compare their byte data by content.
 */
package com.stripe.monitorlogsystem.data

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import java.util.Properties

class MonitorDbTest {
    /**
     * The driver is a field, so each test gets a new, empty in-memory database and must create the
     * schema first.
     */
    private val driver = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY, Properties())

    /**
     * Returns every (data, size_bytes) pair at the given timestamp from the given table, with
     * timestamp bound as parameter 0.
     */
    private fun rows(table: String, timestamp: Long) =
        driver.executeQuery(null, "SELECT data, size_bytes FROM $table WHERE timestamp = ?", { cursor ->
            val rows = mutableListOf<Pair<ByteArray, Long>>()
            while (cursor.next().value) rows.add(cursor.getBytes(0)!! to cursor.getLong(1)!!)
            QueryResult.Value(rows)
        }, 1) { bindLong(0, timestamp) }.value

    @Test
    fun insertsAreStoredAndAnnounced() {
        MonitorDb.Schema.create(driver)
        val changed = mutableListOf<String>()
        // Listeners are keyed by table name, so the list records which table each insert
        // announced.
        driver.addListener("MonitorProxyEventPb", listener = Query.Listener { changed.add("event") })
        driver.addListener("MonitorProxySpanPb", listener = Query.Listener { changed.add("span") })
        val queries = MonitorDb(driver).getMonitorQueries()
        queries.insertHealthMetric(byteArrayOf(1, 2, 3), 1000, 3)
        queries.insertTrace(byteArrayOf(4), 2000, 1)
        // "event" before "span", and nothing more, shows each insert notifies only its own table,
        // in insert order.
        assertEquals(listOf("event", "span"), changed)
        val event = rows("MonitorProxyEventPb", 1000).single()
        assertArrayEquals(byteArrayOf(1, 2, 3), event.first)
        assertEquals(3L, event.second)
        assertArrayEquals(byteArrayOf(4), rows("MonitorProxySpanPb", 2000).single().first)
        // The timestamp filter matters: the span row at 2000 is not returned for 1000.
        assertEquals(0, rows("MonitorProxySpanPb", 1000).size)
    }

    @Test
    fun rowsReadTwiceAreEqual() {
        MonitorDb.Schema.create(driver)
        val queries = MonitorDb(driver).getMonitorQueries()
        queries.insertHealthMetric(byteArrayOf(1, 2, 3), 1000, 3)
        queries.insertTrace(byteArrayOf(4), 1000, 1)
        // Each object is built from a separate read, so the two compare equal only if equality
        // looks at the bytes and not at array identity.
        val events = List(2) { rows("MonitorProxyEventPb", 1000).single().let { MonitorProxyEventPb(1, it.first, 1000, it.second) } }
        val spans = List(2) { rows("MonitorProxySpanPb", 1000).single().let { MonitorProxySpanPb(1, it.first, 1000, it.second) } }
        assertEquals(events[0], events[1])
        assertEquals(spans[0], spans[1])
        // Changing one byte of data_ breaks equality, so data_ is part of the comparison.
        assertNotEquals(events[0], events[0].copy(data_ = byteArrayOf(1, 2, 4)))
    }
}
