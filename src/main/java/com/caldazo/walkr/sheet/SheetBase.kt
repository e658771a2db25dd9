package com.caldazo.walkr.sheet

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout

/** A sheet at the bottom of the screen: the layout of getLayoutId, its texts set by bindText. */
abstract class SheetBase(context: Context) : FrameLayout(context) {
    abstract fun getLayoutId(): Int

    abstract fun bindText()

    fun show(activity: Activity) {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
        bindText()
        Dialog(activity).apply {
            setContentView(this@SheetBase)
            window?.setGravity(Gravity.BOTTOM)
            show()
        }
    }
}
