/*
 * Stand-in for the native settings library libccstts, which is not part of the sources: it fills
 * ServerSettings from a plain settings file named by the system property "ccstts.settings".
 * Each line is "key:type=value" (type int, bool or str); a line "id/key:type=value" is filled only
 * by fillSettingsForId(id). Lines starting with '#' are comments.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void putString(JNIEnv *env, jobject self, int key, const char *value) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, "put", "(ILjava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, value);
    (*env)->CallVoidMethod(env, self, m, (jint) key, s);
    (*env)->DeleteLocalRef(env, s);
}

static void fill(JNIEnv *env, jobject self, const char *id) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (*env)->NewStringUTF(env, "ccstts.settings");
    jstring path = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, name);
    if (path == NULL) {
        return;
    }
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *in = fopen(file, "r");
    (*env)->ReleaseStringUTFChars(env, path, file);
    if (in == NULL) {
        return;
    }
    char line[1024];
    while (fgets(line, sizeof line, in) != NULL) {
        line[strcspn(line, "\r\n")] = 0;
        if (line[0] == '#' || line[0] == 0) {
            continue;
        }
        char *entry = line;
        char *slash = strchr(line, '/');
        char *colon = strchr(line, ':');
        char *equals = strchr(line, '=');
        if (colon == NULL || equals == NULL || equals < colon) {
            continue;
        }
        if (slash != NULL && slash < colon) {
            *slash = 0;
            if (id == NULL || strcmp(line, id) != 0) {
                continue;
            }
            entry = slash + 1;
        } else if (id != NULL) {
            continue;
        }
        *colon = 0;
        *equals = 0;
        int key = atoi(entry);
        if (strcmp(colon + 1, "int") == 0) {
            jclass cls = (*env)->GetObjectClass(env, self);
            jmethodID m = (*env)->GetMethodID(env, cls, "put", "(II)V");
            (*env)->CallVoidMethod(env, self, m, (jint) key, (jint) atoi(equals + 1));
        } else if (strcmp(colon + 1, "bool") == 0) {
            jclass cls = (*env)->GetObjectClass(env, self);
            jmethodID m = (*env)->GetMethodID(env, cls, "put", "(IZ)V");
            (*env)->CallVoidMethod(env, self, m, (jint) key, (jboolean) (strcmp(equals + 1, "true") == 0));
        } else {
            putString(env, self, key, equals + 1);
        }
    }
    fclose(in);
}

JNIEXPORT void JNICALL Java_com_pellaza_lib_model_ServerSettings_fillSettings(JNIEnv *env, jobject self) {
    fill(env, self, NULL);
}

JNIEXPORT void JNICALL Java_com_pellaza_lib_model_ServerSettings_fillSettingsForId(JNIEnv *env, jobject self, jint id) {
    char text[16];
    snprintf(text, sizeof text, "%d", (int) id);
    fill(env, self, text);
}
