/*
 * Turns a landing page response into what the article lists and the landing page recycler show.
 * extractArticles flattens the articles of every module into one list, and
 * extractArticlesFromModule does the same for a single module. Both mark articles whose id is
 * among the application's saved ids and set each article's list layout type from its pivot layout
 * string. extractModuleRows walks the modules in server order and, for each visible one, emits an
 * optional ad row, optional title and spacing rows, then content rows chosen by the module's
 * layout name, each row pairing a layout resource with the articles it binds. Because it calls
 * extractArticlesFromModule for every module, the article objects are changed in place before any
 * row is built, and the rows come back as one flat list in display order.
 */
package me.pridafen.objects.modules

import me.pridafen.R
import me.pridafen.objects.article.Article
import me.pridafen.objects.article.ArticleListLayoutType
import me.pridafen.objects.article.ArticleListLayoutType.*
import me.pridafen.objects.landingPage.LandingPage
import me.pridafen.objects.landingPageModule.LandingPageModule
import me.pridafen.objects.landingPageModule.LandingPageModuleRow
import me.pridafen.services.MyApplication

/**
 * Holds no fields. Each call reads the saved ids from MyApplication.instance and otherwise works
 * only on its argument, so one instance can serve any number of pages. The articles in every
 * result are the very objects held by the landing page, changed in place and added by reference,
 * not copies.
 */
class ModuleHelper {

    /**
     * Returns every non-null article of every module that has articles, in module order and then
     * in list order, with is_favorite and list_layout_type already updated. Example: modules
     * holding 3 and 2 articles give a 5-element list with the first module's items first. An empty
     * module list returns an empty list, but a null modules or null modules.data throws at the !!
     * below.
     */
    fun extractArticles(data: LandingPage): List<Article> {

        // Starts empty and only grows by add, so a page whose modules all lack articles yields an
        // empty list, never null.
        val articles = arrayListOf<Article>()
        // Fetched once before the loop rather than per article; the loop only reads it, through
        // indexOf.
        val savedIdsList = MyApplication.instance.savedArticleIds

        // Both !! operators require the page to carry a module list; if modules or modules.data is
        // null this throws NullPointerException rather than returning an empty list.
        for (module in data.modules!!.data!!) {

            // Because && binds tighter than ||, this reads as (mobile_hidden == 0 and articles ==
            // null) or (data is null or empty). A null articles also makes the second test true,
            // so in effect every module whose article data is null or empty is skipped, and every
            // module with at least one entry in data goes on to the loop.
            if (module.mobile_hidden == 0 && module.articles == null || module.articles?.data.isNullOrEmpty()) continue

            // forEachIndexed gives positions in the raw list with null entries counted, so index
            // is not the count of accepted articles; return@forEachIndexed only skips this entry,
            // like continue, and does not leave extractArticles. Example: for [null, a, b],
            // article a sees index 1, so an "article-a" pivot on it maps to LIST_TYPE_C, not A.
            // The saved-id check below only ever sets is_favorite to true, so an article already
            // marked stays marked even if its id is no longer saved.
            module.articles!!.data!!.forEachIndexed { index, article ->
                if (article == null) return@forEachIndexed

                // Oznaci sacuvane artikle
                if (savedIdsList.indexOf(article.id) >= 0) article.is_favorite = true

                // Declared inside the loop so it can read the current index; it maps a pivot
                // layout string to an ArticleListLayoutType.
                fun layoutValue(layoutType: String): ArticleListLayoutType {
                    // Only "article-a" depends on position: the entry at index 0 gets LIST_TYPE_A
                    // and any later one gets LIST_TYPE_C, so a module of three "article-a" items
                    // becomes A, C, C. The other eight known strings map one-to-one to their
                    // letter. Matching is exact and case-sensitive, and any string not listed
                    // falls back to LIST_TYPE_E.
                    return when (layoutType) {
                        "article-a" -> if (index == 0) LIST_TYPE_A else LIST_TYPE_C
                        "article-g" -> LIST_TYPE_G
                        "article-b" -> LIST_TYPE_B
                        "article-c" -> LIST_TYPE_C
                        "article-d" -> LIST_TYPE_D
                        "article-e" -> LIST_TYPE_E
                        "article-f" -> LIST_TYPE_F
                        "article-h" -> LIST_TYPE_H
                        "article-i" -> LIST_TYPE_I
                        else -> LIST_TYPE_E
                    }
                }

                // Articles without a pivot keep whatever list_layout_type they already had and are
                // still added to the result below.
                article.pivot?.let { pivot ->
                    article.list_layout_type = layoutValue(pivot.layout)
                }

                // Added after the favourite and layout updates, so the list holds already-marked
                // objects. The same object appearing in two modules is added twice, once per
                // module, and its layout type ends up as set by the later module.
                articles.add(article)

            }
        }

        // Holds the articles of all modules in the order they were met.
        return articles
    }

