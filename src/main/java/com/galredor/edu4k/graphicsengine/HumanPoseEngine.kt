/*
 * Wraps a native human-pose estimator. Construction memory-maps two model files from the app
 * assets, hands both buffers to the native side to create an engine, and keeps the returned
 * handle. estimate forwards each request, with a fresh response, to that handle. release deletes
 * the native engine and zeroes the handle, after which estimate returns only defaults. Call
 * release when done; finalize also calls it, and the zero check there stops a second delete.
 */
package com.galredor.edu4k.graphicsengine

import android.content.Context
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

class HumanPoseEngine(context: Context, applyInterpolation: Boolean) {
    /**
     * Native engine handle, where 0 means released; estimate also treats -1 as no engine.
     */
    private var nativeObject: Long
    /**
     * Kept as fields so the mapped model memory stays reachable for as long as this object lives.
     */
    private lateinit var modelBuffer1: ByteBuffer
    private lateinit var modelBuffer2: ByteBuffer

    companion object {
        private val model1FileName = "LSNetHBC_08.tflite.enc"
        private val model2FileName = "LSHBigNet_0.2_1.tflite.enc"

        // Load native libraries
        init {
            System.loadLibrary("humanpose")
            System.loadLibrary("humanposeapi")
        }
    }

    private external fun nativeGetVersion(): String
    private external fun nativeCreate(modelBuffer1: ByteBuffer, modelBuffer2: ByteBuffer, coordinateSystem: Int, applyInterpolation: Boolean): Long
    private external fun nativeDelete(self: Long): Int
    private external fun nativeEstimate(self: Long, request: EstimationRequest, response: EstimationResponse): Int

    init {
        val modelFileDescriptor1 = context.assets.openFd(model1FileName)
        modelBuffer1 = FileInputStream(modelFileDescriptor1.fileDescriptor).channel.map(
            FileChannel.MapMode.READ_ONLY,  modelFileDescriptor1.startOffset, modelFileDescriptor1.declaredLength)
        // A mapping stays valid once its file is closed.
        modelFileDescriptor1.close()

        val modelFileDescriptor2 = context.assets.openFd(model2FileName)
        modelBuffer2 = FileInputStream(modelFileDescriptor2.fileDescriptor).channel.map(
            FileChannel.MapMode.READ_ONLY,  modelFileDescriptor2.startOffset, modelFileDescriptor2.declaredLength)
        modelFileDescriptor2.close()

        nativeObject = nativeCreate(modelBuffer1, modelBuffer2, 0, applyInterpolation)
    }

    fun getVersion(): String {
        return nativeGetVersion()
    }

    fun estimate(request: EstimationRequest): EstimationResponse {
        // A new response is returned on every call. If the native call is skipped (no engine was
        // created, or it has been released), the defaults stay in place.
        val response = EstimationResponse()
        if (nativeObject != -1L && nativeObject != 0L) {
            nativeEstimate(nativeObject, request, response)
        }
        return response
    }

    protected fun finalize() {
        release()
    }

    fun release() {
        if (nativeObject != 0L) {
            nativeDelete(nativeObject)
        }
        // Zeroed even when already 0, so a repeated release or a later finalize never calls
        // nativeDelete twice on the same handle.
        nativeObject = 0
    }
}
