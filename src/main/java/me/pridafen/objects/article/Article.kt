/*
 * Holds one article as mapped by Gson from API JSON keys, plus getters that build display values
 * from those raw fields. getFeaturedImageUrl picks a cover image by media type. cleanContent,
 * cleanIntroContent and listContent strip markup for plain-text lists, and eventDateString formats
 * the event's date and time range. isFavorite and toggleFavoriteStatus keep the is_favorite flag
 * in step with MyApplication.instance.savedArticleIds and send changes through ArticleRemote.
 * toJson serializes the object's fields back with Gson.
 */
package me.pridafen.objects.article

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import me.pridafen.helpers.DateUtils
import me.pridafen.models.ApiData
import me.pridafen.objects.articleElement.ArticleElement
import me.pridafen.objects.author.Author
import me.pridafen.objects.category.Category
import me.pridafen.objects.gallery.Gallery
import me.pridafen.objects.image.Image
import me.pridafen.objects.image.ImageSizeEnum
import me.pridafen.objects.pivot.Pivot
import me.pridafen.objects.source.Source
import me.pridafen.objects.tag.Tag
import me.pridafen.objects.topic.Topic
import me.pridafen.services.MyApplication

/**
 * The title and id parameters only seed the initial values of the like-named properties; every
 * other property starts at its declared default. The class is open and tags is open, so a subclass
 * can override tags.
 */
open class Article(title: String = "", id: Int = 0) {
    //region Properties
    @SerializedName("author")
    var author: Author? = null

    @SerializedName("category")
    var category: Category? = null

    @SerializedName("category_id")
    var category_id: Int = 0

    @SerializedName("comments_count")
    var comments_count: Int = 0

    @SerializedName("elements")
    var elements: ApiData<List<ArticleElement>>? = null

    @SerializedName("featured_gallery")
    var featured_gallery: Gallery? = null

    @SerializedName("featured_gallery_id")
    var featured_gallery_id: Int = 0

    @SerializedName("gallery")
    var gallery: Gallery? = null

    @SerializedName("gallery_id")
    var gallery_id: Int = 0

    @SerializedName("id")
    var id: Int = id

    @SerializedName("image")
    var image: Image? = null

    @SerializedName("image_id")
    var image_id: Int = 0

    @SerializedName("intro_image")
    var intro_image: Image? = null

    @SerializedName("is_event")
    var is_event: Int = 0

    @SerializedName("is_favorite")
    var is_favorite: Boolean = false

    /**
     * This property has no SerializedName, so Gson maps it by its field name, which is the same
     * key.
     */
    var is_live: Int = 0

    @SerializedName("is_photo_story")
    var is_photo_story: Int = 0

    @SerializedName("pivot")
    var pivot: Pivot? = null

    @SerializedName("queryParams")
    var queryParams: HashMap<String, String>? = null

    @SerializedName("read_length")
    var read_length: Int = 0

    @SerializedName("show_author_initials")
    var show_author_initials: Int = 0

    @SerializedName("show_comments")
    var show_comments: Int = 0

    @SerializedName("source")
    var source: Source? = null

    @SerializedName("tags")
    open var tags: ApiData<List<Tag>>? = null

    @SerializedName("title_linkable")
    var title_linkable: Int = 0

    @SerializedName("topics")
    var topics: ApiData<List<Topic>>? = null

    @SerializedName("video_cover_image")
    var video_cover_image: Image? = null

    @SerializedName("video_cover_image_id")
    var video_cover_image_id: Int = 0

    @SerializedName("headline")
    var headline: String = ""

    @SerializedName("title")
    var title: String = title

    @SerializedName("subtitle")
    var subtitle: String = ""

    /**
     * cleanContent reads the text from this object's data property.
     */
    @SerializedName("content")
    var content: ArticleContent = ArticleContent()

    @SerializedName("intro_content")
    var intro_content: String = ""

    @SerializedName("slug")
    var slug: String = ""

    @SerializedName("status")
    var status: String = ""

    @SerializedName("published_at")
    var published_at: String = ""

    @SerializedName("scheduled_publish")
    var scheduled_publish: String = ""

    @SerializedName("updated_at")
    var updated_at: String = ""

    @SerializedName("author_id")
    var author_id: String = ""

    @SerializedName("media_type")
    var media_type: String = ""

    @SerializedName("image_title")
    var image_title: String = ""

    @SerializedName("image_description")
    var image_description: String = ""

    @SerializedName("video_code")
    var video_code: String = ""

    @SerializedName("editor_id")
    var editor_id: String = ""

    @SerializedName("source_id")
    var source_id: String = ""

    @SerializedName("website_url")
    var website_url: String = ""

    @SerializedName("location")
    var location: String = ""

    @SerializedName("start_date")
    var start_date: String = ""

    @SerializedName("start_time")
    var start_time: String = ""

    @SerializedName("end_date")
    var end_date: String = ""

    @SerializedName("end_time")
    var end_time: String = ""

    @SerializedName("list_layout_type")
    var list_layout_type: ArticleListLayoutType = ArticleListLayoutType.LIST_TYPE_Z

    @SerializedName("color")
    var color: String = ""
        get() {
            // Blank means empty or whitespace only. The stored field is left as it is, so Gson,
            // which reads fields directly, serializes the blank value rather than this fallback.
            return if (field.isBlank()) "#ad181f" else field
        }

    @SerializedName("link_data_source")
    var link_data_source: String = ""

