/* Stand-in support for the native vision and pose engines (libpelvenia_see_jni, libhumanpose,
 * libhumanposeapi are not served): reads an android.graphics.Bitmap through its Java methods and
 * finds the figure in it, i.e. the pixels that differ from the background colour (the top-left pixel). */
#ifndef STUB_IMAGE_H
#define STUB_IMAGE_H

#include <stdint.h>

#define STUB_API __attribute__((visibility("default")))

typedef struct {
    int w, h;
    uint32_t *px; /* ARGB, row by row */
} StubImage;

typedef struct {
    int found;
    int x1, y1, x2, y2;      /* inclusive pixel box of the figure */
    long count;              /* figure pixels (on the sampled grid) */
    double cx, cy;           /* centroid */
    double mxx, myy, mxy;    /* central second moments */
} StubBlob;

/* 1 when the pixel differs from the background colour enough to belong to the figure. */
int stub_is_figure(const StubImage *img, int x, int y);

/* The figure's box, centroid and moments, looking at every step-th pixel in both directions. */
StubBlob stub_find_blob(const StubImage *img, int step);

/* The figure pixel nearest to (tx, ty) inside the box; returns the squared distance, -1 when none. */
long stub_nearest_figure(const StubImage *img, const StubBlob *b, double tx, double ty, int *ox, int *oy);

#ifdef STUB_WITH_JNI
#include <jni.h>
/* Reads the bitmap through Bitmap.getWidth/getHeight/getPixels; 0 on success. Free with stub_image_free. */
int stub_image_from_bitmap(JNIEnv *env, jobject bitmap, StubImage *out);
#endif

void stub_image_free(StubImage *img);

#endif
