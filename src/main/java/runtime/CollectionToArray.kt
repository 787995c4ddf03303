/*
 * Copies a collection's elements into an array, using the reported size only as a starting
 * capacity: the loop follows the iterator, growing or trimming the array when the two disagree.
 */
@file:JvmName("CollectionToArray")

package runtime

// 컬렉션을 배열로 변환하는 utility

@PublishedApi
internal fun toArray(collection: Collection<*>): Array<Any?> {
    // Specialize for the empty collection
    val size = collection.size
    if (size == 0) return empty()
    val it = collection.iterator()
    if (!it.hasNext()) return empty()
    var result = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result
            // Grows by about half: with i = 10, (10 * 3 + 1) ushr 1 gives 15.
            var newSize = (i * 3 + 1).ushr(1)
            // When i * 3 + 1 overflows Int the new size can drop to i or below, so it is capped at
            // Int.MAX_VALUE - 2 instead.
            if (newSize <= i) {
                // overflow
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!it.hasNext()) {
            // The iterator ended early, so the array is trimmed to the i elements actually
            // written.
            return result.copyOf(i)
        }
    }
}

@Suppress("UNCHECKED_CAST")
@PublishedApi
internal fun <T> toArray(collection: Collection<*>, array: Array<T>): Array<T> {
    val size = collection.size
    if (size == 0) {
        if (array.isNotEmpty()) array[0] = null as T
        return array
    }
    val it = collection.iterator()
    if (!it.hasNext()) {
        // Collection is not empty according to size but does not have elements.
        // Behave in line with Java: toArray resets the first element to null,
        // does not modify the rest, returns the array
        if (array.isNotEmpty()) array[0] = null as T
        return array
    }
    // Reuses the caller's array when it is large enough, otherwise allocates one of the same
    // component type at the reported size.
    var result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array::class.java.componentType, size) as Array<T>
    var i = 0
    while (true) {
        result[i++] = it.next() as T
        if (i >= result.size) {
            if (!it.hasNext()) return result
            var newSize = (i * 3 + 1).ushr(1)
            if (newSize <= i) {
                // overflow
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize) as Array<T>
        } else if (!it.hasNext()) {
            // The caller's array had spare room: a null right after the last element marks where
            // the copy ends, as Java's toArray does.
            if (result === array) {
                array[i] = null as T
                return array
            }
            return result.copyOf(i) as Array<T>
        }
    }
}

private val EMPTY = arrayOfNulls<Any>(0)

@Suppress("NOTHING_TO_INLINE")
private inline fun empty(): Array<Any?> {
    return EMPTY
}
