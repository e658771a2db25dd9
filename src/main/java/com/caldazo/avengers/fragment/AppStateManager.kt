package com.caldazo.avengers.fragment

/** What the game screens learned of the device: whether it has a game. */
class AppStateManager private constructor() {
    private var hasGame = true

    fun setHasGame(value: Boolean) {
        hasGame = value
    }

    companion object {
        private val state = AppStateManager()

        fun instance() = state
    }
}
