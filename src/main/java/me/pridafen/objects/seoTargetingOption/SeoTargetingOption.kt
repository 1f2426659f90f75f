/*
 * Gson-mapped key/value pair; fields missing from JSON keep empty-string defaults.
 */
package me.pridafen.objects.seoTargetingOption

import com.google.gson.annotations.SerializedName

class SeoTargetingOption {
    @SerializedName("key")
    public var key = ""

    @SerializedName("value")
    public var value = ""
}
