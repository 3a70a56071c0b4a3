/* Stand-in for libopencv_java4_xw.so, the OpenCV build that the AI SDK loads beside libAI_SDK.so: the
 * OpenCV classes the app calls are Java stand-ins (stubs/java/org/opencv), so this library only loads. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) { return JNI_VERSION_1_6; }
