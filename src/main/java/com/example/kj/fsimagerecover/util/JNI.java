/*
 * Loads the native "hello" library in its constructor and exposes native calls that return strings
 * or a string array for a path, plus a Java-side integer add.
 */
package com.example.kj.fsimagerecover.util;

import android.content.Context;

/**
 * Native methods from the 'hello' library.
 */
public class JNI {
    Context mContext;
    public JNI(Context context){
        System.loadLibrary("hello");
        mContext = context;
    }

    public native void showToast();

    public void show(String text){

    }

    public native String getString();



    public native String[] get_file(String filePath);







    public int add(int a,int b){return a + b;}

}
