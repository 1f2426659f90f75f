/*
 * Gson-mapped page record: numeric id, title, slug, and an optional landing page that stays null
 * when absent.
 */
package me.pridafen.objects.page

import com.google.gson.annotations.SerializedName
import me.pridafen.objects.landingPage.LandingPage

class Page {
	@SerializedName("id") var id: Int = 0
	@SerializedName("title") var title: String = ""
	@SerializedName("slug") var slug: String = ""
	@SerializedName("landing_page") var landing_page: LandingPage? = null
}
