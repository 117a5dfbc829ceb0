package ca.dalrerix.agnos.sdk.ola.utils

class Holders {
    /**
     * An out argument: the callee sets the value that the caller reads back.
     */
    class SingleObjectHolder<T>(private var value: T? = null) {
        fun get(): T? {
            return value
        }

        fun set(value: T?) {
            this.value = value
        }
    }
}
