/*
 * Names the article list layout types, each with an integer value running from 0 to 9 and then 99.
 */
package me.pridafen.objects.article

enum class ArticleListLayoutType(val value: Int) {
    LIST_TYPE_A(0),
    LIST_TYPE_B(1),
    LIST_TYPE_C(2),
    LIST_TYPE_D(3),
    LIST_TYPE_E(4),
    LIST_TYPE_F(5),
    LIST_TYPE_G(6),
    LIST_TYPE_H(7),
    LIST_TYPE_I(8),
    LIST_TYPE_J(9),
    LIST_TYPE_Z(99);
}
