package settings

import adapter.CardAdapter
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.caldazo.avengers.BaseApplication
import com.caldazo.avengers.activity.ColorActivity
import com.caldazo.avengers.service.MarvelService
import com.caldazo.boat.manager.SettingManager
import com.caldazo.res.R
import config.AppConfig
import model.CardModel

/**
 * The setting cards: 666004 the upgrade card, 666002 the privacy policy, and one row for each
 * setting that the walkr screens read; the spaces and the ad card are CardAdapter's.
 */
class SettingsAdapter : CardAdapter() {
    override fun bindView(view: View, model: CardModel) {
        val context = view.context
        val prefs = BaseApplication.getInstance().preferenceStore
        when (model.type) {
            666004 -> {
                show(view, null, context.getString(R.string.upgrade), "")
                view.setOnClickListener { context.startActivity(Intent(context, model.data as Class<*>)) }
            }
            666002 -> {
                show(view, null, context.getString(R.string.privacy_policy), "")
                view.setOnClickListener {
                    model.data?.let { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it as String))) }
                }
            }
            // 1100: the language of AppConfig's locale, the device's or English.
            1100 -> {
                show(view, null, context.getString(R.string.language), AppConfig.getInstance().locale.displayLanguage)
                view.setOnClickListener {
                    prefs.putString("KEY_LANGUAGE", if (prefs.getString("KEY_LANGUAGE", "").isEmpty()) "en" else "")
                    (context as Activity).recreate()
                }
            }
            // 1101: the theme colour of ThemeManager, picked on the colour sheet.
            1101 -> {
                show(view, null, context.getString(R.string.theme), "")
                view.setOnClickListener { context.startActivity(Intent(context, ColorActivity::class.java)) }
            }
            // 1102: the temperature unit that SettingManager.isCelsius reads.
            1102 -> {
                show(view, null, context.getString(R.string.temperature_unit), if (SettingManager.isCelsius()) "°C" else "°F")
                view.setOnClickListener {
                    prefs.putBoolean("KEY_TEMP_CELSIUS", !SettingManager.isCelsius())
                    notifyDataSetChanged()
                }
            }
            // 1104: the notification switch, which the monitoring service reads when started.
            1104 -> {
                show(view, null, context.getString(R.string.notification), context.getString(if (prefs.isNotifyEnabled) R.string.on else R.string.off))
                view.setOnClickListener {
                    prefs.putBoolean("KEY_NOTIFY_SWITCH", !prefs.isNotifyEnabled)
                    context.startService(Intent(context, MarvelService::class.java))
                    notifyDataSetChanged()
                }
            }
            else -> super.bindView(view, model)
        }
    }
}
