/*
 * A RecyclerView that ties Glide image loading to scrolling: every constructor ends in init, which
 * attaches a listener that pauses Glide requests while the list is dragged or settling and resumes
 * them once it comes to rest. Dragging also clears Glide's memory cache.
 */
package com.example.kj.fsimagerecover.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;

public class XRecyclerView extends RecyclerView {

    public XRecyclerView(Context context) {
        // The one- and two-argument constructors chain to the three-argument one, so init runs
        // once per instance.
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnScrollListener(new ImageAutoLoadScrollListener());
    }

    public class ImageAutoLoadScrollListener extends OnScrollListener {


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only delegates; the loading work is keyed to the scroll state changes handled below.
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                // Resumes the requests paused during dragging or settling, so images load once the
                // list stops.
                case SCROLL_STATE_IDLE:
                    try {
                        if(getContext() != null)
                        Glide.with(getContext()).resumeRequests();
                    }catch (Exception e){
                        // Exceptions from Glide are printed and swallowed so the scroll callback
                        // does not throw.
                        e.printStackTrace();
                    }
                    break;
                // Pauses loading while a finger moves the list and also frees Glide's in-memory
                // cache.
                case SCROLL_STATE_DRAGGING:
                    try {
                        if(getContext() != null) {
                            Glide.with(getContext()).pauseRequests();
                            Glide.get(getContext()).clearMemory();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                // A fling keeps requests paused but leaves the cache as it is.
                case SCROLL_STATE_SETTLING:
                    try {
                        if(getContext() != null)
                        Glide.with(getContext()).pauseRequests();
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }


}
