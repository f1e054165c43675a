package unnamed

/**
 * The photo jobs; screens pass one as the "handlertype" extra.
 */
enum class HandlerType {
    FACE_REPAIR, FACE_CARTOON, PHOTO_COLOR, AUTO_BEAUTY, Face3D, HandDrawn, PencilStyle, FaceArt, FaceSketch
}
