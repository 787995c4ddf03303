/*
 * Captures an exception's stack trace as newline-separated text, along with its toString message.
 * With a null exception, it records the current thread's stack instead and leaves the message
 * null.
 */
package com.navercorp.nid.nelo

import androidx.annotation.Keep

@Keep
class NeloException(
    val exception: Exception?,
) {

    val stackTrace: String
    val exceptionMessage: String?

    init {
        val stackTrace: Array<StackTraceElement> =
            if (exception == null) {
                Thread.currentThread().stackTrace
            } else {
                exception.stackTrace
            }
        this.stackTrace = run {
            val sb = StringBuilder()
            for (element in stackTrace) {
                sb.append(element.toString())
                // Every frame, including the last, ends with a newline.
                sb.append('\n')
            }
            sb.toString()
        }
        exceptionMessage = exception?.toString()
    }
}
