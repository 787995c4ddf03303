package ai.pelvenia.see

import ai.pelvenia.see.body.Options
import ai.pelvenia.see.body.Result
import ai.pelvenia.see.face.Options as FaceOptions
import ai.pelvenia.see.face.Result as FaceResult
import ai.pelvenia.see.ocr.Options as OCROptions
import ai.pelvenia.see.ocr.Result as OCRResult
import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap

/**
 * PelveniaSee wrapping class
 *
 * Use PELVENIA See in Android by making an instance of this class
 * and supplying bitmap image + options to calculates the analysis results
 *
 * @property context Context(android app context; AssetManager is necessary)
 * @property settings is initialized with default values
 */
class PelveniaSee @JvmOverloads constructor(context: Context, settings: Settings = Settings(), bundlePath: String = "") {
    /**
     * Init blocks run in declaration order, so the JNI library is loaded before nativeInitialize
     * is called below.
     */
    init {
        System.loadLibrary("pelvenia_see_jni")
    }
    /**
     * Handle to the native instance; every native call below receives it as its first argument.
     */
    private var nativeInstance: Long

    init {
        nativeInstance = nativeInitialize(context.assets, settings, bundlePath)
    }

    /**
     * Lets callers pass a bundle path with default Settings, without building Settings themselves.
     */
    constructor(context: Context, bundlePath: String) : this(context, Settings(), bundlePath)

    /**
     * Run by the garbage collector; releases the native instance, then sets the handle to zero.
     */
    protected fun finalize() {
        nativeFinalize(nativeInstance)
        nativeInstance = 0
    }

    fun run(bitmap: Bitmap, options: Options): Result {
        return nativeRunForBody(nativeInstance, bitmap, options)
    }

    fun run(bitmap: Bitmap, options: FaceOptions): FaceResult {
        return nativeRunForFace(nativeInstance, bitmap, options)
    }

    fun run(bitmap: Bitmap, options: OCROptions):OCRResult {
        return nativeRunForOcr(nativeInstance, bitmap, options)
    }

    fun getMeasureResult(): MeasureResult {
        return nativeGetMeasureResult(nativeInstance)
    }

    /*
     Internal APIs
     */
    private external fun nativeInitialize(manager: AssetManager, settings: Settings, bundle_path: String): Long
    private external fun nativeFinalize(instance: Long)
    private external fun nativeRunForBody(instance: Long, bitmap: Bitmap, opts: Options): Result
    private external fun nativeRunForFace(instance: Long, bitmap: Bitmap, opts: FaceOptions): FaceResult
    private external fun nativeRunForOcr(instance: Long, bitmap: Bitmap, opts: OCROptions): OCRResult
    private external fun nativeGetMeasureResult(instance: Long): MeasureResult
}
