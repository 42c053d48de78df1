/*
 * Stores the base URL passed to its constructor in a private field.
 */
package com.ixneren.download;

public class DownLoadBuilder {
    private String mBaseUrl;

    public DownLoadBuilder(String baseUrl) {
        mBaseUrl = baseUrl;
    }
}
