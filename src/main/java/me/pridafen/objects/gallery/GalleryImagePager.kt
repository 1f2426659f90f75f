/*
 * ViewPager subclass that adds only the constructors used from code and from layout inflation.
 */
package me.pridafen.objects.gallery

import android.content.Context
import android.util.AttributeSet

import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that shows a gallery's images.
 */
class GalleryImagePager : ViewPager {

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