    @SerializedName("link_params")
    var link_params: String = ""

    @SerializedName("link_slugs")
    var link_slugs: String= ""

    @SerializedName("articlesViewModelMode")
    var articlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE

    @SerializedName("targeting_options")
    var targeting_options: Map<String, List<String>> = mutableMapOf()

    /**
     * This property has no SerializedName either, so toJson writes it under its own name.
     */
    var customContent = ""
    //endregion

    //region Computed Properties
    fun getFeaturedImageUrl(size: ImageSizeEnum = ImageSizeEnum.TYPE_A): String? {

        // prefer intro image
        if (this.intro_image != null){
            return this.intro_image!!.formatImageUrl(size)
        }

        when(this.media_type){
            "video" -> {
                if (this.video_cover_image != null){
                    return this.video_cover_image!!.formatImageUrl(size)
                }
            }
            "image" -> {
                if (this.image != null){
                    return this.image!!.formatImageUrl(size)
                }
            }
            "gallery" -> {
                if (this.featured_gallery != null){
                    // A temporary Image carries only the gallery's cover filename, so gallery
                    // covers go through the same formatImageUrl sizing as the other cases.
                    val image = Image()
                    image.filename = this.featured_gallery!!.cover
                    return image.formatImageUrl(size)
                }
            }
        }
        return null
    }

    val cleanContent: String
        get() {

            var output = this.content.data
            // The lazy .*? ends each match at the first '>', so "<p>a</p>" becomes "a" rather than
            // an empty string.
            output = output.replace("\\<.*?>".toRegex(), "") // remove html tags
            output = output.replace("&nbsp;".toRegex(), " ") // convert &nbsp; to space
            output = output.replace("\n".toRegex(), " ") // new line to space
            output = output.replace("\r".toRegex(), " ") // carriage return to space
            // This runs last so that spaces produced by the &nbsp;, newline and carriage-return
            // replacements are merged too. For example, "a&nbsp;\nb" becomes "a  b" and then "a
            // b".
            output = output.replace("  ".toRegex(), " ") // double space to single space
            return output
        }

    val cleanIntroContent: String
        get() {
            // These are the same steps in the same order as cleanContent, applied to intro_content
            // instead.
            var output = this.intro_content.replace("\\<.*?>".toRegex(), "")
            output = output.replace("&nbsp;".toRegex(), " ")
            output = output.replace("\n".toRegex(), " ")// Replace new line with space
            output = output.replace("\r".toRegex(), " ") // Replace carriage return with space
            output = output.replace("  ".toRegex(), " ") // Replace double space with single space
            return output
        }

    val listContent: String
        get() {
            // The blank check runs after cleaning, so an intro such as "<p>&nbsp;</p>" cleans to "
            // ", counts as blank, and the full content is used instead.
            return if (this.cleanIntroContent.isBlank()) this.cleanContent else this.cleanIntroContent
        }

    fun isFavorite(): Boolean{
        // This rebuilds is_favorite from the saved id list each time it is called. Calling it
        // before toggleFavoriteStatus makes the flag that the toggle flips match the list.
        if (MyApplication.instance.savedArticleIds.indexOf(this.id) >= 0) {
            this.is_favorite = true
            return true
        }
        else{
            this.is_favorite = false
            return false
        }
    }

    fun toggleFavoriteStatus(): Boolean{

        if (!MyApplication.instance.isLoggedIn())
            // When no one is logged in, nothing changes and false tells the caller the toggle did
            // not happen.
            return false

        val favoriteIds = MyApplication.instance.savedArticleIds

        if (this.is_favorite)
            // The list is updated according to the flag's old value, and only then is the flag
            // flipped.
            favoriteIds.remove(this.id)
        else
            favoriteIds.add(this.id)

        this.is_favorite = !this.is_favorite

        if (this.is_favorite)
            // The remote call is given an empty callback, so this method returns true once the
            // local state has changed, without waiting for the server.
            ArticleRemote().addToFavorites(this.id){}
        else
            ArticleRemote().removeFromFavorites(this.id){}

        return true
    }

    val eventDateString: String
        get() {

            val dateUtils = DateUtils()
            // Both dates pass through the same conversion, so same-day events are spotted by
            // comparing the converted strings.
            var str = dateUtils.toEuDateString(start_date)
            val endDateStr = dateUtils.toEuDateString(end_date)
            if (str == endDateStr){
                // For a one-day event with start_time "18:00" and end_time "20:00", the result is
                // the date, then " 18:00 - 20:00". The end time is added only when there is a
                // start time.
                if (!this.start_time.isBlank()){
                    str += " " + this.start_time
                    if (this.end_time.isNotBlank())
                        str += " - " + this.end_time
                }
            }
            else{
                // For events that span several days, only the two dates are shown and the times
                // are left out.
                str += " - " + endDateStr
            }

            return str
        }

    val isTemaAnalitike: Boolean
        get(){
            if (this.topics == null)
                return false

            // An empty topic list also gives false, so firstOrNull below only ever looks at a real
            // first topic.
            if (this.topics?.data.isNullOrEmpty())
                return false

            // only the first topic is checked
            return this.topics?.data?.firstOrNull()?.id == 12
        }
    //endregion

    //region Methods
    fun toJson(): String{
        // Gson serializes backing fields only, so getters such as cleanContent and eventDateString
        // never appear in the output.
        return Gson().toJson(this)
    }
    //endregion
}
