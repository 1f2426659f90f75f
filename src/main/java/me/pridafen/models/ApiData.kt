package me.pridafen.models

import com.google.gson.annotations.SerializedName

/**
 * Gson wrapper of the API's answers: the payload under "data", and the number of all matching
 * items under "totalCount" for paged lists.
 */
class ApiData<T> {
    @SerializedName("data")
    var data: T? = null

    /**
     * Keeps 0 when the answer carries no totalCount.
     */
    @SerializedName("totalCount")
    var totalCount: Int = 0
}
