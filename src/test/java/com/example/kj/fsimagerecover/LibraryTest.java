/*
 * Checks the shared helpers by their visible results. The HTTP helper runs against a
 * MockWebServer, with its refusal messages for bad settings. The login/share helper gets results
 * fed into onActivityResult; Public_object is checked for signing and SharedPreferences flags, and
 * the native library, px2dip and Glide's pausing during a grid drag are checked too. Answers
 * records every callback as one string, and next() turns the main looper until one arrives. After
 * each test the server is shut down and the helper singleton is cleared.
 */
package com.example.kj.fsimagerecover;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.bumptech.glide.Glide;
import com.example.kj.fsimagerecover.public_obj.Public_object;
import com.example.kj.fsimagerecover.util.JNI;
import com.ixneren.http.OnHttpCallBackListener;
import com.ixneren.http.QxqHttpUtil;
import com.ixneren.login_share.QxqLoginShareCallBack;
import com.ixneren.login_share.QxqLoginShareUtil;
import com.ixneren.login_share.SHARE_TYPE;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.*;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The helper library (http, login/share), Public_object, the native library and Utils. */
public class LibraryTest extends AppTest {
    /**
     * Robolectric's application for the current test; saved preferences and added packages do not
     * carry over between tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for every test, so each test gets its own server.
     */
    private final MockWebServer web = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        web.shutdown();
        // Clearing the singleton field makes the next getInstance build a fresh helper, which has
        // no base URL until one is set.
        QxqHttpUtil.mQxqHttpUtil = null;
    }

    /** Records every answer of the http helper and of the login/share helper. */
    static class Answers implements OnHttpCallBackListener, QxqLoginShareCallBack {
        /**
         * Filled by callbacks on the main looper, which the test thread itself runs through
         * idleUntil.
         */
        final List<String> list = new ArrayList<>();
        public void onComplete(String s) { list.add("complete " + s); }
        public void onError(String s) { list.add("error " + s); }
        /**
         * Start messages are not recorded, so next() only sees outcomes.
         */
        public void onStart(String s) { }
        public void onCancel(String s) { list.add("cancel " + s); }
        String next() throws InterruptedException {
            // Waits up to ten seconds and fails otherwise; removing index 0 returns answers in
            // arrival order.
            assertTrue(idleUntil(() -> !list.isEmpty(), 10000));
            return list.remove(0);
        }
    }

    @Test
    public void httpRequestsDeliverRepliesAndErrors() throws Exception {
        QxqHttpUtil http = QxqHttpUtil.getInstance();
        // Relative paths below resolve against this base, so items?id=7 becomes /api/items?id=7.
        http.setBaseParam(web.url("/api/").toString());
        // Three bodies for the three successful calls and a 500 for the last; MockWebServer
        // answers in queue order.
        for (int i = 0; i < 3; i++) web.enqueue(new MockResponse().setBody("reply" + i));
        web.enqueue(new MockResponse().setResponseCode(500));
        Answers a = new Answers();

        http.get("items?id=7", a);
        assertEquals("complete reply0", a.next());
        // takeRequest returns requests in arrival order; the protocol suffix is stripped so only
        // method and path are compared.
        assertEquals("GET /api/items?id=7", web.takeRequest().getRequestLine().replace(" HTTP/1.1", ""));

        http.post("form", Collections.singletonMap("name", "kj"), a);
        assertEquals("complete reply1", a.next());
        RecordedRequest form = web.takeRequest();
        assertEquals("POST /api/form", form.getMethod() + " " + form.getPath());
        // The one-entry map goes out form-encoded as name=kj.
        assertEquals("name=kj", form.getBody().readUtf8());

        http.postToJson("json", "{\"n\":1}", a);
        assertEquals("complete reply2", a.next());
        RecordedRequest json = web.takeRequest();
        assertEquals("{\"n\":1}", json.getBody().readUtf8());
        // Only the prefix is checked, since a charset may follow the media type.
        assertTrue(json.getHeader("Content-Type").startsWith("application/json"));

        http.get("broken", a);
        // A 500 status reaches onError, not onComplete.
        assertTrue(a.next().startsWith("error"));
    }

    @Test
    public void httpErrorWords() throws Exception {
        // Cleared here as well, so the test does not rely on an earlier tearDown.
        QxqHttpUtil.mQxqHttpUtil = null;
        QxqHttpUtil http = QxqHttpUtil.getInstance();
        Answers a = new Answers();
        http.get("x", a);
        http.post("x", new HashMap<>(), a);
        http.postToJson("x", "{}", a);
        // All three calls are refused with the same message, in call order, before any request is
        // built.
        assertEquals(Collections.nCopies(3, "error 请设置baseUrl!"), a.list);
        a.list.clear();
        http.setBaseParam(web.url("/").toString());
        // With a base URL set, a null map and an empty JSON string are each refused with their own
        // message.
        http.post("x", null, a);
        http.postToJson("x", "", a);
        assertEquals(Arrays.asList("error 参数集不能为空!", "error 上传的json不能为空!"), a.list);
        // None of the refused calls reached the server.
        assertEquals(0, web.getRequestCount());
    }

    @Test
    public void loginToQQAnswersWithProfileOrCancel() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QxqLoginShareUtil.init(activity);
        QxqLoginShareUtil login = QxqLoginShareUtil.onBind(activity);
        Answers a = new Answers();
        login.loginToQQ(a);
        // The result holding only uid must give no answer ahead of the full result, because next()
        // takes the oldest entry.
        login.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("uid", "u1"));
        login.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("openid", "o1")
                .putExtra("accessToken", "t1").putExtra("profile_image_url", "i1").putExtra("name", "kj"));
        // The JSON keeps the keys in the order openid, accessToken, profile_image_url, name.
        assertEquals("complete {\"openid\":\"o1\",\"accessToken\":\"t1\",\"profile_image_url\":\"i1\",\"name\":\"kj\"}", a.next());
        login.loginToQQ(a);
        // A canceled result with no data answers through onCancel.
        login.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals("cancel 授权取消", a.next());
    }

    @Test
    public void shareTextStartsSendIntent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QxqLoginShareUtil.init(activity);
        Answers a = new Answers();
        // Sharing text answers complete and starts an ACTION_SEND intent carrying the text.
        QxqLoginShareUtil.onBind(activity).shareToText(SHARE_TYPE.WEIXIN, "hi there", a);
        assertEquals("complete 分享成功", a.next());
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("hi there", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void publicObjectSignAndSavedState() throws Exception {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("device_id", "abc");
        // Expected sign: MD5 of the entry written as key=value, then & and a fixed string; TreeMap
        // keeps keys sorted.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("device_id=abc&SIGN_SALT_PLACEHOLDER".getBytes("UTF-8"));
        // BigInteger with signum 1 reads the digest as unsigned, and %032X pads with zeros, so a
        // digest starting with a zero byte still gives 32 uppercase digits.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), Public_object.return_key(map));

        // A fresh application reads 0; after readCurrentIndex stores 5, currentReadIndex returns
        // 5.
        assertEquals(0, Public_object.currentReadIndex(context));
        Public_object.readCurrentIndex(context, 5);
        assertEquals(5, Public_object.currentReadIndex(context));
        // The order flag starts false and haveAPilyedMethod sets it.
        assertFalse(Public_object.isorApilyOrder(context));
        Public_object.haveAPilyedMethod(context);
        assertTrue(Public_object.isorApilyOrder(context));
        assertFalse(Public_object.member_deadline(context));
        // member_deadline reads the boolean member from the preferences file member_deadline;
        // commit writes it synchronously before the check.
        context.getSharedPreferences("member_deadline", Context.MODE_PRIVATE).edit().putBoolean("member", true).commit();
        assertTrue(Public_object.member_deadline(context));
    }

    @Test
    public void publicObjectReadsPackages() {
        assertEquals("1.0", Public_object.getCurrentVersion(context));
        // Stays false until a package with this name is installed into Robolectric's package
        // manager.
        assertFalse(Public_object.isWeixinAvilible(context));
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(context.getPackageManager()).installPackage(weixin);
        assertTrue(Public_object.isWeixinAvilible(context));
    }

    @Test
    public void nativeLibraryListsFolderAndToasts() throws Exception {
        // get_file lists a folder's entry names, files and subfolders alike, in no fixed order,
        // hence the sort.
        JNI jni = new JNI(context);
        File dir = new File(context.getFilesDir(), "list");
        dir.mkdirs();
        new File(dir, "a.jpg").createNewFile();
        new File(dir, "b").mkdir();
        String[] names = jni.get_file(dir.getPath());
        Arrays.sort(names);
        assertArrayEquals(new String[] {"a.jpg", "b"}, names);
        // A missing folder gives an empty array rather than null.
        assertEquals(0, jni.get_file(new File(dir, "missing").getPath()).length);
        assertEquals("hello", jni.getString());
        jni.showToast();
        // showToast shows the same text that getString returns.
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void px2dipRoundsToNearest() {
        // At hdpi the density is 1.5, so 4 px is 2.67 dp and rounds to 3, while 2 px is 1.33 dp
        // and rounds to 1.
        RuntimeEnvironment.setQualifiers("hdpi");
        assertEquals(3, Utils.px2dip(4));
        assertEquals(1, Utils.px2dip(2));
    }

    @Test
    public void dragPausesGlideAndIdleResumes() {
        RecoverActivity activity = Robolectric.buildActivity(RecoverActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listview);
        Glide.with(activity);
        // The first Glide.with call creates this activity's request manager; idling lets pending
        // main-thread work settle before the unpaused check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Glide.with(activity).isPaused());
        long t = SystemClock.uptimeMillis();
        // A down at y=400 and a move to y=200 half a second later passes the touch slop, so the
        // grid starts dragging.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, 200, 0));
        assertEquals(RecyclerView.SCROLL_STATE_DRAGGING, list.getScrollState());
        // Dragging has paused this activity's Glide requests.
        assertTrue(Glide.with(activity).isPaused());
        // The finger lifts where it last moved, so there is no fling; the grid returns to idle and
        // Glide resumes.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 200, 0));
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, list.getScrollState());
        assertFalse(Glide.with(activity).isPaused());
    }
}