    /**
     * Gives the same marking and layout mapping as extractArticles, but for a single module,
     * returning that module's non-null articles in order. extractModuleRows calls it once per
     * module, hidden ones included, so every module's articles get is_favorite and
     * list_layout_type set even when no row is built for them.
     */
    fun extractArticlesFromModule(landingPageModule: LandingPageModule): List<Article> {

        // Stays empty when the module fails the check below, so callers get an empty list rather
        // than null for a module without articles.
        val articles = arrayListOf<Article>()
        // Read once per call, as in extractArticles.
        val savedIdsList = MyApplication.instance.savedArticleIds

            // The right-hand test alone decides: it is true only when articles and its data are
            // non-null and data has at least one element, and in that case articles != null
            // already makes the left-hand test true. Otherwise nothing is added and an empty list
            // is returned.
            if ((landingPageModule.mobile_hidden != 0 || landingPageModule.articles != null) && landingPageModule.articles?.data?.isNotEmpty() == true) {

                // As in extractArticles, index counts null entries, so the first-position rule for
                // "article-a" applies to raw position 0 of this module's list.
                landingPageModule.articles!!.data!!.forEachIndexed { index, article ->
                    if (article == null) return@forEachIndexed

                    // Oznaci sacuvane artikle
                    if (savedIdsList.indexOf(article.id) >= 0) article.is_favorite = true

                    // Duplicate of the mapping in extractArticles; a new layout string must be
                    // added to both, or the two methods will give the same article different
                    // layout types.
                    fun layoutValue(layoutType: String): ArticleListLayoutType {
                        // Example: entries with pivots "article-a", "article-a" and "article-x"
                        // become LIST_TYPE_A, LIST_TYPE_C and LIST_TYPE_E.
                        return when (layoutType) {
                            "article-a" -> if (index == 0) LIST_TYPE_A else LIST_TYPE_C
                            "article-g" -> LIST_TYPE_G
                            "article-b" -> LIST_TYPE_B
                            "article-c" -> LIST_TYPE_C
                            "article-d" -> LIST_TYPE_D
                            "article-e" -> LIST_TYPE_E
                            "article-f" -> LIST_TYPE_F
                            "article-h" -> LIST_TYPE_H
                            "article-i" -> LIST_TYPE_I
                            else -> LIST_TYPE_E
                        }
                    }

                    // No pivot means the layout type is left as it was.
                    article.pivot?.let { pivot ->
                        article.list_layout_type = layoutValue(pivot.layout)
                    }

                    // The sublists taken by extractModuleRows index into this list, so its order
                    // is the order slots are filled in.
                    articles.add(article)

                }
            }

        // Empty when the module had no usable articles; each layout case in extractModuleRows
        // checks its size before slicing.
        return articles
    }

