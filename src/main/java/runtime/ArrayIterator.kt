/*
 * Walks an array front to back; a next call past the end undoes its index increment and throws
 * NoSuchElementException.
 */
package runtime

import kotlin.jvm.internal.markers.KMappedMarker

internal class ArrayIterator<T>(private val array: Array<T>) : Iterator<T>, KMappedMarker {
    private var index = 0

    override fun hasNext(): Boolean = index < array.size

    override fun next(): T {
        try {
            return array[index++]
        }
        catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
