/* The native 'hello' library that com.example.kj.fsimagerecover.util.JNI loads. */
#include <jni.h>
#include <dirent.h>
#include <string.h>

JNIEXPORT jstring JNICALL
Java_com_example_kj_fsimagerecover_util_JNI_getString(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "hello");
}

/* Toast.makeText(mContext, getString(), Toast.LENGTH_SHORT).show() */
JNIEXPORT void JNICALL
Java_com_example_kj_fsimagerecover_util_JNI_showToast(JNIEnv *env, jobject thiz) {
    jclass jni = (*env)->GetObjectClass(env, thiz);
    jfieldID context_id = (*env)->GetFieldID(env, jni, "mContext", "Landroid/content/Context;");
    jobject context = (*env)->GetObjectField(env, thiz, context_id);
    jclass toast = (*env)->FindClass(env, "android/widget/Toast");
    jmethodID make_text = (*env)->GetStaticMethodID(env, toast, "makeText",
            "(Landroid/content/Context;Ljava/lang/CharSequence;I)Landroid/widget/Toast;");
    jobject shown = (*env)->CallStaticObjectMethod(env, toast, make_text, context,
            Java_com_example_kj_fsimagerecover_util_JNI_getString(env, thiz), 0);
    (*env)->CallVoidMethod(env, shown, (*env)->GetMethodID(env, toast, "show", "()V"));
}

/* The names of the folder's entries, "." and ".." left out; empty where it can't be opened. */
JNIEXPORT jobjectArray JNICALL
Java_com_example_kj_fsimagerecover_util_JNI_get_1file(JNIEnv *env, jobject thiz, jstring file_path) {
    const char *path = (*env)->GetStringUTFChars(env, file_path, NULL);
    jclass string = (*env)->FindClass(env, "java/lang/String");
    DIR *dir = opendir(path);
    struct dirent *entry;
    jsize count = 0, i = 0;
    if (dir != NULL) {
        while ((entry = readdir(dir)) != NULL) {
            if (strcmp(entry->d_name, ".") != 0 && strcmp(entry->d_name, "..") != 0) count++;
        }
        rewinddir(dir);
    }
    jobjectArray names = (*env)->NewObjectArray(env, count, string, NULL);
    if (dir != NULL) {
        while ((entry = readdir(dir)) != NULL && i < count) {
            if (strcmp(entry->d_name, ".") != 0 && strcmp(entry->d_name, "..") != 0) {
                (*env)->SetObjectArrayElement(env, names, i++, (*env)->NewStringUTF(env, entry->d_name));
            }
        }
        closedir(dir);
    }
    (*env)->ReleaseStringUTFChars(env, file_path, path);
    return names;
}
