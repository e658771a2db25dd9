package model

/**
 * One card of a walkr list: its type code, its data and the height, style, span and layout the
 * screen gives it.
 */
class CardModel @JvmOverloads constructor(var type: Int, var data: Any? = null) {
    var height = 0
    var style = 0
    var spanSize = 1
    var layout = 0

    constructor(type: Int, height: Int, data: Any?, style: Int) : this(type, data) {
        this.height = height
        this.style = style
    }

    constructor(type: Int, data: Any?, layout: Int) : this(type, data) {
        this.layout = layout
    }
}
