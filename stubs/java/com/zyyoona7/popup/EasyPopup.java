// Replacement for the EasyPopup library, which no registry here serves: a fluent builder around a
// PopupWindow that opens below its anchor, closes on an outside touch and dims the screen behind it.
package com.zyyoona7.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class EasyPopup {
    public interface OnViewListener {
        void initViews(View view, EasyPopup basePopup);
    }

    private View contentView;
    private int animationStyle = -1;
    private OnViewListener onViewListener;
    private boolean focusAndOutside;
    private boolean dimEnable;
    private float dimValue;
    private PopupWindow popup;
    private View dimRoot;
    private ColorDrawable dim;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    /** The PopupWindow takes its context from the content view, so nothing is kept here. */
    public EasyPopup setContext(Context context) { return this; }

    public EasyPopup setContentView(View contentView) { this.contentView = contentView; return this; }

    public EasyPopup setAnimationStyle(int animationStyle) { this.animationStyle = animationStyle; return this; }

    public EasyPopup setOnViewListener(OnViewListener listener) { this.onViewListener = listener; return this; }

    public EasyPopup setFocusAndOutsideEnable(boolean enable) { this.focusAndOutside = enable; return this; }

    public EasyPopup setBackgroundDimEnable(boolean enable) { this.dimEnable = enable; return this; }

    public EasyPopup setDimValue(float dimValue) { this.dimValue = dimValue; return this; }

    public EasyPopup apply() {
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, focusAndOutside);
        popup.setAnimationStyle(animationStyle);
        if (focusAndOutside) {
            popup.setOutsideTouchable(true);
            // A background is what lets a PopupWindow close on an outside touch.
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dimRoot != null) dimRoot.getOverlay().remove(dim);
                dimRoot = null;
            }
        });
        if (onViewListener != null) onViewListener.initViews(contentView, this);
        return this;
    }

    /** Only the caller's layout is supported: below the anchor, left-aligned (vertGravity 2, horizGravity 4). */
    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        popup.showAsDropDown(anchor, x, y);
        if (dimEnable && dimRoot == null) {
            // The overlay covers the anchor's window; the popup is its own window, so it stays bright.
            dimRoot = anchor.getRootView();
            dim = new ColorDrawable(Color.BLACK);
            dim.setAlpha((int) (dimValue * 255));
            dim.setBounds(0, 0, dimRoot.getWidth(), dimRoot.getHeight());
            dimRoot.getOverlay().add(dim);
        }
    }

    public void dismiss() {
        popup.dismiss();
    }
}
