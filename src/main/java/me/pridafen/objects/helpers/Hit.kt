/*
 * Gson model of one search hit: source is parsed as T, and score may be null.
 */
package me.pridafen.objects.helpers

import com.google.gson.annotations.SerializedName

data class Hit<T>(
  @SerializedName("_index")
  val index: String,
  @SerializedName("_type")
  val type: String,
  @SerializedName("_id")
  val id: String,
  @SerializedName("_score")
  val score: Int?,
  @SerializedName("_source")
  val source: T
)
