/* Stand-in for libpelvenia_see_jni.so, the vision engine behind ai.pelvenia.see.PelveniaSee (not
 * served). No model is run: the one figure in the image (the pixels that differ from the background)
 * is the face, the body and the document; everything returned is computed from it. */
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "image.h"

/* face.Options flags */
#define TRACKING_IDS 1
#define CONTOURS 2
#define MASKS 4
#define EULER_ANGLES 8
#define CONTOUR_ROWS 8

typedef struct {
    int nextTrackingId;
    int lastId;
    int last[4];          /* last face box, for tracking */
    float detectorMs;
    float landmarkerMs;
    float estimatorMs;
    float trackerMs;
} See;

static double now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000.0 + ts.tv_nsec / 1e6;
}

static jobject new_obj(JNIEnv *env, const char *cls, const char *sig, ...) {
    jclass c = (*env)->FindClass(env, cls);
    if (c == NULL) return NULL;
    va_list ap;
    va_start(ap, sig);
    jobject o = (*env)->NewObjectV(env, c, (*env)->GetMethodID(env, c, "<init>", sig), ap);
    va_end(ap);
    (*env)->DeleteLocalRef(env, c);
    return o;
}

static jobject new_point(JNIEnv *env, int x, int y) {
    return new_obj(env, "android/graphics/Point", "(II)V", x, y);
}

static jobjectArray point_array(JNIEnv *env, const int *xy, int n) {
    jclass pc = (*env)->FindClass(env, "android/graphics/Point");
    jobjectArray arr = (*env)->NewObjectArray(env, n, pc, NULL);
    for (int i = 0; i < n; i++) {
        jobject p = new_point(env, xy[2 * i], xy[2 * i + 1]);
        (*env)->SetObjectArrayElement(env, arr, i, p);
        (*env)->DeleteLocalRef(env, p);
    }
    return arr;
}

JNIEXPORT jlong JNICALL
Java_ai_pelvenia_see_PelveniaSee_nativeInitialize(JNIEnv *env, jobject self, jobject manager, jobject settings,
        jstring bundlePath) {
    if (manager == NULL || settings == NULL) return 0;
    See *s = calloc(1, sizeof(See));
    if (s == NULL) return 0;
    s->lastId = -1;
    return (jlong)(intptr_t)s;
}

JNIEXPORT void JNICALL
Java_ai_pelvenia_see_PelveniaSee_nativeFinalize(JNIEnv *env, jobject self, jlong instance) {
    free((See *)(intptr_t)instance);
}

static int read_image(JNIEnv *env, jobject bitmap, StubImage *img) {
    if (stub_image_from_bitmap(env, bitmap, img) == 0) return 0;
    stub_image_free(img);
    if (!(*env)->ExceptionCheck(env))
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "unreadable bitmap");
    return -1;
}

static float opt_float(JNIEnv *env, jobject o, jclass c, const char *name) {
    return (*env)->GetFloatField(env, o, (*env)->GetFieldID(env, c, name, "F"));
}

static int opt_int(JNIEnv *env, jobject o, jclass c, const char *name) {
    return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"));
}

/* mean colour of the figure pixels in rows [y1, y2) of the box */
static void mean_colour(const StubImage *img, const StubBlob *b, int y1, int y2, double m[3]) {
    long n = 0;
    m[0] = m[1] = m[2] = 0;
    for (int y = y1; y < y2; y++)
        for (int x = b->x1; x <= b->x2; x++) {
            if (!stub_is_figure(img, x, y)) continue;
            uint32_t p = img->px[(long)y * img->w + x];
            m[0] += (p >> 16) & 0xff; m[1] += (p >> 8) & 0xff; m[2] += p & 0xff;
            n++;
        }
    if (n > 0) { m[0] /= n; m[1] /= n; m[2] /= n; }
}

