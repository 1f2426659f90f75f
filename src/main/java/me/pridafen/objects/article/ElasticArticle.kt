/*
 * Holds one article decoded from JSON by Gson, with each field bound to its JSON key through
 * SerializedName, and turns it into the Article model through toArticle. Nested authors,
 * galleries, images, sources, categories, tags, topics and elements come in as their own object
 * types. Plain fields start as empty strings, zeros or fixed enum values, so a key missing from
 * the JSON leaves a usable default. During conversion, the only changes are wrapping the bare tag
 * list in ApiData and replacing a blank color with a fallback; every other field is passed over as
 * it is.
 */
package me.pridafen.objects.article

import com.google.gson.annotations.SerializedName
import me.pridafen.models.ApiData
import me.pridafen.objects.articleElement.ArticleElement
import me.pridafen.objects.author.Author
import me.pridafen.objects.category.Category
import me.pridafen.objects.gallery.Gallery
import me.pridafen.objects.image.Image
import me.pridafen.objects.pivot.Pivot
import me.pridafen.objects.source.Source
import me.pridafen.objects.tag.Tag
import me.pridafen.objects.topic.Topic

/**
 * The title and id parameters only set the matching properties. Because both have defaults, the
 * class also has a no-argument constructor, so an instance can be built with no data at all.
 */
class ElasticArticle(title: String = "", id: Int = 0) {

    @SerializedName("headline")
    var headline: String = ""

    @SerializedName("id")
    var id: Int = id

    @SerializedName("title")
    var title: String = title

    @SerializedName("subtitle")
    var subtitle: String = ""

    @SerializedName("content")
    var content: ArticleContent = ArticleContent()

    @SerializedName("intro_content")
    var intro_content: String = ""

    @SerializedName("slug")
    var slug: String = ""

    @SerializedName("status")
    var status: String = ""

    /**
     * This property has no SerializedName, so Gson binds it by its field name, which is already
     * the same as the JSON key.
     */
    var is_live: Int = 0

    @SerializedName("read_length")
    var read_length: Int = 0

    @SerializedName("published_at")
    var published_at: String = ""

    @SerializedName("scheduled_publish")
    var scheduled_publish: String = ""

    @SerializedName("updated_at")
    var updated_at: String = ""

    @SerializedName("author_id")
    var author_id: String = ""

    @SerializedName("author")
    var author: Author? = null

    @SerializedName("show_author_initials")
    var show_author_initials: Int = 0

    @SerializedName("media_type")
    var media_type: String = ""

    @SerializedName("gallery_id")
    var gallery_id: Int = 0

    @SerializedName("gallery")
    var gallery: Gallery? = null

    @SerializedName("featured_gallery_id")
    var featured_gallery_id: Int = 0

    @SerializedName("featured_gallery")
    var featured_gallery: Gallery? = null

    @SerializedName("image_title")
    var image_title: String = ""

    @SerializedName("image_description")
    var image_description: String = ""

    @SerializedName("image_id")
    var image_id: Int = 0

    @SerializedName("image")
    var image: Image? = null

    @SerializedName("intro_image")
    var intro_image: Image? = null

    @SerializedName("video_cover_image_id")
    var video_cover_image_id: Int = 0

    @SerializedName("video_cover_image")
    var video_cover_image: Image? = null

    @SerializedName("video_code")
    var video_code: String = ""

    @SerializedName("editor_id")
    var editor_id: String = ""

    @SerializedName("source_id")
    var source_id: String = ""

    @SerializedName("comments_count")
    var comments_count: Int = 0

    @SerializedName("show_comments")
    var show_comments: Int = 0

    @SerializedName("source")
    var source: Source? = null

    @SerializedName("category_id")
    var category_id: Int = 0

    @SerializedName("category")
    var category: Category? = null

    @SerializedName("website_url")
    var website_url: String = ""

    @SerializedName("is_photo_story")
    var is_photo_story: Int = 0

    @SerializedName("is_event")
    var is_event: Int = 0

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

    /**
     * If the value is never set, the layout stays at LIST_TYPE_Z, and toArticle passes that on
     * unchanged.
     */
    @SerializedName("list_layout_type")
    var list_layout_type: ArticleListLayoutType = ArticleListLayoutType.LIST_TYPE_Z

    @SerializedName("is_favorite")
    var is_favorite: Boolean = false

