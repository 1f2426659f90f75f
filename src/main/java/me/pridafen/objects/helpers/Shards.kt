/*
 * Shard counts from a search response: total, successful, skipped and failed.
 */
package me.pridafen.objects.helpers

import com.google.gson.annotations.SerializedName

data class Shards(
  @SerializedName("total")
  val total: Int,
  @SerializedName("successful")
  val successful: Int,
  @SerializedName("skipped")
  val skipped: Int,
  @SerializedName("failed")
  val failed: Int
)
