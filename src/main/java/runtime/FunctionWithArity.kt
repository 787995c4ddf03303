package runtime

/**
 * A [Function] that reports the number of its parameters.
 */
interface FunctionWithArity<out R> : Function<R> {
    /**
     * Parameter count, for example 2 for a (A, B) -> R function.
     */
    val arity: Int
}
