/*
 * Stand-in for the app's native colour library "nanolcms" (a colour management library with the
 * Nano's ICC profiles, neither of which is here): ColorManager's nine native methods and nothing
 * more. The conversions call the app's own ColorMath back, so colours are the same as on
 * ColorManager's Java path; with no device profile the image transform leaves the pixels as they
 * are, and the profile and version calls only keep their values.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char cmykProfile[256];
static jint nanoVersion;

static void keepProfile(JNIEnv *env, jstring profile) {
    const char *chars = profile ? (*env)->GetStringUTFChars(env, profile, NULL) : NULL;
    strncpy(cmykProfile, chars ? chars : "", sizeof cmykProfile - 1);
    if (chars) (*env)->ReleaseStringUTFChars(env, profile, chars);
}

/* ColorMath.<name>(new <type>(values)): the colour object it returns */
static jobject colorMath(JNIEnv *env, const char *name, const char *type, const char *result, jdoubleArray values) {
    char signature[128];
    jclass in = (*env)->FindClass(env, type);
    jobject color = (*env)->NewObject(env, in, (*env)->GetMethodID(env, in, "<init>", "([D)V"), values);
    jclass math = (*env)->FindClass(env, "unnamed/ColorMath");
    snprintf(signature, sizeof signature, "(L%s;)L%s;", type, result);
    return (*env)->CallStaticObjectMethod(env, math, (*env)->GetStaticMethodID(env, math, name, signature), color);
}

static jdoubleArray toArray(JNIEnv *env, jobject color) {
    jclass type = (*env)->GetObjectClass(env, color);
    return (*env)->CallObjectMethod(env, color, (*env)->GetMethodID(env, type, "toArray", "()[D"));
}

JNIEXPORT void JNICALL Java_com_renrito_colorcatch_colors_ColorManager_setICCFolderPath(JNIEnv *env, jobject self, jstring folder, jstring profile) {
    keepProfile(env, profile);
}

JNIEXPORT void JNICALL Java_com_renrito_colorcatch_colors_ColorManager_setNanoVersionToJNI(JNIEnv *env, jobject self, jint version) {
    nanoVersion = version;
}

JNIEXPORT void JNICALL Java_com_renrito_colorcatch_colors_ColorManager_generateCmsHTransforms(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_renrito_colorcatch_colors_ColorManager_generateCmykCmsHTransforms(JNIEnv *env, jobject self, jstring profile) {
    keepProfile(env, profile);
}

JNIEXPORT jdoubleArray JNICALL Java_com_renrito_colorcatch_colors_ColorManager_transformLabToNanoRGB(JNIEnv *env, jobject self, jdoubleArray lab) {
    return toArray(env, colorMath(env, "labToRgb", "unnamed/LabColor", "unnamed/RgbColor", lab));
}

JNIEXPORT jdoubleArray JNICALL Java_com_renrito_colorcatch_colors_ColorManager_transformNanoRGBToICCProfiledCmyk(JNIEnv *env, jobject self, jdoubleArray rgb) {
    static const char *names[] = {"cyan", "magenta", "yellow", "black"};
    jobject cmyk = colorMath(env, "rgbToCmyk", "unnamed/RgbColor", "unnamed/CMYKColor", rgb);
    jclass type = (*env)->GetObjectClass(env, cmyk);
    jdouble values[4];
    for (int i = 0; i < 4; i++) {
        values[i] = (*env)->GetDoubleField(env, cmyk, (*env)->GetFieldID(env, type, names[i], "D"));
    }
    jdoubleArray result = (*env)->NewDoubleArray(env, 4);
    (*env)->SetDoubleArrayRegion(env, result, 0, 4, values);
    return result;
}

JNIEXPORT jdoubleArray JNICALL Java_com_renrito_colorcatch_colors_ColorManager_transformNanoRGBToICCProfiledLab(JNIEnv *env, jobject self, jdoubleArray rgb) {
    return toArray(env, colorMath(env, "rgbToLab", "unnamed/RgbColor", "unnamed/LabColor", rgb));
}

JNIEXPORT jdoubleArray JNICALL Java_com_renrito_colorcatch_colors_ColorManager_transformNanoRGBToICCProfiledsRgb(JNIEnv *env, jobject self, jdoubleArray rgb) {
    return rgb;
}

JNIEXPORT void JNICALL Java_com_renrito_colorcatch_colors_ColorManager_transformNanoImageToICCProfiledImage(JNIEnv *env, jobject self, jbyteArray image) {
}
