package me.pridafen.objects.user

import me.pridafen.objects.article.ArticleRepository
import me.pridafen.objects.error.AppError

class UserRepository {

    /**
     * The ids of the signed-in user's saved articles, from the API's favourites list.
     */
    fun getSavedArticleIds(completion: (Pair<List<Int>?, AppError?>) -> Unit) {
        // No embedded objects are asked for, since only the ids are kept. The limit of 1000 asks
        // for every saved article in one page; beyond that only what the API returns is listed.
        ArticleRepository().getUserFavorites("", hashMapOf("limit" to "1000")) { (articles, error) ->
            completion(Pair(articles?.map { it.id }, error))
        }
    }
}
