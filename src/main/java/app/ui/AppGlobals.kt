/*
 * Process-wide holder for the application context and a shared list of image notices.
 */
package app.ui

import android.content.Context
import app.model.PopUpNotice

object AppGlobals {
    lateinit var appContext: Context

    val imageNotices = ArrayList<PopUpNotice>()

}
