/*
 * Callback notified with the Category whose subscription changed.
 */
package me.pridafen.objects.subscription

import me.pridafen.objects.category.Category

interface OnSubscriptionChangedListener {

    fun onSubscriptionChanged(category: Category)
}
