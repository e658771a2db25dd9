/*
 * Shows RAM usage as a percentage on a card, plots used memory on a curve, and opens
 * RamBoostActivity when the boost area is tapped. On bind, it resets the icons, computes a first
 * percentage in a coroutine and registers the memory listener. Each later memory change recomputes
 * total minus available memory and adds that value as a point on the curve.
 */
package com.caldazo.boat.presenter

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import com.caldazo.boat.activity.RamBoostActivity
import com.caldazo.boat.manager.MemInfoManager
import com.caldazo.walkr.math.MathCurveView
import com.caldazo.walkr.theme.ThemeIcon
import kotlinx.coroutines.launch
import java.math.BigDecimal
import res.R
import helper.AppHelper
import util.ViewStyler
import card.CardModel

class RamUsagePresenter : BasePresenter() {

    private val memoryListener = object : MemInfoManager.MemoryListener {
        override fun onMemoryChanged(availRam: Long) {
            AppHelper.getScope().launch {
                // The passed availRam is ignored, and both totals are read again from the manager.
                val totalMem = MemInfoManager.getTotalMem()
                val availMem = MemInfoManager.getAvailMem()
                val usedMem = totalMem - availMem
                // For example, total 8000 and available 2000 give used 6000, so 6000/8000 = 0.75,
                // times 100 = 75. Because toInt truncates, 74.9 would show as 74.
                setValueText(((usedMem.toFloat() / totalMem) * 100).toInt().toString())
                // The curve stays hidden until the first memory change. That change shows it and
                // sets its maximum to total memory, and later changes never update the maximum
                // again.
                if (view.findViewById<MathCurveView>(R.id.ram_curve).visibility != View.VISIBLE) {
                    view.findViewById<MathCurveView>(R.id.ram_curve).visibility = View.VISIBLE
                    view.findViewById<MathCurveView>(R.id.ram_curve).setMaxPoint(BigDecimal(totalMem))
                }
                view.findViewById<MathCurveView>(R.id.ram_curve).addPoint(BigDecimal(usedMem))
            }
        }
    }

    override fun bind(model: CardModel) {
        super.bind(model)

        view.findViewById<ThemeIcon>(R.id.visible_icon).visibility = View.VISIBLE
        view.findViewById<ThemeIcon>(R.id.hidden_icon).visibility = View.GONE
        AppHelper.getScope().launch {
            val totalMem = MemInfoManager.getTotalMem()
            val availMem = MemInfoManager.getAvailMem()
            // Used memory as a percentage of total memory
            val usedMem = totalMem - availMem
            setValueText(((usedMem.toFloat() / totalMem) * 100).toInt().toString())
        }
        ViewStyler.setRoundBackground(
            view,
            AppHelper.getWidth(AppHelper.display, host.context),
            AppHelper.getHeight(AppHelper.display, host.context)
        )
        MemInfoManager.addListener(memoryListener)
        view.findViewById<RelativeLayout>(R.id.boost_container).setOnClickListener(::onBoostClick)
    }

    override fun unbind() {
        MemInfoManager.removeListener(memoryListener)
    }

    private fun onBoostClick(view: View) {
        val intent = Intent(host.context, RamBoostActivity::class.java)
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with NEW_TASK, and clears any
        // existing task for the activity before starting it.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        host.context.startActivity(intent)
    }
}
