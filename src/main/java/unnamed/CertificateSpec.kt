package unnamed

/**
 * An ID photo size: id (100.. one-inch, 200.. small one-inch, 300.. exam, 400.. certificate,
 * 500.. visa), name, and its size in millimetres and in pixels, each as "W*H".
 */
class CertificateSpec(val id: Int, val name: String, val mmSize: String, val pxSize: String)