static jobject make_face(JNIEnv *env, See *s, const StubImage *img, const StubBlob *b, int info) {
    int bw = b->x2 - b->x1 + 1, bh = b->y2 - b->y1 + 1;
    double t0 = now_ms();

    /* contour: down the right edge of the figure, then up the left edge */
    int xy[4 * CONTOUR_ROWS];
    int np = 0;
    if (info & CONTOURS) {
        int right[CONTOUR_ROWS][2], left[CONTOUR_ROWS][2], rows = 0;
        for (int k = 0; k < CONTOUR_ROWS; k++) {
            int y = b->y1 + (int)((bh - 1) * (k + 0.5) / CONTOUR_ROWS);
            int lx = -1, rx = -1;
            for (int x = b->x1; x <= b->x2; x++)
                if (stub_is_figure(img, x, y)) { if (lx < 0) lx = x; rx = x; }
            if (lx < 0) continue;
            right[rows][0] = rx; right[rows][1] = y; left[rows][0] = lx; left[rows][1] = y;
            rows++;
        }
        for (int k = 0; k < rows; k++) { xy[2 * np] = right[k][0]; xy[2 * np + 1] = right[k][1]; np++; }
        for (int k = rows - 1; k >= 0; k--) { xy[2 * np] = left[k][0]; xy[2 * np + 1] = left[k][1]; np++; }
    }
    jobject contour = new_obj(env, "ai/pelvenia/see/Contour", "([Landroid/graphics/Point;)V", point_array(env, xy, np));

    /* feature: how much of each cell of a 4x4 grid over the box is figure, as a unit vector */
    jfloat feature[16];
    double norm = 0;
    for (int cy = 0; cy < 4; cy++)
        for (int cx = 0; cx < 4; cx++) {
            int xa = b->x1 + bw * cx / 4, xb = b->x1 + bw * (cx + 1) / 4;
            int ya = b->y1 + bh * cy / 4, yb = b->y1 + bh * (cy + 1) / 4;
            long n = 0, t = 0;
            for (int y = ya; y < yb; y++)
                for (int x = xa; x < xb; x++) { t++; n += stub_is_figure(img, x, y); }
            feature[cy * 4 + cx] = t ? (float)n / t : 0.f;
            norm += feature[cy * 4 + cx] * feature[cy * 4 + cx];
        }
    norm = sqrt(norm);
    for (int i = 0; i < 16; i++) feature[i] = norm > 0 ? (float)(feature[i] / norm) : 0.f;
    jfloatArray featureArr = (*env)->NewFloatArray(env, 16);
    (*env)->SetFloatArrayRegion(env, featureArr, 0, 16, feature);

    /* mojo: an 8x8 grey thumbnail of the box */
    jbyte mojo[64];
    for (int i = 0; i < 64; i++) {
        uint32_t p = img->px[(long)(b->y1 + bh * (i / 8) / 8) * img->w + b->x1 + bw * (i % 8) / 8];
        mojo[i] = (jbyte)((((p >> 16) & 0xff) * 3 + ((p >> 8) & 0xff) * 6 + (p & 0xff)) / 10);
    }
    jbyteArray mojoArr = (*env)->NewByteArray(env, 64);
    (*env)->SetByteArrayRegion(env, mojoArr, 0, 64, mojo);
    s->landmarkerMs = (float)(now_ms() - t0);

    /* angles: roll from the tilt of the figure's long axis, yaw and pitch from how far its centroid
     * sits off the box centre */
    t0 = now_ms();
    float yaw = 0, pitch = 0, roll = 0;
    if (info & EULER_ANGLES) {
        double axis = 0.5 * atan2(2 * b->mxy, b->mxx - b->myy) * 180 / M_PI;  /* 90 = upright */
        roll = (float)(axis > 0 ? axis - 90 : axis + 90);
        yaw = (float)(45.0 * (b->cx - (b->x1 + b->x2) / 2.0) / (bw / 2.0));
        pitch = (float)(45.0 * (b->cy - (b->y1 + b->y2) / 2.0) / (bh / 2.0));
    }
    jobject euler = new_obj(env, "ai/pelvenia/see/EulerAngle", "(FFF)V", (jdouble)yaw, (jdouble)pitch, (jdouble)roll);
    s->estimatorMs = (float)(now_ms() - t0);

    /* the same id while the face box keeps overlapping the last one by half */
    t0 = now_ms();
    int id = -1;
    if (info & TRACKING_IDS) {
        int ix = fmin(b->x2, s->last[2]) - fmax(b->x1, s->last[0]) + 1;
        int iy = fmin(b->y2, s->last[3]) - fmax(b->y1, s->last[1]) + 1;
        long inter = (ix > 0 && iy > 0) ? (long)ix * iy : 0;
        long uni = (long)bw * bh + (long)(s->last[2] - s->last[0] + 1) * (s->last[3] - s->last[1] + 1) - inter;
        id = (s->lastId >= 0 && inter * 2 > uni) ? s->lastId : s->nextTrackingId++;
        s->lastId = id;
        s->last[0] = b->x1; s->last[1] = b->y1; s->last[2] = b->x2; s->last[3] = b->y2;
    }
    s->trackerMs = (float)(now_ms() - t0);

    /* mask: the lower third of the face has another colour than the upper third */
    jboolean mask = JNI_FALSE;
    if (info & MASKS) {
        double up[3], low[3];
        mean_colour(img, b, b->y1, b->y1 + bh / 3, up);
        mean_colour(img, b, b->y2 + 1 - bh / 3, b->y2 + 1, low);
        double d = fabs(up[0] - low[0]) + fabs(up[1] - low[1]) + fabs(up[2] - low[2]);
        mask = d > 96 ? JNI_TRUE : JNI_FALSE;
    }

    jobject rect = new_obj(env, "android/graphics/Rect", "(IIII)V", b->x1, b->y1, b->x2 + 1, b->y2 + 1);
    return new_obj(env, "ai/pelvenia/see/Face",
                   "(Landroid/graphics/Rect;Lai/pelvenia/see/Contour;[B[FLai/pelvenia/see/EulerAngle;IZZ)V",
                   rect, contour, mojoArr, featureArr, euler, id, mask, JNI_FALSE);
}

