/*
 * Gson model of an Elasticsearch search response, generic over the document type in each hit.
 */
package me.pridafen.objects.helpers

import com.google.gson.annotations.SerializedName

data class ElasticResponse<T>(
  @SerializedName("took")
  val took: Int,
  @SerializedName("timed_out")
  val timedOut: Boolean,
  @SerializedName("_shards")
  val shards: Shards,
  @SerializedName("hits")
  val hits: Hits<T>
)
