/*
 * Stand-in for the vendor's native gesture library liblxGesture.so (com.ixviVan.lxGesture).
 * It detects nothing: ntvCreate hands out a small context, the detect calls return an empty
 * java.util.ArrayList, and ntvDestroy frees the context. Only the marks flag is kept.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    jboolean marks;
} lxGestureCntx;

static jobject emptyList(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "java/util/ArrayList");
    if (cls == NULL) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
    if (ctor == NULL) return NULL;
    return (*env)->NewObject(env, cls, ctor);
}

JNIEXPORT jlong JNICALL Java_com_ixviVan_lxGesture_ntvCreate(JNIEnv *env, jobject thiz,
        jstring pbin, jstring pparam, jstring rbin, jstring rparam, jstring sigkey) {
    lxGestureCntx *cntx = calloc(1, sizeof(lxGestureCntx));
    return (jlong) (intptr_t) cntx;
}

JNIEXPORT void JNICALL Java_com_ixviVan_lxGesture_ntvDestroy(JNIEnv *env, jobject thiz, jlong cntx) {
    free((lxGestureCntx *) (intptr_t) cntx);
}

JNIEXPORT jobject JNICALL Java_com_ixviVan_lxGesture_ntvDetectYuv420P(JNIEnv *env, jobject thiz,
        jlong cntx, jbyteArray data, jint w, jint h) {
    return emptyList(env);
}

JNIEXPORT jobject JNICALL Java_com_ixviVan_lxGesture_ntvDetectRgba(JNIEnv *env, jobject thiz,
        jlong cntx, jintArray data, jint w, jint h) {
    return emptyList(env);
}

JNIEXPORT jobject JNICALL Java_com_ixviVan_lxGesture_ntvDetectBgra(JNIEnv *env, jobject thiz,
        jlong cntx, jintArray data, jint w, jint h) {
    return emptyList(env);
}

JNIEXPORT void JNICALL Java_com_ixviVan_lxGesture_setIsMarks(JNIEnv *env, jobject thiz,
        jlong cntx, jboolean marks) {
    if (cntx != 0) ((lxGestureCntx *) (intptr_t) cntx)->marks = marks;
}

JNIEXPORT jboolean JNICALL Java_com_ixviVan_lxGesture_IsMarks(JNIEnv *env, jobject thiz, jlong cntx) {
    return cntx != 0 ? ((lxGestureCntx *) (intptr_t) cntx)->marks : JNI_FALSE;
}
