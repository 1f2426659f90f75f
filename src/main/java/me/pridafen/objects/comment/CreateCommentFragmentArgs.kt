/*
 * Carries the comment-creation screen's arguments through a Bundle. toBundle writes every field
 * under a key equal to its property name, and fromBundle reads them back with the same keys, so
 * any renamed key must change in both places. Optional fields fall back to null, or -1 for
 * parentID, when their key is absent. articleID, articleImage and articleTitle must be present,
 * and the two strings must also be non-null, or fromBundle throws IllegalArgumentException.
 */
package me.pridafen.objects.comment

import android.os.Bundle
import androidx.navigation.NavArgs

data class CreateCommentFragmentArgs(
    val userName: String? = null,
    val tag: String? = null,
    val parentID: Int = -1,
    val articleID: Int,
    val articleImage: String,
    val articleTitle: String,
    val parentBody: String? = null,
    val parentUsername: String? = null
) : NavArgs {
    /**
     * Null strings are written too rather than skipped, so a round trip through fromBundle gives
     * back an equal object. For example, tag = null is stored as a present key with a null value
     * and read back as null.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("userName", this.userName)
        result.putString("tag", this.tag)
        result.putInt("parentID", this.parentID)
        result.putInt("articleID", this.articleID)
        result.putString("articleImage", this.articleImage)
        result.putString("articleTitle", this.articleTitle)
        result.putString("parentBody", this.parentBody)
        result.putString("parentUsername", this.parentUsername)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CreateCommentFragmentArgs {
            // The class loader is set before any read so the bundle can unmarshal its contents
            // with this class's loader.
            bundle.setClassLoader(CreateCommentFragmentArgs::class.java.classLoader)
            val userName: String?
            if (bundle.containsKey("userName")) {
                userName = bundle.getString("userName")
            } else {
                userName = null
            }

            val tag: String?
            if (bundle.containsKey("tag")) {
                tag = bundle.getString("tag")
            } else {
                tag = null
            }

            // The containsKey check is what yields -1, because getInt on a missing key would
            // return 0 instead.
            val parentID: Int
            if (bundle.containsKey("parentID")) {
                parentID = bundle.getInt("parentID")
            } else {
                parentID = -1
            }

            // Required keys are checked in this order: articleID, then articleImage, then
            // articleTitle. Only the first one missing is reported, and articleID needs no null
            // check because it is a primitive Int.
            if (!bundle.containsKey("articleID")) {
                throw IllegalArgumentException("Required argument \"articleID\" is missing and does not have an android:defaultValue")
            } else {
                val articleID = bundle.getInt("articleID")
                if (!bundle.containsKey("articleImage")) {
                    throw IllegalArgumentException("Required argument \"articleImage\" is missing and does not have an android:defaultValue")
                } else {
                    val articleImage = bundle.getString("articleImage")
                    // A key stored with a null value passes containsKey, so null must be rejected
                    // separately for this non-null property.
                    if (articleImage == null) {
                        throw IllegalArgumentException("Argument \"articleImage\" is marked as non-null but was passed a null value.")
                    } else {
                        if (!bundle.containsKey("articleTitle")) {
                            throw IllegalArgumentException("Required argument \"articleTitle\" is missing and does not have an android:defaultValue")
                        } else {
                            val articleTitle = bundle.getString("articleTitle")
                            if (articleTitle == null) {
                                throw IllegalArgumentException("Argument \"articleTitle\" is marked as non-null but was passed a null value.")
                            } else {
                                val parentBody: String?
                                if (bundle.containsKey("parentBody")) {
                                    parentBody = bundle.getString("parentBody")
                                } else {
                                    parentBody = null
                                }

                                val parentUsername: String?
                                if (bundle.containsKey("parentUsername")) {
                                    parentUsername = bundle.getString("parentUsername")
                                } else {
                                    parentUsername = null
                                }

                                // The arguments are positional and must follow the constructor's
                                // parameter order exactly.
                                return CreateCommentFragmentArgs(userName, tag, parentID, articleID, articleImage, articleTitle, parentBody, parentUsername)
                            }
                        }
                    }
                }
            }
        }
    }
}
