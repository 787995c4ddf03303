package app.strategy

/** How suppressed exceptions are handled on this platform; SuppressionHelper creates one. */
interface ThrowableStrategy
