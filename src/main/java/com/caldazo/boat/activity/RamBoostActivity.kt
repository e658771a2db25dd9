/*
 * Puts BoostFragment's class name under fragment_name in the intent before super.onCreate, so the
 * extra is there when the base screen starts.
 */
package com.caldazo.boat.activity

import android.os.Bundle
import com.caldazo.avengers.activity.ThemeActivity
import com.caldazo.avengers.fragment.BoostFragment

/**
 * The RAM boost screen: ThemeActivity showing BoostFragment.
 */
class RamBoostActivity : ThemeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        intent.putExtra("fragment_name", BoostFragment::class.java.name)
        super.onCreate(savedInstanceState)
    }
}
