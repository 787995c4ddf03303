/*
 * Builds the intent for the system app-details screen, addressed by a package: URI made from this
 * context's package name.
 */
package widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** The intent of the system "app details" settings page of this app, where permissions are granted. */
object PermissionIntent {
    fun create(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
}
