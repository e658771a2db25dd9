/*
 * Shows a fixed text string in a sheet: getLayoutId supplies the layout, and bindText copies the
 * constructor's info string into that layout's text view.
 */
package com.caldazo.avengers.sheet

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.caldazo.walkr.sheet.SheetBase
import res.R

@SuppressLint("ViewConstructor")
class SheetTextInfo(context: Context, private val info: String) : SheetBase(context) {
    override fun getLayoutId(): Int {
        return R.layout.sheet_text_info
    }

    override fun bindText() {
        findViewById<TextView>(R.id.info_text).text = info
    }
}
