package card

/** The same card as model.CardModel, under the package some screens import it from. */
typealias CardModel = model.CardModel
