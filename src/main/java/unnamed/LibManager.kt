package unnamed

import java.io.File

/**
 * Start-up work that may run off the main thread: the folders the results are saved in.
 */
class LibManager private constructor() {
    fun init() {
        File(StorageDirs.imageDir).mkdirs()
    }

    companion object {
        val instance: LibManager by lazy { LibManager() }
    }
}
