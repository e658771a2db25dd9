package apps

import com.caldazo.walkr.view.WRecyclerView

/** The app lists' adapter: their rows, each shown by its item type. */
class AppAdapter : WRecyclerView.ItemAdapter()
