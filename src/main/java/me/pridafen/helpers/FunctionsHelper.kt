package me.pridafen.helpers

import android.content.res.Resources

class FunctionsHelper {

    /**
     * Truncates: 10 dp at density 2.75 gives 27 px.
     */
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    /**
     * Cuts the text to maxLength characters, ending it with "..." when it was longer.
     */
    fun ellipsis(text: String, maxLength: Int): String =
        if (text.length <= maxLength) text else text.take(maxLength).trimEnd() + "..."
}