JNIEXPORT jobject JNICALL
Java_ai_pelvenia_see_PelveniaSee_nativeRunForFace(JNIEnv *env, jobject self, jlong instance, jobject bitmap,
        jobject opts) {
    See *s = (See *)(intptr_t)instance;
    StubImage img;
    if (read_image(env, bitmap, &img) != 0) return NULL;
    jclass oc = (*env)->GetObjectClass(env, opts);
    float boxThreshold = opt_float(env, opts, oc, "boundingBoxThreshold");
    float minSize = opt_float(env, opts, oc, "minimumBoundingBoxSize");
    int info = opt_int(env, opts, oc, "informationToObtain");
    int resize = opt_int(env, opts, oc, "resizeThreshold");

    double t0 = now_ms();
    int longer = img.w > img.h ? img.w : img.h, shorter = img.w < img.h ? img.w : img.h;
    int step = (resize > 0 && longer > resize) ? (longer + resize - 1) / resize : 1;
    StubBlob b = stub_find_blob(&img, step);
    int keep = b.found;
    if (keep) {
        int bw = b.x2 - b.x1 + 1, bh = b.y2 - b.y1 + 1;
        /* confidence: how much of the box the figure fills (a drawn oval face fills about 0.78) */
        double filled = (double)b.count * step * step / ((double)bw * bh);
        keep = filled >= boxThreshold && (bw < bh ? bw : bh) >= minSize * shorter;
    }
    s->detectorMs = (float)(now_ms() - t0);

    jclass fc = (*env)->FindClass(env, "ai/pelvenia/see/Face");
    jobjectArray faces = (*env)->NewObjectArray(env, keep ? 1 : 0, fc, NULL);
    if (keep) (*env)->SetObjectArrayElement(env, faces, 0, make_face(env, s, &img, &b, info));
    stub_image_free(&img);
    return new_obj(env, "ai/pelvenia/see/face/Result", "([Lai/pelvenia/see/Face;)V", faces);
}

JNIEXPORT jobject JNICALL
Java_ai_pelvenia_see_PelveniaSee_nativeRunForBody(JNIEnv *env, jobject self, jlong instance, jobject bitmap,
        jobject opts) {
    StubImage img;
    if (read_image(env, bitmap, &img) != 0) return NULL;
    long n = (long)img.w * img.h;
    jbyte *mask = malloc(n);
    for (long i = 0; i < n; i++) mask[i] = stub_is_figure(&img, i % img.w, i / img.w) ? (jbyte)0xff : 0;
    jbyteArray arr = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, arr, 0, n, mask);
    free(mask);
    stub_image_free(&img);
    return new_obj(env, "ai/pelvenia/see/body/Result", "([B)V", arr);
}

JNIEXPORT jobject JNICALL
Java_ai_pelvenia_see_PelveniaSee_nativeRunForOcr(JNIEnv *env, jobject self, jlong instance, jobject bitmap,
        jobject opts) {
    StubImage img;
    if (read_image(env, bitmap, &img) != 0) return NULL;
    /* the document's corners: the figure pixels farthest towards each corner, clockwise from top left */
    int xy[8] = {0};
    long best[4] = {0};
    int any = 0;
    for (int y = 0; y < img.h; y++)
        for (int x = 0; x < img.w; x++) {
            if (!stub_is_figure(&img, x, y)) continue;
            long score[4] = {-(long)x - y, (long)x - y, (long)x + y, (long)y - x};
            for (int k = 0; k < 4; k++)
                if (!any || score[k] > best[k]) { best[k] = score[k]; xy[2 * k] = x; xy[2 * k + 1] = y; }
            any = 1;
        }
    stub_image_free(&img);
    jobject doc = new_obj(env, "ai/pelvenia/see/Document", "([Landroid/graphics/Point;)V", point_array(env, xy, 4));
    return new_obj(env, "ai/pelvenia/see/ocr/Result", "(Lai/pelvenia/see/Document;)V", doc);
}

JNIEXPORT jobject JNICALL
Java_ai_pelvenia_see_PelveniaSee_nativeGetMeasureResult(JNIEnv *env, jobject self, jlong instance) {
    See *s = (See *)(intptr_t)instance;
    double total = s->detectorMs + s->landmarkerMs + s->estimatorMs + s->trackerMs;
    double fps = total > 0 ? 1000.0 / total : 0;
    return new_obj(env, "ai/pelvenia/see/MeasureResult", "(FFFFFFFFFFF)V", 0.0, (jdouble)s->detectorMs,
                   (jdouble)s->estimatorMs, (jdouble)s->landmarkerMs, 0.0, 0.0, 0.0, 0.0, 0.0,
                   (jdouble)s->trackerMs, fps);
}
