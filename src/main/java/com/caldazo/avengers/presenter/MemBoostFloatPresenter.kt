/*
 * Opens the RAM boost screen when the card is tapped, or shows a toast when a boost has already
 * finished or nothing can be cleaned. The scanned size and the completion flag arrive as EventBus
 * messages delivered to onEventMainThread while the presenter is bound. Each bind clears the
 * completed flag.
 */
package com.caldazo.avengers.presenter

import base.BasePresenter
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.caldazo.boat.activity.RamBoostActivity
import com.caldazo.boat.manager.MemInfoManager
import com.caldazo.walkr.theme.ThemeIcon
import kotlinx.coroutines.launch
import res.R
import model.CardModel
import model.EventMessage
import de.greenrobot.event.EventBus

class MemBoostFloatPresenter : BasePresenter() {
    private var scannedSize = 0L
    private var boostCompleted = false

    override fun bind(model: CardModel) {
        boostCompleted = false
        holder.click(clickListener)
        rootView.findViewById<ThemeIcon>(R.id.X0).setImageResId(R.drawable.S)
        EventBus.getDefault().register(this)
    }

    override fun unbind() {
        EventBus.getDefault().unregister(this)
    }

    private val clickListener = View.OnClickListener { v ->
        host.scope.launch {
            if (boostCompleted) {
                Toast.makeText(v.context, R.string.r0, Toast.LENGTH_SHORT).show()
                return@launch
            }
            val totalSize = MemInfoManager.currentCanCleanRam()
            if (totalSize != 0L) {
                val intent = Intent(v.context, RamBoostActivity::class.java)
                // The extra carries the size from the last boost_scan event rather than totalSize,
                // and it stays 0 if no scan event has arrived.
                intent.putExtra("ram_boost_size", scannedSize)
                v.context.startActivity(intent)
            } else {
                Toast.makeText(v.context, R.string.r0, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun onEventMainThread(event: EventMessage) {
        // A boost_scan value must be a Long or the cast throws; other keys are ignored.
        when (event.key) {
            "boost_scan" -> scannedSize = event.value as Long
            "boost_complete" -> boostCompleted = true
        }
    }
}
