/*
 * Adds a suppressed exception through reflection when the runtime's Throwable offers
 * addSuppressed, and supplies the strategy object used for throwables; both are open so subclasses
 * can replace them.
 */
package app.throwable

import app.strategy.ReflectiveStrategy
import app.strategy.ThrowableStrategy

private object ThrowableMethods {
    private val throwableMethods = Throwable::class.java.methods
    /**
     * Looked up once, on first use of this object; null makes addSuppressed a no-op.
     */
    val addSuppressedMethod = throwableMethods.find { method ->
        method.name == "addSuppressed" &&
            method.parameterTypes.firstOrNull() == Throwable::class.java
    }
    val getSuppressedMethod = throwableMethods.find { method ->
        method.name == "getSuppressed"
    }
}

open class SuppressionHelper {
    open fun addSuppressed(receiver: Throwable, arg: Throwable) = if (ThrowableMethods.addSuppressedMethod != null) {
        ThrowableMethods.addSuppressedMethod.invoke(receiver, arg)
        Unit
    } else {
        Unit
    }

    open fun createStrategy() : ThrowableStrategy {
        return ReflectiveStrategy()
    }
}
