/*
 * Shows a full-screen web page whose address arrives in the launching intent under ISSUU_DATA.
 * onCreate sets the layout, hides the system bars and gives the WebView its own client so pages
 * open inside it. It then enables JavaScript and loads the address; if there is none, the view
 * stays blank.
 */
package me.pridafen.activities

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import me.pridafen.R

class IssuuActivity : AppCompatActivity() {
  companion object {
    const val ISSUU_DATA = "ISSUU_DATA"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_issuu)
    hideSystemBars()
    val bundle = intent.extras
    val webUrl = bundle?.getString(ISSUU_DATA)

    findViewById<WebView>(R.id.web_view).webViewClient = WebViewClient()
    findViewById<WebView>(R.id.web_view).settings.javaScriptEnabled = true

    if (webUrl != null) findViewById<WebView>(R.id.web_view).loadUrl(webUrl)
  }

  private fun hideSystemBars() {
    // Immersive sticky lets a swipe show the bars briefly before they hide again, and the layout
    // flags let content stay drawn where the bars were.
    val uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
        View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

    val decorView = window.decorView
    decorView.systemUiVisibility = uiOptions
  }
}
