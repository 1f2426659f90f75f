/*
 * Holds a name and drawable image for one onboarding item.
 */
package me.pridafen.objects.onboarding

import android.graphics.drawable.Drawable

data class Onboarding(var name: String, var image: Drawable)
