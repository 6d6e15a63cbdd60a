package com.mitanix.dx.utils

import android.content.Context
import com.mitanix.dx.base.App
import java.io.File
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Calendar
import java.util.Locale

object CommonUtil {

    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * The src values of the <img> tags in [html], in order.
     */
    fun getImgStr(html: String): List<String> =
        Regex("""<img[^>]*?\ssrc\s*=\s*['"]?([^'"\s>]+)""", RegexOption.IGNORE_CASE)
            .findAll(html).map { it.groupValues[1] }.toList()

    /**
     * [html] with its tags removed.
     */
    fun filterHtml(html: String): String = html.replace(Regex("<[^>]*>"), "")

    /**
     * Start and end, as epoch seconds, of the after-sale/order time filter at [index]: 0 all,
     * 1 the last month, 2 one to three months ago, 3 three to six, 4 six to twelve, 5 over a year.
     * An open end is "".
     */
    fun getPeriod(index: Int): List<String> {
        fun monthsAgo(months: Int) =
            (Calendar.getInstance().apply { add(Calendar.MONTH, -months) }.timeInMillis / 1000).toString()
        return when (index) {
            1 -> listOf(monthsAgo(1), monthsAgo(0))
            2 -> listOf(monthsAgo(3), monthsAgo(1))
            3 -> listOf(monthsAgo(6), monthsAgo(3))
            4 -> listOf(monthsAgo(12), monthsAgo(6))
            5 -> listOf("", monthsAgo(12))
            else -> listOf("", "")
        }
    }

    /**
     * The device's first non-loopback IPv4 address, or "" when there is none.
     */
    fun getHostIP(): String = try {
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress ?: ""
    } catch (e: Exception) {
        ""
    }

    /**
     * [seconds] as "hh:mm:ss"; hours are not capped at 24.
     */
    fun getCountTimeByLong(seconds: Long): String =
        String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)

    /**
     * The directory Luban writes compressed images to.
     */
    fun getPath(): String {
        val dir = File(App.context.cacheDir, "luban")
        dir.mkdirs()
        return dir.path
    }

    fun deleteLuBanFile() {
        File(getPath()).listFiles()?.forEach { it.delete() }
    }
}
