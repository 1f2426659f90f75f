/*
 * The hits block of a search response: total count, hit list and integer sort values.
 */
package me.pridafen.objects.helpers

import com.google.gson.annotations.SerializedName

data class Hits<T>(
  @SerializedName("total")
  val total: Total,
  @SerializedName("hits")
  val hits: List<Hit<T>>,
  @SerializedName("sort")
  val sort: List<Int>
)
