package items

/** The same row as model.ListItem, under the package some screens import it from. */
typealias ListItem = model.ListItem
