/*
 * Wraps a Kotlin function as a Runnable, discarding its return value.
 */
package com.almasb.fxgl.time

internal class FunctionRunnable(private val function: () -> Any) : Runnable {

    override fun run() {
        function.invoke()
    }
}
