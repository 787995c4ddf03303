/*
 * Keeps one application Context, set by init, and serves resources, strings, drawables and toasts
 * from it to static callers. init must run before ctx, resources, getString or either toast, since
 * the ctx getter throws on a null context.
 */
package com.navercorp.nid

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.widget.Toast
import androidx.annotation.Keep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Keep
class NidAppContext {

    @Keep
    companion object {
        private var toast: Toast? = null
        private var context: Context? = null

        /**
         * 개발 중 확인용 메세지 팝업입니다.
         */
        @JvmStatic
        fun devToast(resId: Int) {
            // Any build type equal to "release", ignoring case, returns here without a toast.
            if (BuildConfig.BUILD_TYPE.equals("release", ignoreCase = true)) return
            toast(resId)
        }

        @JvmStatic
        fun devToast(message: String) {
            if (BuildConfig.BUILD_TYPE.equals("release", ignoreCase = true)) return
            toast(message)
        }

        @JvmStatic
        fun init(appContext: Context) {
            this.context = appContext
        }

        // Read as the property NidAppContext.ctx; Java callers see getCtx().
        @JvmStatic
        val ctx: Context
            get() = context!!

        @JvmStatic
        fun resources(): Resources {
            return ctx.resources
        }

        @JvmStatic
        fun getDrawable(resourceId: Int, ctx: Context? = null): Drawable {
            // The ctx parameter shadows the stored context; if it is null or gives no drawable,
            // the stored context's Resources are used with a null theme.
            val drawable = ctx?.getDrawable(resourceId)
            return drawable ?: resources().getDrawable(resourceId, null)
        }

        @JvmStatic
        fun getString(resourceId: Int): String {
            return ctx.getString(resourceId)
        }

        @JvmStatic
        fun toast(resId: Int) = toast(getString(resId))

        @JvmStatic
        fun toast(message: String) {
            // Shows the toast on the main dispatcher, so the call may come from a background
            // thread.
            CoroutineScope(Dispatchers.Main).launch {
                // Cancels the previous toast first, so rapid calls replace each other instead of
                // queuing.
                toast?.cancel()
                val t = Toast.makeText(ctx, message, Toast.LENGTH_SHORT)
                t.show()
                toast = t
            }
        }
    }
}
