/*
 * Android ViewModel that exposes the subscription list as LiveData and starts a load the first
 * time the list is read. Results are posted from the repository callback, failures send the user
 * home through the optional navigator, and subscribe fires a request whose result is ignored.
 */
package me.pridafen.objects.subscription

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import me.pridafen.helpers.HelperNavigator
import me.pridafen.objects.category.Category

class SubscriptionViewModel : ViewModel() {

    private var mNavigator: HelperNavigator? = null
    private var offset = 0
    private var limit = 10

    /**
     * The lazy initializer triggers loadSubscriptions on first access, and the callback later
     * posts into this same instance.
     */
    private val subscriptions: MutableLiveData<List<Subscription>> by lazy {
        MutableLiveData<List<Subscription>>().also {
            loadSubscriptions()
        }
    }

    fun getSubscriptions(): LiveData<List<Subscription>> {
        return subscriptions
    }

    fun loadSubscriptions() {
        val repository = SubscriptionRepository()
        repository.getSubscriptions { data ->
            if (data.second == null && data.first != null) {
                subscriptions.postValue(data.first)
            } else {
                // With no navigator set, a failed load does nothing visible.
                if (mNavigator != null) {
                    mNavigator!!.goToHome()
                }
            }
        }
    }

    fun subscribe(category: Category, pushNotification: Int, emailDigest: Int) {
        val repository = SubscriptionRepository()
        repository.subscribe(category, pushNotification, emailDigest) {

        }
    }

    fun setNavigator(navigator: HelperNavigator) {
        mNavigator = navigator
    }
}
