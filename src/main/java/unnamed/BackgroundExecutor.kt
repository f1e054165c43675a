package unnamed

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The thread pool the screens and view models queue their requests on.
 */
object BackgroundExecutor {
    val executor: ExecutorService = Executors.newCachedThreadPool()
}
