package com.example.kj.fsimagerecover.model;

import java.io.Serializable;

/**
 * One found image: type 1 holds its bytes, type 2 its path; time is lastModified in milliseconds.
 */
public class ImageData implements Serializable {
    private int type;
    private long size;
    /**
     * A byte[] for type 1 and a String path for type 2, so readers cast by type. Both are
     * serializable, which lets the object travel in Intent extras.
     */
    private Object data;
    private String time;

    public ImageData(int type, long size, Object data, String time) {
        this.type = type;
        this.size = size;
        this.data = data;
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public Object getData() {
        return data;
    }

    public String getTime() {
        return time;
    }
}
