package me.pridafen.objects.user

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user, as the API gives it under "data" of its auth answers.
 */
class User {
    /**
     * Each field keeps its default when the answer leaves it out.
     */
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("username")
    var username: String = ""

    @SerializedName("color")
    var color: String = ""

    @SerializedName("password_changed")
    var passwordChanged: Boolean = false
}
