/*
 * Exercises the scan-to-recover flow with real files in Robolectric's external storage. Each test
 * writes photos and cache.0 containers and waits for ScanImageActivity's grid to fill. It then
 * picks items and presses recover. It checks what lands in the recovery folder, which activity
 * starts next and which toasts and dialogs show. Membership comes from a MembershipServer started
 * for each test, with or without the device id added. The static selection lists, the member flag
 * and the order price are reset around every test because they outlive any one activity.
 */
package com.example.kj.fsimagerecover;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.example.kj.fsimagerecover.model.ImageData;
import com.example.kj.fsimagerecover.public_obj.DeviceIdUtil;
import com.example.kj.fsimagerecover.public_obj.Public_object;
import com.ixneren.http.QxqHttpUtil;
import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The recovery screens: preview, recover (member, non-member, no server), recovered list, pay. */
public class RecoveryTest extends AppTest {
    /**
     * The folder that recovery writes to and RecoverActivity lists.
     */
    private final File out = new File(Environment.getExternalStorageDirectory(), "[万能图片恢复]");
    private MembershipServer server;
    private String price;

    @Before
    public void setUp() throws IOException {
        // The selection lists are static, so they are cleared before and after every test.
        AppApplication.choose_indexs.clear();
        AppApplication.choose_paths.clear();
        server = MembershipServer.start(0);
        // The application read its base address when it was created, so the helper is re-pointed
        // at this test's server.
        QxqHttpUtil.getInstance().setBaseParam(server.url());
        // Saved so tearDown can undo a test's setOrderPrice.
        price = Public_object.getInstance().orderPrice;
    }

    @After
    public void tearDown() {
        server.stop();
        AppApplication.choose_indexs.clear();
        AppApplication.choose_paths.clear();
        // Reset because unreachableServerSavesNothing sets it by hand.
        AppApplication.member_deadline = false;
        Public_object.getInstance().orderPrice = price;
    }

    /** A noisy 200x200 JPEG of over 10 KB. */
    static byte[] jpeg(int seed) {
        int[] px = new int[200 * 200];
        Random r = new Random(seed);
        // OR-ing in 0xFF000000 makes every pixel opaque; a fixed seed gives the same pixels each
        // run, and different seeds give images whose saved files can be told apart.
        for (int i = 0; i < px.length; i++) px[i] = r.nextInt() | 0xFF000000;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        Bitmap.createBitmap(px, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        return o.toByteArray();
    }

    /** cache.0 content: little-endian length, MyRun's item marker, filler, then the JPEG. */
    static byte[] cache0(byte[] jpg) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ScanTest.block(o, jpg.length, jpg);
        return o.toByteArray();
    }

    static void layout(RecyclerView rv) {
        // findViewHolderForAdapterPosition needs laid-out children; an exact 480x800 pass gives
        // the grid a size to lay them out in.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
    }

    /** ScanImageActivity once its grid shows the given number of items. */
    static ScanImageActivity scan(int items) throws InterruptedException {
        ScanImageActivity a = Robolectric.buildActivity(ScanImageActivity.class).setup().get();
        // The scan runs in the background; the main looper is turned until the adapter holds
        // exactly the expected count, for up to ten seconds.
        assertTrue(idleUntil(() -> a.adapter.getItemCount() == items, 10000));
        layout(a.recyclerView);
        return a;
    }

