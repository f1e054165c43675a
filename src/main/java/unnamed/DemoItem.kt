package unnamed

/**
 * A sample picture of a demo page and whether it is the one shown.
 */
class DemoItem(val imageRes: Int, var isSelected: Boolean)
