/*
 * Both methods walk the same directory list: the size is summed recursively and formatted in
 * binary units, and clearing deletes each directory's contents but keeps the directories.
 */
package com.mitanix.dx.utils

import android.content.Context
import java.io.File
import java.util.Locale

/**
 * Size and clearing of the app's cache directories (internal and external).
 */
object CacheDataUtil {

    private fun dirs(context: Context) = listOfNotNull(context.cacheDir, context.externalCacheDir)

    /**
     * A directory whose listing fails counts as 0 bytes.
     */
    private fun sizeOf(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0L else file.length()

    fun getTotalCacheSize(context: Context): String {
        val size = dirs(context).sumOf { sizeOf(it) }.toDouble()
        val kb = size / 1024
        return when {
            // Under 1024 bytes reads "0K"; for example 1,572,864 bytes is 1536 KB, shown as
            // "1.50MB".
            kb < 1 -> "0K"
            kb < 1024 -> String.format(Locale.US, "%.2fKB", kb)
            kb < 1024 * 1024 -> String.format(Locale.US, "%.2fMB", kb / 1024)
            else -> String.format(Locale.US, "%.2fGB", kb / 1024 / 1024)
        }
    }

    fun clearAllCache(context: Context) {
        dirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }
}
