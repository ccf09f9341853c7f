/*
 * Keeps a set of enum values as bits of one Int, bit n standing for the value with ordinal n. Set
 * adds += and -= on top of this. Every write goes through its list setter, which fires
 * onListChanged only when the mask changes and onEmptyChanged only when emptiness flips, both
 * before the onAdd, onRemove or onClear hook runs.
 */
package com.mivelia.one.app.utils

import app.logging.AppLog

open class Elements<E : Enum<E>>(protected open var list: Int = 0) {

    open fun isEmpty() = list == 0

    // Number of set bits, i.e. elements in the list
    fun getLength(): Int {
        var bits = list
        var count = 0
        while (bits != 0) {
            count += bits and 1
            // ushr shifts in zeros, so a mask with bit 31 set still reaches 0 within 32 steps.
            bits = bits ushr 1
        }
        return count
    }

    fun contains(element: E) = (list and value(element)) != 0

    fun containsOnly(vararg onlyElements: E): Boolean {
        // For ordinals 0 and 2 the mask is 0b101 = 5, so only a list holding exactly those two
        // values matches; with no arguments only an empty list matches.
        val value = onlyElements.fold(0) { mask, element -> value(element) or mask }
        return list == value
    }

    protected fun value(element: E) = 1.shl(element.ordinal)

    abstract class Set<E : Enum<E>>(private val TAG: String) : Elements<E>() {

        abstract protected fun onAdd(element: E)

        abstract protected fun onRemove(element: E)

        abstract protected fun onClear()

        abstract protected fun onListChanged()

        abstract protected fun onEmptyChanged()

        final override var list: Int
            set(value) {
                if (value == super.list) return
                super.list = value
                setEmpty(super.isEmpty())
                onListChanged()
            }
            get() = super.list

        val elements get() = Elements<E>(list)

        private var empty = true
        final override fun isEmpty() = empty
        private fun setEmpty(value: Boolean) {
            if (value == empty) return
            empty = value
            onEmptyChanged()
        }

        operator fun plusAssign(element: E) {
            if (!contains(element)) {
                AppLog.tag(TAG).i("Push '%s'", element.name)
                list = list or value(element)
                onAdd(element)
            }
        }

        operator fun minusAssign(element: E) {
            if (contains(element)) {
                AppLog.tag(TAG).i("Pop '%s'", element.name)
                list = list and value(element).inv()
                onRemove(element)
            }
        }

        fun set(elements: Array<E>, add: Boolean) {
            if (add) {
                elements.forEach { plusAssign(it) }
            } else {
                elements.forEach { minusAssign(it) }
            }
        }

        fun clear() {
            // onClear runs even if the set was already empty, though the setter then fires no
            // change hooks.
            list = 0
            onClear()
        }
    }

}
