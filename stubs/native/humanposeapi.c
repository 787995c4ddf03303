/* Stand-in for libhumanposeapi.so (not served): the JNI side of graphicsengine.HumanPoseEngine. It
 * reads the request's bitmap, runs the stand-in engine (libhumanpose.so) and writes the answer into the
 * fields of the EstimationResponse it is given. */
#include <jni.h>
#include <stdint.h>
#include "humanpose.h"

#define PKG "com/galredor/edu4k/graphicsengine/"

JNIEXPORT jstring JNICALL
Java_com_galredor_edu4k_graphicsengine_HumanPoseEngine_nativeGetVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, hp_version());
}

JNIEXPORT jlong JNICALL
Java_com_galredor_edu4k_graphicsengine_HumanPoseEngine_nativeCreate(JNIEnv *env, jobject self, jobject model1,
        jobject model2, jint coordinateSystem, jboolean applyInterpolation) {
    long s1 = model1 ? (long)(*env)->GetDirectBufferCapacity(env, model1) : -1;
    long s2 = model2 ? (long)(*env)->GetDirectBufferCapacity(env, model2) : -1;
    HpEngine *e = hp_create(s1, s2, coordinateSystem, applyInterpolation);
    return e ? (jlong)(intptr_t)e : -1;
}

JNIEXPORT jint JNICALL
Java_com_galredor_edu4k_graphicsengine_HumanPoseEngine_nativeDelete(JNIEnv *env, jobject self, jlong handle) {
    if (handle != 0 && handle != -1) hp_delete((HpEngine *)(intptr_t)handle);
    return 0;
}

static jobject get_obj(JNIEnv *env, jobject o, const char *name, const char *sig) {
    return (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig));
}

static void set_floats(JNIEnv *env, jobject o, const char **names, const float *v, int n) {
    jclass c = (*env)->GetObjectClass(env, o);
    for (int i = 0; i < n; i++) (*env)->SetFloatField(env, o, (*env)->GetFieldID(env, c, names[i], "F"), v[i]);
    (*env)->DeleteLocalRef(env, c);
}

static const char *XYZW[] = {"x", "y", "z", "w"};
static const char *BOX[] = {"x1", "y1", "x2", "y2"};

/* writes v[i][0..n) into the fields of each element of the object array field `name` */
static void fill_array(JNIEnv *env, jobject resp, const char *name, const char *sig, const float *v, int n) {
    jobjectArray arr = get_obj(env, resp, name, sig);
    for (int i = 0; i < HP_JOINTS; i++) {
        jobject el = (*env)->GetObjectArrayElement(env, arr, i);
        set_floats(env, el, XYZW, v + i * n, n);
        (*env)->DeleteLocalRef(env, el);
    }
    (*env)->DeleteLocalRef(env, arr);
}

JNIEXPORT jint JNICALL
Java_com_galredor_edu4k_graphicsengine_HumanPoseEngine_nativeEstimate(JNIEnv *env, jobject self, jlong handle,
        jobject request, jobject response) {
    if (handle == 0 || handle == -1) return -1;
    jclass rc = (*env)->GetObjectClass(env, response);
    StubImage img;
    jobject bitmap = get_obj(env, request, "bitmap", "Landroid/graphics/Bitmap;");
    if (stub_image_from_bitmap(env, bitmap, &img) != 0) {
        stub_image_free(&img);
        if ((*env)->ExceptionCheck(env)) return -2;
        (*env)->SetIntField(env, response, (*env)->GetFieldID(env, rc, "responseCode", "I"), -2);
        return -2;
    }
    HpResult r;
    int code = hp_estimate((HpEngine *)(intptr_t)handle, &img, &r);
    stub_image_free(&img);

    (*env)->SetIntField(env, response, (*env)->GetFieldID(env, rc, "responseCode", "I"), code);
    (*env)->SetIntField(env, response, (*env)->GetFieldID(env, rc, "numPeople", "I"), r.numPeople);
    (*env)->SetBooleanField(env, response, (*env)->GetFieldID(env, rc, "isAbnormalPose", "Z"), r.abnormal ? JNI_TRUE : JNI_FALSE);
    (*env)->SetFloatField(env, response, (*env)->GetFieldID(env, rc, "threshold", "F"), r.threshold);
    if (r.numPeople == 0) return code;

    jfloatArray conf = get_obj(env, response, "confidences", "[F");
    (*env)->SetFloatArrayRegion(env, conf, 0, HP_JOINTS, r.conf);
    fill_array(env, response, "positions2D", "[L" PKG "Vector2F;", &r.norm[0][0], 2);
    fill_array(env, response, "denormalizedPositions2D", "[L" PKG "Vector2F;", &r.pix[0][0], 2);
    fill_array(env, response, "positions3D", "[L" PKG "Vector3F;", &r.pos3[0][0], 3);
    fill_array(env, response, "smoothedPositions3D", "[L" PKG "Vector3F;", &r.smooth3[0][0], 3);
    fill_array(env, response, "rotations", "[L" PKG "QuaternionF;", &r.rot[0][0], 4);
    jobject box = get_obj(env, response, "personBoundingBox", "L" PKG "RectangleF;");
    set_floats(env, box, BOX, r.box, 4);
    return code;
}
