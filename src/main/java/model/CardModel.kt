package model

/**
 * One card of a walkr list: its type code, its data and the height, style and span the screen gives
 * it.
 */
class CardModel @JvmOverloads constructor(var type: Int, var data: Any? = null) {
    var height = 0
    var style = 0
    var spanSize = 1
}
