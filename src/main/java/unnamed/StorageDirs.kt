package unnamed

import android.os.Environment
import java.io.File

/**
 * The folder in the phone's Pictures where the app saves its photos.
 */
object StorageDirs {
    val imageDir: String
        get() = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "PhotoRepair"
        ).path
}
