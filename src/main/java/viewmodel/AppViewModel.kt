package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The app lists' filter: the lowest target API level an app needs to be listed, 0 (every app) to
 * start with.
 */
class AppViewModel : ViewModel() {
    val data = MutableLiveData(0)

    fun getApiLevels() = data
}
