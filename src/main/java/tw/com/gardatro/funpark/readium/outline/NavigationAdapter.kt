package tw.com.gardatro.funpark.readium.outline

/**
 * The reader's table of contents; a tap on a row opens that entry.
 */
class NavigationAdapter(val onItemClick: (Any?) -> Unit)
