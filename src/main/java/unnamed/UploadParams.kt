package unnamed

/**
 * An upload: the file, the coins the job costs, the endpoint, the largest file in bytes, the
 * longest and shortest side allowed, the formats accepted, the formats sent as they are, and
 * extra form fields.
 */
class UploadParams(
    val filePath: String,
    val cost: Int,
    val url: String,
    val maxBytes: Int,
    val maxEdge: Int,
    val minEdge: Int,
    val formats: List<String>,
    val finalFormats: List<String>,
    val extraFields: Map<String, Any>? = null
)
