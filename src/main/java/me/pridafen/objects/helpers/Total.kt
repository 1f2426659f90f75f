/*
 * Hit count, with relation telling whether value is exact.
 */
package me.pridafen.objects.helpers

import com.google.gson.annotations.SerializedName

data class Total(
  @SerializedName("value")
  val value: Int,
  @SerializedName("relation")
  val relation: String
)