    static View item(ScanImageActivity a, int position) {
        // Clicks in these tests go to the view with id layout inside the item.
        return a.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout);
    }

    /** Contents of the recovered files. */
    private Set<String> saved() {
        Set<String> set = new HashSet<>();
        File[] files = out.listFiles();
        try {
            // ISO-8859-1 maps each byte to one char and back, so file contents compare exactly as
            // strings.
            for (int i = 0; files != null && i < files.length; i++) set.add(new String(Files.readAllBytes(files[i].toPath()), ISO_8859_1));
        } catch (IOException e) {
            // Rethrown unchecked so saved() can be called inside an idleUntil lambda.
            throw new UncheckedIOException(e);
        }
        return set;
    }

    private static Set<String> contents(byte[]... all) {
        Set<String> set = new HashSet<>();
        // Same encoding as saved(), so the two sets compare byte for byte.
        for (byte[] b : all) set.add(new String(b, ISO_8859_1));
        return set;
    }

    private static void recover(ScanImageActivity a) {
        a.findViewById(R.id.recover_btn).performClick();
    }

    @Test
    public void longPressPreviewsPathAndByteItemsWithWatermark() throws Exception {
        put("DCIM/Camera/x.jpg", jpeg(1));
        // A plain photo found by path and a JPEG inside cache.0 found as bytes give one item of
        // each type.
        put("cache.0", cache0(jpeg(2)));
        ScanImageActivity a = scan(2);
        for (int p = 0; p < 2; p++) {
            // A long press opens the preview in state 0, which shows the watermark, with this very
            // ImageData as the extra.
            item(a, p).performLongClick();
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(ShowImageActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(0, intent.getIntExtra("state", -1));
            assertSame(a.adapter.getItem(p), intent.getSerializableExtra("data"));
            ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
            assertEquals(View.VISIBLE, show.findViewById(R.id.shuiyin).getVisibility());
            // Back finishes the preview.
            show.findViewById(R.id.back_btn).performClick();
            assertTrue(show.isFinishing());
        }
    }

    @Test
    public void recoverWithoutChoiceToasts() {
        // With nothing chosen, pressing recover shows this toast.
        recover(Robolectric.buildActivity(ScanImageActivity.class).setup().get());
        assertEquals("您没有选择需要恢复的图片!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberGetsPathAndByteImagesSaved() throws Exception {
        byte[] photo = put("DCIM/Camera/x.jpg", jpeg(1));
        byte[] embedded = jpeg(2);
        put("cache.0", cache0(embedded));
        ScanImageActivity a = scan(2);
        // Adding the device id makes the server answer as member for this device.
        server.addMember(DeviceIdUtil.getDeviceId(a));
        // Clicking recover_ok_text chooses both items here, as the two saved files show.
        a.findViewById(R.id.recover_ok_text).performClick();
        recover(a);
        // Saving happens off the main thread; the loop waits up to ten seconds for two files.
        assertTrue(idleUntil(() -> saved().size() == 2, 10000));
        assertEquals(contents(photo, embedded), saved());
        // Right after saving no screen has started; three seconds of looper time later the done
        // toast shows and RecoverActivity opens.
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("恢复已完成!", ShadowToast.getTextOfLatestToast());
        assertEquals(RecoverActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memberGetsPathImagesAloneSaved() throws Exception {
        byte[] photo = put("DCIM/Camera/x.jpg", jpeg(1));
        ScanImageActivity a = scan(1);
        server.addMember(DeviceIdUtil.getDeviceId(a));
        // Tapping the single item chooses it.
        item(a, 0).performClick();
        recover(a);
        // Compared as a whole set, so an extra file would also keep the wait going.
        assertTrue(idleUntil(() -> contents(photo).equals(saved()), 10000));
    }

    @Test
    public void nonMemberGoesToPay() throws Exception {
        put("DCIM/Camera/x.jpg", jpeg(1));
        put("DCIM/Camera/y.jpg", jpeg(2));
        ScanImageActivity a = scan(2);
        // Both items are chosen; without the device id the server answers as non-member.
        a.findViewById(R.id.recover_ok_text).performClick();
        recover(a);
        // The loading dialog is up while the membership check runs and closes once it answers.
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        assertTrue(idleUntil(() -> !hud.isShowing(), 10000));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        // The pay screen gets the number of chosen images, here 2.
        assertEquals(2, intent.getIntExtra("image_size", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Even after three more seconds nothing was written, so the folder was never created.
        assertFalse(out.exists());
    }

    @Test
    public void unreachableServerSavesNothing() throws Exception {
        put("DCIM/Camera/x.jpg", jpeg(1));
        ScanImageActivity a = scan(1);
        server.addMember(DeviceIdUtil.getDeviceId(a));
        // The device is registered, then the server is stopped, so the check cannot connect.
        server.stop();
        item(a, 0).performClick();
        // Set true by hand so the wait below can see the app reset it after the failed request.
        AppApplication.member_deadline = true;
        recover(a);
        assertTrue(idleUntil(() -> !AppApplication.member_deadline, 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Neither the pay screen nor the recovered list opens, and nothing is saved.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(out.exists());
    }

    @Test
    public void recoveredListOpensPreviewWithoutWatermark() throws Exception {
        // Two 10 KB files of zeros placed straight in the folder; RecoverActivity lists them
        // without any scan.
        Set<String> paths = new HashSet<>(Arrays.asList(storageFile("[万能图片恢复]/a.jpg", 10240).getPath(),
                storageFile("[万能图片恢复]/b.jpg", 10240).getPath()));
        RecoverActivity r = Robolectric.buildActivity(RecoverActivity.class).setup().get();
        RecyclerView rv = r.findViewById(R.id.listview);
        // Counted before the explicit layout, since initLayout fills the adapter during setup.
        assertEquals(2, rv.getAdapter().getItemCount());
        layout(rv);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout).performClick();
        Intent intent = shadowOf(r).getNextStartedActivity();
        // State 1 marks a preview from the recovered list, which hides the watermark.
        assertEquals(1, intent.getIntExtra("state", 0));
        // Either file may come first, since the folder listing order is not fixed.
        assertTrue(paths.contains((String) ((ImageData) intent.getSerializableExtra("data")).getData()));
        ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
        assertEquals(View.GONE, show.findViewById(R.id.shuiyin).getVisibility());
    }

    @Test
    public void payScreenShowsCountAndPrice() {
        // Changed here and restored in tearDown.
        Public_object.getInstance().setOrderPrice("45");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("image_size", 3);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // Count and price are joined into the sentence, here 3 images and a price of 45.
        assertEquals("恢复3张图片需支付45元", ((TextView) pay.findViewById(R.id.pay_text)).getText().toString());
        pay.findViewById(R.id.back_btn).performClick();
        assertTrue(pay.isFinishing());
    }
}
