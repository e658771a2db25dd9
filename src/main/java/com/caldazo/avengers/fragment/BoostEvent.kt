package com.caldazo.avengers.fragment

/** A game added to or removed from the game boost ("game_boost_add", "game_boost_remove"), by package. */
class BoostEvent(val type: String, val data: Any?)
