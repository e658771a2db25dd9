package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caldazo.avengers.helper.FormatUtils
import com.caldazo.avengers.fragment.BoostEvent
import com.caldazo.avengers.manager.CleanManager
import com.caldazo.avengers.manager.DBManager
import de.greenrobot.event.EventBus
import com.caldazo.res.R
import com.caldazo.walkr.view.WRecyclerView
import model.AppModel
import model.CardModel

/**
 * The cards of the walkr screens by type code: 666006 a space of the card's height, 2000 an ad card
 * (ads are a stand-in: it shows nothing), 1036 an app, 1004 the cooled result, 1051 an app's cache to
 * clean, 1034 the cleaned size, 666005 the game picker's title, 2002 its loading row, 1094 an app that a
 * tap adds to the game boost or takes out.
 */
open class CardAdapter : WRecyclerView.Adapter() {
    override fun createView(parent: ViewGroup, type: Int): View = when (type) {
        666006, 2000 -> View(parent.context)
        else -> LayoutInflater.from(parent.context).inflate(R.layout.card_item, parent, false)
    }

    override fun typeOf(item: Any?) = (item as CardModel).type

    override fun bindItem(view: View, item: Any?) = bindView(view, item as CardModel)

    open fun bindView(view: View, model: CardModel) {
        when (model.type) {
            666006 -> view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, model.height)
            2000 -> view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0)
            1036 -> (model.data as AppModel).let { show(view, it.icon, it.name, "") }
            1004 -> show(view, null, view.context.getString(R.string.cool_done), "")
            1051 -> (model.data as CleanManager.Companion.Garbage).let {
                val pm = view.context.packageManager
                val app = pm.getApplicationInfo(it.pkgName, 0)
                show(view, app.loadIcon(pm), app.loadLabel(pm), FormatUtils.formatBytes(it.size))
            }
            1034 -> show(view, null, view.context.getString(R.string.clean_done), FormatUtils.formatBytes(model.data as Long))
            666005 -> show(view, null, view.context.getString(R.string.game_add_title), "")
            2002 -> show(view, null, view.context.getString(R.string.loading), "")
            1094 -> (model.data as AppModel).let { app ->
                show(view, app.icon, app.name, "")
                val check = view.findViewById<CheckBox>(R.id.check)
                check.visibility = View.VISIBLE
                check.isChecked = app.checked
                view.setOnClickListener {
                    app.checked = !app.checked
                    check.isChecked = app.checked
                    if (app.checked) {
                        DBManager.saveGamePackages(listOf(app.packageName))
                    } else {
                        DBManager.dbHelper.deleteGamePackage(app.packageName)
                    }
                    EventBus.getDefault().post(BoostEvent(if (app.checked) "game_boost_add" else "game_boost_remove", app.packageName))
                }
            }
        }
    }

    /** The card_item layout: an icon, a title and a detail on the right. */
    protected fun show(view: View, icon: android.graphics.drawable.Drawable?, title: CharSequence, detail: CharSequence) {
        view.findViewById<ImageView>(R.id.icon).setImageDrawable(icon)
        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.detail).text = detail
    }
}
