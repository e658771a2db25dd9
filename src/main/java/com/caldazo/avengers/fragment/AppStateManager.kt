package com.caldazo.avengers.fragment

/** What the game screens learned of the device: whether it has a game. */
class AppStateManager private constructor() {
    var hasGame = true
        private set

    fun setHasGame(value: Boolean) {
        hasGame = value
    }

    companion object {
        private val state = AppStateManager()

        fun instance() = state
    }
}
