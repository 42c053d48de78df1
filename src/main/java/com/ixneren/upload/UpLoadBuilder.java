/*
 * Holds the Retrofit instance given to its constructor and nothing else.
 */
package com.ixneren.upload;

import retrofit2.Retrofit;

public class UpLoadBuilder {
    private Retrofit mRetrofit;

    public UpLoadBuilder(Retrofit retrofit) {
        mRetrofit = retrofit;
    }
}
