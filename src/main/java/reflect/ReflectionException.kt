/*
 * Wraps an IllegalAccessException as the cause of a checked exception.
 */
package reflect

class ReflectionException(cause: IllegalAccessException) : Exception(cause)
