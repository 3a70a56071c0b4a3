/* Stand-in for libanticheat_probe.so (the location anti-cheat probe of
 * com.ixrenix.apaas.lbs.anticheat.AntiCheatNative). There is no device process to inspect here:
 * it lists no loaded libraries and its probe finds nothing. */
#include <jni.h>

JNIEXPORT jobjectArray JNICALL Java_com_ixrenix_apaas_lbs_anticheat_AntiCheatNative_nativeLibraries(JNIEnv *e, jclass c) {
    return (*e)->NewObjectArray(e, 0, (*e)->FindClass(e, "java/lang/String"), NULL);
}

JNIEXPORT jstring JNICALL Java_com_ixrenix_apaas_lbs_anticheat_AntiCheatNative_nativeProbe(JNIEnv *e, jclass c, jstring pkg) {
    return (*e)->NewStringUTF(e, "N7 verdict: result=NORMAL");
}
