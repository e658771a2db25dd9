package adapter

/** The same adapter as apps.AppAdapter, under the package some screens import it from. */
typealias AppAdapter = apps.AppAdapter
