/*
 * Checks that ContextHolder calls its listener once for each onStateChanged call, whether the new
 * state is true or false.
 */
package com.app.ola

import org.junit.Assert.assertEquals
import org.junit.Test

class ContextHolderTest {
    @Test
    fun everyStateChangeIsHeard() {
        var heard = 0
        val holder = ContextHolder { heard++ }
        holder.onStateChanged(true)
        holder.onStateChanged(false)
        assertEquals(2, heard)
    }
}
