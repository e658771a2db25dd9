package com.caldazo.avengers.view

import android.view.animation.Animation

/** The moving dots' view animation: it repeats without end, as the dots keep coming. */
class DotAnimation : Animation() {
    init {
        duration = 1000
        repeatCount = INFINITE
    }
}
