package me.pridafen.helpers

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Formats the API's dates ("yyyy-MM-dd HH:mm:ss"). A date that does not parse is returned as it is.
 */
class DateUtils {

    /**
     * Locale.US keeps the API's digits fixed whatever the device language is. One SimpleDateFormat
     * is shared by every call on this object, so calls must not run on several threads at once.
     */
    private val apiFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    private fun parse(date: String): Date? = try {
        apiFormat.parse(date)
    } catch (e: Exception) {
        null
    }

    private fun format(date: String, pattern: String): String =
        parse(date)?.let { SimpleDateFormat(pattern, Locale.getDefault()).format(it) } ?: date

    fun toEuDateString(date: String): String = format(date, "dd.MM.yyyy.")

    fun toDateTime(date: String): String = format(date, "dd.MM.yyyy. HH:mm")

    fun toCommentTimeString(date: String): String = format(date, "dd.MM.yyyy. 'u' HH:mm")

    fun getTimeAgoString(date: String, context: Context): String = getTimeAgo(date, context)

    /**
     * How long ago the date was, in the device's language ("pre 5 minuta"); older than a week
     * gives the EU date.
     */
    fun getTimeAgo(date: String, context: Context): String {
        val time = parse(date)?.time ?: return date
        val now = System.currentTimeMillis()
        // More than a week (604,800,000 ms) ago gives the date alone. A future date gives a
        // negative gap and stays relative.
        if (now - time > android.text.format.DateUtils.WEEK_IN_MILLIS) return toEuDateString(date)
        // Counted in minutes at the finest, never seconds.
        return android.text.format.DateUtils.getRelativeTimeSpanString(
            time, now, android.text.format.DateUtils.MINUTE_IN_MILLIS).toString()
    }

    /**
     * The date the given number of days ago, at this time, in the API's format.
     */
    fun getDateFromDaysAgo(days: Int): String {
        val calendar = Calendar.getInstance()
        // A negative days moves the date forward. With days = 2 the result is 172,800,000 ms
        // before now.
        calendar.add(Calendar.DAY_OF_YEAR, -days)
        return apiFormat.format(calendar.time)
    }
}
