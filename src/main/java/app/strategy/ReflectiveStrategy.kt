package app.strategy

/** The strategy that reaches Throwable's suppression methods by reflection. */
open class ReflectiveStrategy : ThrowableStrategy
