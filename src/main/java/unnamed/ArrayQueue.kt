/*
 * Keeps elements in a circular array whose size stays a power of two. a appends at tail c, d
 * removes from head b and returns null when empty, and a full array doubles through b.
 */
package unnamed

open class ArrayQueue<T : Any> {
    private var a: Array<Any?> = arrayOfNulls<Any?>(16)
    private var b = 0
    private var c = 0

    public fun a(element: T) {
        a[c] = element
        // The capacity is a power of two, so masking wraps the index around.
        c = (c + 1) and (a.size - 1)
        if (c == b) b()
    }

    fun c(): Boolean {
        return b == c
    }

    fun d(): T? {
        if (b == c) {
            return null
        }
        val result = a[b]
        a[b] = null
        b = (b + 1) and (a.size - 1)
        return result as T
    }

    private fun b() {
        val capacity = a.size
        val newElements = arrayOfNulls<Any?>(capacity shl 1) // Double capacity.
        val elements = a
        elements.copyInto(newElements, 0, b, elements.size)
        // Appends the wrapped front after the old head-to-end run. With 16 slots and b=5, slots
        // 5..15 then 0..4 land at 0..15.
        elements.copyInto(newElements, elements.size - b, 0, b)
        this.a = newElements
        b = 0
        c = capacity
    }
}
