package app.util

import android.content.Context
import logging.InternalLogger

/** The crash/log SDK's logcat tag and its one internal logger. */
object LogTagProvider {

    const val tag = "NeloLog"

    private val logger = InternalLogger(tag)

    fun internalLogger(): InternalLogger = logger

    /** A compact (phone-sized) screen: smallest width under 600 dp. Tablets get the longer texts. */
    fun isCompact(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp < 600
}
