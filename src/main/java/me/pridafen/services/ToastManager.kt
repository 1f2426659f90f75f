/*
 * Shows toast messages through two static helpers that differ only in duration. Both place the
 * toast at the bottom of the screen with a 64-pixel vertical offset before showing it.
 */
package me.pridafen.services

import android.content.Context
import android.view.Gravity
import android.widget.Toast

class ToastManager {

    companion object {

        fun displayLongToast(context: Context, message: String) {
            val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
            toast.setGravity(Gravity.BOTTOM, 0, 64)
            toast.show()
        }

        fun displayShortToast(context: Context, message: String) {
            val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.BOTTOM, 0, 64)
            toast.show()
        }

    }

}
