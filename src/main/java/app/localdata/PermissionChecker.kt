/*
 * Reports whether the app currently holds the audio-recording, camera or external-storage write
 * permission. Each check compares ContextCompat.checkSelfPermission with PERMISSION_GRANTED, so
 * any other result gives false. Nothing here asks the user for a permission.
 */
package app.localdata

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * 권한 확인을 위한 유틸리티 모음
 */
object PermissionChecker {

    /**
     * RECORD_AUDIO 권한 여부 조회
     */
    fun hasRecordAudioPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
    }

    /**
     * CAMERA 권한 여부 조회
     */
    fun hasCameraPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
    }

    /**
     * 쓰기 권한 여부 조회
     */
    fun hasStoragePermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED
    }
}
