/*
 * Stand-in for OpenCV's libopencv_java4.so, which com.ixviVan.lxGesture loads before its own
 * library. It only needs to load; it provides no OpenCV functions.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
