package com.example.kj.fsimagerecover;

import static org.junit.Assert.*;

import android.os.Looper;
import android.widget.TextView;

import com.ixneren.http.OnHttpCallBackListener;
import com.ixneren.http.QxqHttpUtil;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmokeTest extends AppTest {
    @Test
    public void scans() throws Exception {
        storageFile("DCIM/Camera/a.jpg", 20 * 1024);
        ScanImageActivity a = Robolectric.buildActivity(ScanImageActivity.class).setup().get();
        TextView num = a.findViewById(R.id.scan_num);
        assertTrue(idleUntil(() -> num.getText().toString().equals("全部照片(1张)"), 5000));
    }

    @Test
    public void callsBackOnMain() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("hi"));
        server.start();
        QxqHttpUtil.getInstance().setBaseParam(server.url("/").toString());
        final Thread[] t = new Thread[1];
        QxqHttpUtil.getInstance().get("x", new OnHttpCallBackListener() {
            public void onComplete(String c) { t[0] = Thread.currentThread(); }
            public void onError(String e) { }
        });
        assertTrue(idleUntil(() -> t[0] != null, 5000));
        assertSame(Looper.getMainLooper().getThread(), t[0]);
        server.shutdown();
    }
}
