package unnamed

/**
 * An app store offered for the update: its name, icon and package.
 */
class AppInfo(val title: String, val iconRes: Int, val packageName: String)
