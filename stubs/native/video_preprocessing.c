/*
 * Stand-in for the native video pre-processing plug-in (libapm-plugin-video-preprocessing.so) that
 * com.prineto.utils.VideoPreProcessing loads. The real one filters camera frames inside the media
 * engine; here there is no engine to filter, so it only keeps the flag it is given.
 */
#include <jni.h>

static jboolean enabled = JNI_FALSE;

JNIEXPORT void JNICALL
Java_com_prineto_utils_VideoPreProcessing_enablePreProcessing(JNIEnv *env, jobject self, jboolean enable) {
    enabled = enable;
}
