@file:JvmName("JuniverSchoolPlugin")

package com.galredor.edu4k.plugin

import android.content.ContentValues
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import app.ui.AppGlobals

/**
 * Unity calls this statically (class JuniverSchoolPlugin, hence the file's JVM name) with a PNG to share. The
 * image goes into the media store, Android's share sheet opens with it, and Unity's callback gets the number
 * of images handed over (0 when there was nothing to share or it could not be stored).
 */
fun shareImage(byteArray: ByteArray?, dummy: String?, callback: ShareImageCallback) {
    val context = AppGlobals.appContext
    if (byteArray == null || byteArray.isEmpty()) {
        callback.onShareComplete(0)
        return
    }
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, "share_${System.currentTimeMillis()}.png")
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
    }
    val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    val stored = uri != null && try {
        context.contentResolver.openOutputStream(uri)?.use { it.write(byteArray) } != null
    } catch (e: java.io.IOException) {
        false
    }
    if (!stored) {
        callback.onShareComplete(0)
        return
    }
    val send = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    callback.onShareComplete(1)
}