    /**
     * Builds the flat row list for the landing page recycler. For each module in server order it
     * skips hidden ones, then may add an ad row, a title row with spacing, and the layout-specific
     * content rows. Each content case has its own minimum article count and adds nothing below it,
     * yet the ad and title rows for that module have already been added, so a titled module with
     * too few articles shows only its title. An unknown layout name behaves the same way: no
     * content rows, but the ad and title still appear.
     */
    fun extractModuleRows(data: LandingPage): List<LandingPageModuleRow> {

        // Declared var but only appended to; rows are added strictly in display order, so the
        // order of the add calls below is the order on screen.
        var moduleRowsList = arrayListOf<LandingPageModuleRow>()
        // Ad slot counter: starts at 1, rises by one after each ad, and the < 5 check caps ads at
        // four per page with ids 1 to 4. Example: visible modules at indices 0, 2, 4, 6 and 8 give
        // ads 1, 2, 3 and 4 to the first four, and module 8 gets none.
        var adTagCounter = 1

        // moduleIndex is the position in the full module list, including modules skipped by
        // mobile_hidden. The even-index ad rule and the first-module spacing therefore follow the
        // server order, not the visible order. For example, if module 0 is hidden, module 1 gets
        // no ad and no top spacing.
        data.modules!!.data!!.forEachIndexed { moduleIndex, module ->

            val articles = extractArticlesFromModule(module)
            // Ne ispisuj modul ukoliwo je mobile_hidden

            if (module.mobile_hidden != 1) {


                // Dodavanje oglasa svakom drugom redu
                if ((moduleIndex % 2) == 0 && adTagCounter < 5) {

                    // Placeholder carrying only ad data for the ad row; no title or content is set
                    // on it.
                    val article = Article()
                    // id holds the ad slot number, not an article id: 1 for the first ad on the
                    // page, 2 for the second, and so on up to 4.
                    article.id = adTagCounter
                    // Every ad on the page gets the same targeting options from the landing page;
                    // they are fetched again for each ad row, not cached.
                    article.targeting_options = data.getTargetingOptions()

                    // The ad row is added before the module's title, so the ad sits above the
                    // module that earned it.
                    moduleRowsList.add(
                            LandingPageModuleRow(
                                    R.layout.recycler_module_row_ad_layout,
                                    listOf(
                                            article
                                    )
                            )
                    )
                    // Incremented only when an ad was added, so hidden modules and odd indices do
                    // not use up slot ids.
                    adTagCounter += 1
                }

                // Dodavanje naziva ako name_hidden = 0
                if (module.name_hidden == 0) {

                    // Title pseudo-article: the title row binds one article holding the module's
                    // name, color, title_linkable flag and link fields, copied here from the
                    // module.
                    val article = Article()
                    article.title = module.name
                    article.color = module.color
                    article.title_linkable = module.title_linkable
                    article.link_data_source = module.link_data_source
                    article.link_params = module.link_params
                    article.link_slugs = module.link_slugs

                    // Dodavanje naslova modula
                    if (module.layout == "moduleU" || module.layout == "moduleV") {
                        // For moduleU and moduleV the title is preceded by a spacing row, and both
                        // use the #efefef background to match the grey content rows those layouts
                        // add. This spacing is added at every index, not only for the first
                        // module.
                        moduleRowsList.add(
                                LandingPageModuleRow(
                                        R.layout.recycler_module_row_spacing_layout,
                                        emptyList(),
                                        backgroundColor = "#efefef"
                                )
                        )
                        // Title row for the grey layouts, added right after its spacing row.
                        moduleRowsList.add(
                                LandingPageModuleRow(
                                        R.layout.recycler_module_row_title_layout,
                                        listOf(
                                                article
                                        ),
                                        backgroundColor = "#efefef"
                                )
                        )
                    } else {
                        // For every other layout a spacing row goes above the title only for the
                        // module at index 0. Example: a titled moduleA at index 0 yields ad,
                        // spacing, title; the same module at index 2 yields ad, title.
                        if (moduleIndex == 0) {
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_spacing_layout,
                                            emptyList()
                                    )
                            )
                        }
                        // Title row without a backgroundColor argument, unlike the grey variant
                        // above.
                        moduleRowsList.add(
                                LandingPageModuleRow(
                                        R.layout.recycler_module_row_title_layout,
                                        listOf(
                                                article
                                        )
                                )
                        )
                    }
                } // End -- Dodavanje naziva ako name_hidden = 0


                // Razmak iznad prvog modula bez naziva
                if (moduleIndex == 0) {
                    // Covers index 0 with name_hidden == 1, where the title block above added
                    // nothing. Together the two blocks give the first module exactly one spacing
                    // row when name_hidden is 0 or 1; any other name_hidden value at index 0 gets
                    // neither title nor spacing.
                    when (module.layout) {
                        "moduleU", "moduleV" -> {
                            // Grey spacing for moduleU and moduleV, matching their grey content
                            // rows.
                            if (module.name_hidden == 1) moduleRowsList.add(LandingPageModuleRow(
                                    R.layout.recycler_module_row_spacing_layout,
                                    emptyList(),
                                    backgroundColor = "#efefef"
                            ))
                        }
                        else -> {
                            // Uncoloured spacing for all other layouts at index 0 when the title
                            // is hidden.
                            if (module.name_hidden == 1) moduleRowsList.add(LandingPageModuleRow(
                                    R.layout.recycler_module_row_spacing_layout,
                                    emptyList()
                            ))
                        }
                    }
                }


                // Grid clanci za pojedini modul
                when (module.layout) {

                    "moduleA" -> {

                        // Slot 1 -> [1,2,3,4]
                        // Slot 2 -> [5, ...]

                        if (articles.size >= 4) {

                            // Sort -> Slot 1 -> 4 X r_16_9
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_pager_layout,
                                            articles.subList(0, 4)
                                    )
                            )

                            // Sort -> Slot 2 -> ostatak X list_e
                            for (i in 4 until articles.size) {
                                // moduleA needs at least 4 articles. Every article after the first
                                // four becomes its own type E row, with no upper limit. Example: 7
                                // articles give a pager of indices 0 to 3, then rows for 4, 5 and
                                // 6.
                                moduleRowsList.add(
                                        LandingPageModuleRow(
                                                R.layout.article_list_item_type_e_layout,
                                                listOf(
                                                        articles[i]
                                                )
                                        )
                                )
                            }

                            // Closes moduleA with a trending row that holds no articles but
                            // receives the whole landing page through landingPage, so its content
                            // comes from data rather than this module's list. Only moduleA and
                            // moduleB add this row.
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.trending_articles_fragment_layout,
                                            emptyList(),
                                            backgroundColor = "#efefef",
                                            landingPage = data
                                    )
                            )
                        }
                    }

                    "moduleB" -> {

                        // Slot 1 -> [1]
                        // Slot 2 -> [2, ...]

                        if (articles.size >= 1) {

                            // Sort -> Slot 1 -> 1 X list_a
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_a_layout,
                                            articles.subList(0, 1)
                                    )
                            )

                            // Sort -> Slot 2 -> ostatak X list_e
                            for (i in 1 until articles.size) {
                                // moduleB needs one article: index 0 goes in a type A row and
                                // every remaining one gets its own type E row. Example: a single
                                // article gives the A row followed straight by the trending row.
                                moduleRowsList.add(
                                        LandingPageModuleRow(
                                                R.layout.article_list_item_type_e_layout,
                                                listOf(
                                                        articles[i]
                                                )
                                        )
                                )
                            }

                            // Same trending row as moduleA, added even when the module has only
                            // one article.
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.trending_articles_fragment_layout,
                                            emptyList(),
                                            backgroundColor = "#efefef",
                                            landingPage = data
                                    )
                            )
                        }

                    }

                    "moduleC" -> {
                        // Slot 1 -> [1,2,3,4]
                        // Slot 2 -> [5,6,7,8,9]
                        // Slot 3 -> [10,11]

                        if (articles.size >= 11) {

                            // Sort -> Slot 1 -> 4 X r_16_9
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_pager_layout,
                                            articles.subList(0, 4)
                                    )
                            )

                            // Sort -> Slot 2 -> 5 X list_e
                            for (i in 4 until 4 + 5) {
                                // moduleC uses exactly 11 articles: a pager of indices 0 to 3,
                                // this loop's five type E rows for 4 to 8, then a grid of 9 and
                                // 10. Anything past index 10 is dropped, and with 10 or fewer the
                                // module shows nothing. subList(i, i + 1) is a one-element view of
                                // the module's list, which is not changed afterwards.
                                moduleRowsList.add(
                                        LandingPageModuleRow(
                                                R.layout.article_list_item_type_e_layout,
                                                articles.subList(i, i + 1)
                                        )
                                )
                            }

                            // Sort -> Slot 3 -> 2 X grid
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_grid_layout,
                                            articles.subList(9, 11)
                                    )
                            )
                        }
                    }

                    "moduleD" -> {

                        // Slot 1 -> [1,2,3,4]
                        // Slot 2 -> [5,6,7,8,9]

                        if (articles.size >= 9) {

                            // Sort -> Slot 1 -> 4 x r_16_9
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_pager_layout,
                                            articles.subList(0, 4)
                                    )
                            )

                            // Sort -> Slot 2 -> Ispisaj ostatak lista e
                            for (i in 4..8) {

                                // The range 4..8 is inclusive, so this adds five rows, indices 4
                                // to 8, matching the >= 9 guard; articles past index 8 are not
                                // shown.
                                moduleRowsList.add(
                                        LandingPageModuleRow(
                                                R.layout.article_list_item_type_e_layout,
                                                articles.subList(i, i + 1)
                                        )
                                )
                            }

                        }
                    }

                    "moduleE" -> {

                        // moduleE shows exactly its first three articles as three separate type E
                        // rows; a fourth or later article is ignored, and with two or fewer
                        // nothing is added.
                        if (articles.size >= 3) {


                            // Sort -> Slot 1 -> Ispisaj list e
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(0, 1)
                                    )
                            )

                            // Sort -> Slot 2 -> Ispisaj list e
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(1, 2)

                                    )
                            )

                            // Sort -> Slot 3 -> Ispisaj list e
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(2, 3)

                                    )
                            )
                        }
                    }

                    "moduleF" -> {

                        // moduleF places two grid rows of two, indices 0 and 1, then 2 and 3. Like
                        // the fixed layouts after it (moduleG through moduleO, moduleQ, moduleS
                        // and moduleT), it uses one guard equal to the exact number of articles it
                        // places: three articles show nothing at all rather than one grid, and
                        // articles beyond the count are never shown. Example: moduleG needs 8 for
                        // four grids, moduleH and moduleM need 7, moduleN and moduleT need 10.
                        if (articles.size >= 4) {

                            // Sort -> Slot 1 -> Ispisaj grid
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_grid_layout,
                                            articles.subList(0, 2)
                                    )
                            )

                            // Sort -> Slot 2 -> Ispisaj grid
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_grid_layout,
                                            articles.subList(2, 4)
                                    )
                            )
                        }
                    }

                    "moduleG" -> {

                        // Slot 1 -> [1,2] S
                        // Slot 2 -> [3,4] S
                        // Slot 3 -> [5,6] S
                        // Slot 4 -> [7,8] S

                        if (articles.size >= 8) {

                            // Slot 1 Grid
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_grid_layout,
                                            articles.subList(0, 2)
                                    )
                            )

                            // Slot 2 Grid
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_grid_layout,
                                            articles.subList(2, 4)
                                    )
                            )

                            // Slot 3 Grid
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_grid_layout,
                                            articles.subList(4, 6)
                                    )
                            )

                            // Slot 4 Grid
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_grid_layout,
                                            articles.subList(6, 8)
                                    )
                            )
                        }

                    }

                    "moduleH" -> {

                        // Slot 1 -> [1]
                        // Slot 2 -> [2]
                        // Slot 3 -> [3]
                        // Slot 4 -> [4]
                        // Slot 5 -> [5]
                        // Slot 6 -> [6, 7]

                        if (articles.size >= 7) {

                            // Slot 1 -> Ispisaj list b
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_b_layout,
                                            articles.subList(0, 1)
                                    )
                            )

                            // Slot 2 -> Ispisaj list d
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_d_layout,
                                            articles.subList(1, 2)
                                    )
                            )

                            // Slot 3 -> Ispisaj list d
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_d_layout,
                                            articles.subList(2, 3)
                                    )
                            )

                            // Slot 4 -> Ispisaj list d
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_d_layout,
                                            articles.subList(3, 4)
                                    )
                            )

                            // Slot 5 -> Ispisaj list d
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_d_layout,
                                            articles.subList(4, 5)
                                    )
                            )

                            // Slot 6 -> Ispisaj grid
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_grid_layout,
                                            articles.subList(5, 7)
                                    )
                            )

                        }
                    }

                    "moduleI" -> {

                        // Slot 1 -> [1, 2]
                        // Slot 2 -> [3]
                        // Slot 3 -> [4]
                        // Slot 4 -> [5]

                        if (articles.size >= 5) {

                            // Slot 1 -> Grid -- 2 x G
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_grid_layout,
                                            articles.subList(0, 2)
                                    )
                            )

                            // Slot 2 -> List -- 1 x E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(2, 3)
                                    )
                            )

                            // Slot 3 -> List -- 1 x E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(3, 4)
                                    )
                            )

                            // Slot 4 -> List -- 1 x E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(4, 5)
                                    )
                            )

                        }
                    }

                    "moduleJ" -> {

                        // Slot 1 -> [1, 2]
                        // Slot 2 -> [3]
                        // Slot 3 -> [4]
                        // Slot 4 -> [5]
                        // Slot 5 -> [6]

                        if (articles.size >= 6) {

                            // Slot 1 -> Grid -- 2 x G
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_grid_layout,
                                            articles.subList(0, 2)
                                    )
                            )

                            // Slot 2 -> List -- 1 x E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(2, 3)
                                    )
                            )

                            // Slot 3 -> List -- 1 x E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(3, 4)
                                    )
                            )

                            // Slot 4 -> List -- 1 x E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(4, 5)
                                    )
                            )

                            // Slot 5 -> List -- 1 x E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(5, 6)
                                    )
                            )

                        }
                    }

                    "moduleK" -> {

                        // Slot 1 -> [1]
                        // Slot 2 -> [2]
                        // Slot 3 -> [3]
                        // Slot 4 -> [4]

                        if (articles.size >= 4) {

                            // Slot 1 -> List -- 1 x E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(0, 1)
                                    )
                            )

                            // Slot 2 -> List -- 1 x E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(1, 2)
                                    )
                            )

                            // Slot 3 -> List -- 1 x E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(2, 3)
                                    )
                            )

                            // Slot 4 -> List -- 1 x E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(3, 4)
                                    )
                            )

                        }
                    }

                    "moduleL" -> {

                        // Slot 1 -> [1]
                        // Slot 2 -> [2]
                        // Slot 3 -> [3]
                        // Slot 4 -> [4]

                        if (articles.size >= 4) {

                            // Slot 1 -> List -- 1 x G
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_g_layout,
                                            articles.subList(0, 1)
                                    )
                            )

                            // Slot 2 -> List -- 1 x G
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_g_layout,
                                            articles.subList(1, 2)
                                    )
                            )

                            // Slot 3 -> List -- 1 x G
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_g_layout,
                                            articles.subList(2, 3)
                                    )
                            )

                            // Slot 4 -> List -- 1 x G
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_g_layout,
                                            articles.subList(3, 4)
                                    )
                            )

                        }
                    }

                    "moduleM" -> {

                        // Slot 1 -> [1]
                        // Slot 2 -> [2, 3]
                        // Slot 3 -> [4]
                        // Slot 4 -> [5]
                        // Slot 5 -> [6]
                        // Slot 6 -> [7]

                        if (articles.size >= 7) {

                            // Slot 1 -> Entity A
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_a_layout,
                                            articles.subList(0, 1)
                                    )
                            )

                            // Slot 2 -> Grid
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_grid_layout,
                                            articles.subList(1, 3)
                                    )
                            )

                            // Slot 3 -> Entity E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(3, 4)
                                    )
                            )

                            // Slot 4 -> Entity E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(4, 5)
                                    )
                            )

                            // Slot 5 -> Entity E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(5, 6)
                                    )
                            )

                            // Slot 6 -> Entity E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(6, 7)
                                    )
                            )

                        }
                    }

                    "moduleN" -> {

                        // Slot 1 -> [1, 2]
                        // Slot 2 -> [3, 4]
                        // Slot 3 -> [5]
                        // Slot 4 -> [6]
                        // Slot 5 -> [7]
                        // Slot 6 -> [8]
                        // Slot 7 -> [9]
                        // Slot 8 -> [10]

                        if (articles.size >= 10) {

                            // Slot 1 -> Ispisaj 1 setinel grid G
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_grid_layout,
                                            articles.subList(0, 2)
                                    )
                            )

                            // Slot 2 -> Ispisaj 1 setinel grid G
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_grid_layout,
                                            articles.subList(2, 4)
                                    )
                            )

                            // Slot 3 -> Ispisaj 1 setinel list E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(4, 5)
                                    )
                            )

                            // Slot 4 -> Ispisaj 1 setinel list E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(5, 6)
                                    )
                            )

                            // Slot 5 -> Ispisaj 1 setinel list E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(6, 7)
                                    )
                            )

                            // Slot 6 -> Ispisaj 1 setinel list E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(7, 8)
                                    )
                            )

                            // Slot 7 -> Ispisaj 1 setinel list E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(8, 9)
                                    )
                            )

                            // Slot 8 -> Ispisaj 1 setinel list E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(9, 10)
                                    )
                            )

                        }
                    }

                    "moduleO" -> {

                        // Slot 1 -> [1, 2]
                        // Slot 2 -> [3]
                        // Slot 3 -> [4]
                        // Slot 4 -> [5]
                        // Slot 5 -> [6]
                        // Slot 6 -> [7]

                        if (articles.size >= 7) {

                            // Slot 1 -> Ispisaj 2 setinela - grid G
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_grid_layout,
                                            articles.subList(0, 2)
                                    )
                            )

                            // Slot 2 -> Ispisaj 1 setinel list D
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_d_layout,
                                            articles.subList(2, 3)
                                    )
                            )

                            // Slot 3 -> Ispisaj 1 setinel list D
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_d_layout,
                                            articles.subList(3, 4)
                                    )
                            )

                            // Slot 4 -> Ispisaj 1 setinel list D
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_d_layout,
                                            articles.subList(4, 5)
                                    )
                            )

                            // Slot 5 -> Ispisaj 1 setinel list D
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_d_layout,
                                            articles.subList(5, 6)
                                    )
                            )

                            // Slot 6 -> Ispisaj 1 setinel list D
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_d_layout,
                                            articles.subList(6, 7)
                                    )
                            )

                        }
                    }

                    "moduleP" -> {

                        // Slot 1 -> [1, 2, 3, 4]
                        // Slot 2 -> [5, 6]
                        // Slot 3 -> [7, 8]

                        if (articles.size >= 4) {

                            // Slot 1 -> 4 X r_16_9
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_pager_layout,
                                            articles.subList(0, 4)
                                    )
                            )
                        }

                        // Unlike the fixed layouts, moduleP grows in steps, each further row
                        // having its own guard: 4 or 5 articles give only the pager, 6 or 7 add
                        // the first grid, and 8 or more add the second. An odd count leaves its
                        // last article out; for example 7 gives a pager of 0 to 3 and a grid of 4
                        // and 5, and index 6 is unused. Fewer than 4 adds nothing.
                        if (articles.size >= 6) {

                            // Slot 2 -> Grid 1 x p
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_grid_layout,
                                            articles.subList(4, 6)
                                    )
                            )
                        }

                        // The guards are separate ifs, not else-ifs, so a module with 8 or more
                        // articles passes all three and gets all three rows.
                        if (articles.size >= 8) {

                            // Slot 3 -> Grid 1 x p
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_grid_layout,
                                            articles.subList(6, 8)
                                    )
                            )
                        }
                    }

                    "moduleQ" -> {

                        // Slot 1 -> [1]
                        // Slot 2 -> [2,3,4]

                        if (articles.size >= 4) {

                            // Slot 1 -> 1 X r_16_9
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_b_layout,
                                            articles.subList(0, 1)
                                    )
                            )

                            // Slot 2 -> 3 X list e
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(1, 2)
                                    )
                            )
                            // Slot 2 -> 3 X list e
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(2, 3)
                                    )
                            )
                            // Slot 2 -> 3 X list e
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(3, 4)
                                    )
                            )
                        }
                    }

                    "moduleS" -> {

                        // Slot 1 -> [1]
                        // Slot 2 -> [2,3,4,5]

                        if (articles.size >= 5) {

                            // Slot 1 -> 1 X r_16_9
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_b_layout,
                                            articles.subList(0, 1)
                                    )
                            )

                            // Slot 2 -> 4 X list d
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_d_layout,
                                            articles.subList(1, 2)
                                    )
                            )
                            // Slot 2 -> 4 X list d
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_d_layout,
                                            articles.subList(2, 3)
                                    )
                            )
                            // Slot 2 -> 4 X list d
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_d_layout,
                                            articles.subList(3, 4)
                                    )
                            )
                            // Slot 2 -> 4 X list d
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_d_layout,
                                            articles.subList(4, 5)
                                    )
                            )
                        }
                    }

                    "moduleR" -> {

                        // Slot 1 -> [1, 2, 3, 4]
                        // Slot 2 -> [5, ...]

                        if (articles.size >= 9) {

                            // Slot 1 -> 4 X r_16_9
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_pager_layout,
                                            articles.subList(0, 4)
                                    )
                            )

                            // Slot 2 -> ostatak X list e
                            for (i in 4 until articles.size) {
                                // moduleR has the pager-plus-list shape of moduleA, but its guard
                                // is 9, so 4 to 8 articles show nothing, and it ends without the
                                // trending row. Example: 9 articles give the pager of 0 to 3 and
                                // five type E rows for 4 to 8; 12 give eight such rows.
                                moduleRowsList.add(
                                        LandingPageModuleRow(
                                                R.layout.article_list_item_type_e_layout,
                                                listOf(
                                                        articles[i]
                                                )
                                        )
                                )
                            }
                        }
                    }

                    "moduleT" -> {

                        // Slot 1 -> [1, 2]
                        // Slot 2 -> [3, 4]
                        // Slot 3 -> [5]
                        // Slot 4 -> [6]
                        // Slot 5 -> [7]
                        // Slot 6 -> [8]
                        // Slot 7 -> [9]
                        // Slot 8 -> [10]

                        if (articles.size >= 10) {

                            // Slot 1 -> Ispisaj 2 setinela - grid G
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_grid_layout,
                                            articles.subList(0, 2)
                                    )
                            )

                            // Slot 2 -> Ispisaj grid
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_grid_layout,
                                            articles.subList(2, 4)
                                    )
                            )

                            // Slot 3 -> Ispisaj 1 setinel list E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(4, 5)
                                    )
                            )

                            // Slot 4 -> Ispisaj 1 setinel list E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(5, 6)
                                    )
                            )

                            // Slot 5 -> Ispisaj 1 setinel list E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(6, 7)
                                    )
                            )

                            // Slot 6 -> Ispisaj 1 setinel list E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(7, 8)
                                    )
                            )

                            // Slot 7 -> Ispisaj 1 setinel list E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(8, 9)
                                    )
                            )

                            // Slot 8 -> Ispisaj 1 setinel list E
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_e_layout,
                                            articles.subList(9, 10)
                                    )
                            )

                        }
                    }

                    "moduleU" -> {

                        // Slot 1 -> [3, 4, 5, ...]
                        // Slot 2 -> [1]
                        // Slot 3 -> [2]

                        if (articles.size >= 8) {

                            // Slot 1 -> pager list h
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_pager_layout,
                                            articles.subList(2, articles.size),
                                            cardLayout = R.layout.article_list_item_type_h_layout,
                                            backgroundColor = "#efefef"
                                    )
                            )

                            // Slot 2 -> Ispisaj 1 setinel list i
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_i_layout,
                                            articles.subList(0, 1),
                                            R.layout.article_list_item_type_i_layout,
                                            backgroundColor = "#efefef"

                                    )
                            )

                            // Slot 3 -> Ispisaj 1 setinel list i
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_i_layout,
                                            articles.subList(1, 2),
                                            backgroundColor = "#efefef"

                                    )
                            )

                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_spacing_layout,
                                            emptyList(),
                                            backgroundColor = "#efefef"
                                    )
                            )

                            // Spacing row without a backgroundColor argument, ending the grey run
                            // of rows before the next module begins.
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_spacing_layout,
                                            emptyList()
                                    )
                            )
                        }

                    }

                    "moduleV" -> {

                        // Slot 1 -> [1, 2, 3, 4, 5, 6]
                        // Slot 2 -> [7]
                        // Slot 3 -> [8, 9, 10, ...

                        if (articles.size >= 8) {

                            // U slotu 1 -> 6 X r_16_9
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_pager_layout,
                                            articles.subList(0, 6),
                                            cardLayout = R.layout.article_list_item_type_h_layout,
                                            backgroundColor = "#efefef"
                                    )
                            )

                            // moduleV, with at least 8 articles: the pager takes exactly indices 0
                            // to 5 as type H cards, this row shows index 6 alone, and the next row
                            // binds everything from index 7 to the end as a single row. The guard
                            // of 8 ensures that last row gets at least one article. Example: 10
                            // articles give a pager of 0 to 5, a row with 6, then one row holding
                            // 7, 8 and 9.
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_i_layout,
                                            articles.subList(6, 7),
                                            backgroundColor = "#efefef"

                                    )
                            )

                            // Slot 3 -> Ispisaj list i
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.article_list_item_type_i_layout,
                                            articles.subList(7, articles.size),
                                            R.layout.article_list_item_type_i_layout,
                                            backgroundColor = "#efefef"
                                    )
                            )

                            // Same closing pair as moduleU: grey spacing, then a spacing row
                            // without background.
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_spacing_layout,
                                            emptyList(),
                                            backgroundColor = "#efefef"
                                    )
                            )

                            // Ends the grey run before the next module's rows.
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_row_spacing_layout,
                                            emptyList()
                                    )
                            )
                        }

                    }

                    "moduleX6" -> {
                        // moduleX6 ignores the module's articles and shows up to three custom
                        // content rows, one for each of customContent, customContent2 and
                        // customContent3 that is not blank, in that order. isNotBlank treats
                        // whitespace-only text as blank, so such a field adds no row. Example:
                        // only customContent2 filled gives a single row.
                        if (module.customContent.isNotBlank()) {
                            // The Article is only a carrier for the custom content; no other field
                            // is set on it.
                            val article = Article().apply { customContent = module.customContent }
                            // Each custom content row binds exactly one article.
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_x6,
                                            listOf(article)
                                    )
                            )
                        }
                        // Checked independently of the first field, so a blank customContent does
                        // not stop customContent2 from showing.
                        if (module.customContent2.isNotBlank()) {
                            val article = Article().apply { customContent = module.customContent2 }
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_x6,
                                            listOf(article)
                                    )
                            )
                        }
                        // Third field, same rule; each non-blank field adds its own row.
                        if (module.customContent3.isNotBlank()) {
                            val article = Article().apply { customContent = module.customContent3 }
                            moduleRowsList.add(
                                    LandingPageModuleRow(
                                            R.layout.recycler_module_x6,
                                            listOf(article)
                                    )
                            )
                        }
                    }
                }
            }

        }

        // Never null; it is empty when modules.data is empty or every module is hidden. Hidden
        // modules add no rows at all, while visible ones whose case found too few articles, or
        // whose layout is not listed, still contribute any ad, title and spacing rows added above.
        return moduleRowsList
    }
}
