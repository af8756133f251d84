/*
 * Stand-in for the pen raw-data library native-lib-ts (the JNI side of
 * com.lenovo.api.stylusdda.NativeLib). It reaches the pen device by its path with the
 * ordinary file calls; where there is no such device, opening it fails (-1) and the pen
 * prediction that needs it turns itself off.
 */
#include <jni.h>
#include <fcntl.h>
#include <string.h>
#include <sys/time.h>
#include <unistd.h>

/* 16 points of 8 ints each, the size of the buffer NativeLib's caller passes */
#define POINT_INTS 8
#define MAX_POINTS 16

JNIEXPORT jint JNICALL Java_com_lenovo_api_stylusdda_NativeLib_get_1timeofday(JNIEnv *env, jobject self)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (jint) (tv.tv_sec * 1000LL + tv.tv_usec / 1000);
}

JNIEXPORT jint JNICALL Java_com_lenovo_api_stylusdda_NativeLib_penraw_1device_1open(JNIEnv *env, jobject self, jstring path)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL) {
        return -1;
    }
    int fd = open(p, O_RDONLY | O_NONBLOCK);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return fd;
}

JNIEXPORT jint JNICALL Java_com_lenovo_api_stylusdda_NativeLib_penraw_1device_1close(JNIEnv *env, jobject self, jint fd)
{
    return close(fd);
}

/* Reads the points the device has ready into raw (8 ints a point) and returns their count. */
JNIEXPORT jint JNICALL Java_com_lenovo_api_stylusdda_NativeLib_penraw_1get_1rawdata(JNIEnv *env, jobject self, jint fd, jintArray raw)
{
    jint buf[POINT_INTS * MAX_POINTS];
    jsize room = (*env)->GetArrayLength(env, raw);
    ssize_t n = read(fd, buf, sizeof(buf));
    if (n <= 0) {
        return 0;
    }
    jsize ints = (jsize) (n / sizeof(jint));
    jsize points = ints / POINT_INTS;
    if (points * POINT_INTS > room) {
        points = room / POINT_INTS;
    }
    (*env)->SetIntArrayRegion(env, raw, 0, points * POINT_INTS, buf);
    return points;
}
