/*
 * Checks that running a FunctionRunnable invokes the function it wraps exactly once.
 */
package com.almasb.fxgl.time

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FunctionRunnableTest {

    @Test
    fun runInvokesTheWrappedFunctionOnce() {
        var calls = 0
        FunctionRunnable { calls++ }.run()
        assertEquals(1, calls)
    }
}
