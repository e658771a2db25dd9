package helper

import com.caldazo.walkr.view.WRecyclerView

/** The memory screen's adapter: its rows, each shown by its item type. */
class MemoryAdapter : WRecyclerView.ItemAdapter()