    @SerializedName("title_linkable")
    var title_linkable: Int = 0

    @SerializedName("link_data_source")
    var link_data_source: String = ""

    @SerializedName("link_params")
    var link_params: String = ""

    @SerializedName("link_slugs")
    var link_slugs: String = ""

    /**
     * Unlike topics and elements, tags arrive as a plain list rather than inside ApiData.
     * toArticle wraps them to match Article.
     */
    @SerializedName("tags")
    var tags: List<Tag>? = null

    @SerializedName("topics")
    var topics: ApiData<List<Topic>>? = null

    /**
     * LinkedHashMap keeps entries in insertion order, so iterating over it follows the order in
     * which the keys were added.
     */
    @SerializedName("targeting_options")
    var targeting_options: Map<String, List<String>> = LinkedHashMap()

    @SerializedName("elements")
    var elements: ApiData<List<ArticleElement>>? = null

    @SerializedName("pivot")
    var pivot: Pivot? = null

    /**
     * The field is private so that reads go through getColor and its fallback. Gson still fills it
     * from the "color" key because Gson works on fields directly.
     */
    @SerializedName("color")
    private var color = ""

    @SerializedName("queryParams")
    var queryParams: HashMap<String, String>? = null

    @SerializedName("articlesViewModelMode")
    var articlesViewModelMode: ArticlesViewModelMode = ArticlesViewModelMode.LANDING_PAGE

    fun setColor(color: String) {
        this.color = color
    }

    /**
     * An empty or whitespace-only color counts as missing: "" and "   " both return the fallback
     * string. Any other value, even a malformed one, is returned as it is.
     */
    fun getColor(): String {
        return this.color.ifBlank { "#ad181f" }
    }

    /**
     * Builds a new Article and sets each of its fields from this object one at a time. A property
     * of this class that is not assigned below keeps whatever value Article starts with.
     */
    fun toArticle(): Article {
        val article = Article()
        article.headline = this.headline
        article.id = this.id
        article.title = this.title
        article.subtitle = this.subtitle
        article.content = this.content
        article.intro_content = this.intro_content
        article.slug = this.slug
        article.status = this.status
        article.is_live = this.is_live
        article.read_length = this.read_length
        article.published_at = this.published_at
        article.scheduled_publish = this.scheduled_publish
        article.updated_at = this.updated_at
        article.author_id = this.author_id
        article.author = this.author
        article.show_author_initials = this.show_author_initials
        article.media_type = this.media_type
        article.gallery_id = this.gallery_id
        article.gallery = this.gallery
        article.featured_gallery_id = this.featured_gallery_id
        article.featured_gallery = this.featured_gallery
        article.image_title = this.image_title
        article.image_description = this.image_description
        article.image_id = this.image_id
        article.image = this.image
        article.intro_image = this.intro_image
        article.video_cover_image_id = this.video_cover_image_id
        article.video_cover_image = this.video_cover_image
        article.video_code = this.video_code
        article.editor_id = this.editor_id
        article.source_id = this.source_id
        article.comments_count = this.comments_count
        article.show_comments = this.show_comments
        article.source = this.source
        article.category_id = this.category_id
        article.category = this.category
        article.website_url = this.website_url
        article.is_photo_story = this.is_photo_story
        article.is_event = this.is_event
        article.location = this.location
        article.start_date = this.start_date
        article.start_time = this.start_time
        article.end_date = this.end_date
        article.end_time = this.end_time
        // A new wrapper is made on every call, so article.tags is never null, even when this.tags
        // is null; in that case only the wrapper's data is null.
        val tagsData = ApiData<List<Tag>>()
        tagsData.data = this.tags
        article.tags = tagsData
        article.topics = this.topics
        article.list_layout_type = this.list_layout_type
        article.is_favorite = this.is_favorite
        article.elements = this.elements
        article.pivot = this.pivot
        // Uses getColor instead of the raw field, so the Article never receives a blank color.
        article.color = this.getColor()
        article.title_linkable = this.title_linkable
        article.link_data_source = this.link_data_source
        article.link_params = this.link_params
        article.link_slugs = this.link_slugs
        article.queryParams = this.queryParams
        article.articlesViewModelMode = this.articlesViewModelMode
        article.targeting_options = this.targeting_options
        return article
    }
}
