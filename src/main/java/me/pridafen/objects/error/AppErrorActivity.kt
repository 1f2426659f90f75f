package me.pridafen.objects.error

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import me.pridafen.R
import me.pridafen.services.Keys

/**
 * Shows the error named by the Keys.ERROR_NAME extra: a blocked account's own message, else the
 * general error. Closing it returns to the app.
 */
class AppErrorActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val message = TextView(this)
        // Any other or missing error name shows the general error.
        message.text = getString(
            if (intent.getStringExtra(Keys.ERROR_NAME.key) == AppError.ACCOUNT_BLOCKED.errorName) R.string.form_validation_loc_login_ctx_profile_blocked
            else R.string.t2_loc_general_ctx_general_error)
        val close = Button(this)
        close.text = getString(R.string.btn_1_loc_info_popup_ctx_close_popup_confirmation)
        // Only this screen closes; the activity below it shows again.
        close.setOnClickListener { finish() }
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(message)
        layout.addView(close)
        setContentView(layout)
    }
}
