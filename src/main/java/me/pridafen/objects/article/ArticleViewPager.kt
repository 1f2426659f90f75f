/*
 * A ViewPager whose paging by touch can be switched off. While disabled, both touch handlers
 * return false, so the pager neither intercepts nor consumes gestures. enableScroll restores
 * normal handling.
 */
package me.pridafen.objects.article

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.viewpager.widget.ViewPager

class ArticleViewPager : ViewPager {

    private var mCurrentView: View? = null

    private var disable: Boolean = false

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning false here lets the touch stream go on to child views instead of the pager.
        if(disable){
            return false
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if(disable){
            return false
        }

        return super.onTouchEvent(ev)
    }


    fun disableScroll() {
        disable = true
    }

    fun enableScroll() {
        disable = false
    }
}
