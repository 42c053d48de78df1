/*
 * A Dialog with a given theme whose whole content is the view passed in.
 */
package com.example.kj.fsimagerecover.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class MyDialog extends Dialog {
    public MyDialog(Context context, View view, int theme) {
        super(context, theme);
        setContentView(view);
    }
}
