package tw.com.gardatro.funpark.readium.outline

import tw.com.gardatro.funpark.readium.data.model.Highlight

/**
 * The reader's highlight list; a tap on a row opens that highlight.
 */
class HighlightAdapter(val onHighlightClick: (Highlight) -> Unit)
