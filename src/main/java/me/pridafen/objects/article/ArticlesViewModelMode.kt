/*
 * Selects which source ArticlesViewModel.loadArticles queries for articles.
 */
package me.pridafen.objects.article

enum class ArticlesViewModelMode {
    LIST,
    SAVED,
    LANDING_PAGE,
    ELASTIC
}
