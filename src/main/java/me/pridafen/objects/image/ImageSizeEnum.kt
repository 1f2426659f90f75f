/*
 * Size suffixes that formatImageUrl inserts before a filename's extension.
 */
package me.pridafen.objects.image

enum class ImageSizeEnum(val value: String) {
    TYPE_A("-i_758x506"),
    TYPE_B("-i_499x331"),
    TYPE_C("-i_499x331"),
    TYPE_D("-i_299x198"),
    TYPE_E("-i_299x198"),
    TYPE_F("-i_146x97")
}
