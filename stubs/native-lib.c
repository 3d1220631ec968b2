/*
 * Stand-in for the app's native-lib (JNI), whose real values are not in this repo.
 * It hands back the AES settings that the environment gives (AES_IV, AES_PASSWORD, AES_SALT),
 * or an empty string when one is unset. The stand-in backend reads the same settings.
 */
#include <jni.h>
#include <stdlib.h>

static jstring fromEnv(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value ? value : "");
}

JNIEXPORT jstring JNICALL Java_com_mobile_androidapprecharge_ActivityAddmoney_fromData(JNIEnv *env, jobject thiz) {
    return fromEnv(env, "AES_IV");
}

JNIEXPORT jstring JNICALL Java_com_mobile_androidapprecharge_ActivityAddmoney_fromData2(JNIEnv *env, jobject thiz) {
    return fromEnv(env, "AES_PASSWORD");
}

JNIEXPORT jstring JNICALL Java_com_mobile_androidapprecharge_ActivityAddmoney_fromData3(JNIEnv *env, jobject thiz) {
    return fromEnv(env, "AES_SALT");
}
