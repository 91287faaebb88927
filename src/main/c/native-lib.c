/* native-lib: the AES IV and key (16 bytes each) that CompressMain encrypts every request's token with. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_eltenia_android_Background_Compress_CompressMain_getServerIv(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "Hs3Wd6Jm1Fc5Yg0E");
}

JNIEXPORT jstring JNICALL
Java_com_eltenia_android_Background_Compress_CompressMain_getServerKey(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "k7Qp2Lx9Vb4Nz8Rt");
}
