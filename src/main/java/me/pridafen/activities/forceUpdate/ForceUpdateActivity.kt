/*
 * Asks the user to update the app, and the update button opens the app's Google Play listing. A
 * skip button that closes this screen is wired up only when the intent's force-update extra equals
 * FORCE_UPDATE_1. For any other value, or none, the skip button keeps its layout visibility and
 * has no click handler.
 */
package me.pridafen.activities.forceUpdate

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import me.pridafen.R
import me.pridafen.services.Keys

class ForceUpdateActivity : AppCompatActivity() {

  lateinit var updateAppButton: Button
  lateinit var skipButton: Button
  /**
   * This is set from the intent in onCreate and becomes null when the extra is absent.
   */
  var forceUpdateType: String? = ""

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.force_update_activity_layout)
    updateAppButton = findViewById(R.id.button)
    skipButton = findViewById(R.id.button2)

    forceUpdateType = intent.getStringExtra(Keys.FORCE_UPDATE_KEY.toString())
    updateAppButton.setOnClickListener {
      startActivity(
        Intent(
          Intent.ACTION_VIEW,
          Uri.parse("https://play.google.com/store/apps/details?id=me.pridafen")
        )
      )
    }
    // The extra is compared with the string form of FORCE_UPDATE_1, so it must match that text
    // exactly.
    if (forceUpdateType != null && forceUpdateType!!.equals(Keys.FORCE_UPDATE_1.toString())) {
      skipButton.visibility = View.VISIBLE
      skipButton.setOnClickListener {
        finish()
      }
    }
  }
}
