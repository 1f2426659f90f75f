/*
 * Holds static input checks. validate returns whether the terms-and-conditions box is checked, and
 * when it is not, it first reports AppError.TERMS_AND_CONDITIONS through
 * AppInjector.appErrorManager.
 */
package me.pridafen.services

import android.content.Context
import android.widget.CheckBox
import me.pridafen.objects.error.AppError

class Validator {

    companion object {

        fun validate(termsAndConditions: CheckBox, context: Context) : Boolean {
            if (termsAndConditions.isChecked) {
                return true
            } else {
                AppInjector.appErrorManager.handle(AppError.TERMS_AND_CONDITIONS, null, context)
                return false
            }
        }

        /**
         * Returns whether the text parses as a Double, and a NumberFormatException counts as
         * false.
         */
        private fun isNumber(chars: String) : Boolean {
            return try {
                chars.toDouble()
                true
            } catch (e: NumberFormatException) {
                false
            }
        }

    }

}
