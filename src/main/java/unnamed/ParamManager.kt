package unnamed

/**
 * The parameters every request carries besides its own (this version sets none). Each call returns
 * a new map, so a caller may add to it.
 */
class ParamManager private constructor() {
    private val common = linkedMapOf<String, Any>()

    fun getParams(): MutableMap<String, Any> = LinkedHashMap(common)

    companion object {
        private val instance = ParamManager()

        @JvmStatic
        fun getInstance(): ParamManager = instance
    }
}
