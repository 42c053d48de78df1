/*
 * Tests the scan itself: which files on external storage are accepted, the size limits, the image
 * blocks pulled out of cache.0 files, and stopping early. open routes every AsyncTask of the scan
 * into the static TASKS queue, so nothing is scanned until run drains the queue or a test removes
 * tasks one at a time. jpeg and block build cache.0 contents, and paths and sizeText read the grid
 * back. ScanScreenTest reuses these helpers, so TASKS and the AppApplication choice lists are
 * shared by both classes and reset before each test.
 */
package com.example.kj.fsimagerecover;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.example.kj.fsimagerecover.model.ImageData;

import java.io.ByteArrayOutputStream;
import java.util.*;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The scan: the walk of external storage, its path and size rules, cache.0 extraction, stopping. */
public class ScanTest extends AppTest {
    /** The scan's AsyncTasks; the test runs them, so it knows when the walk is over. */
    static final Queue<Runnable> TASKS = new ConcurrentLinkedQueue<>();

    @Before
    public void clearChoice() {
        // The static choice lists would otherwise carry over from an earlier test.
        AppApplication.choose_indexs.clear();
        AppApplication.choose_paths.clear();
    }

    /** Opens the screen with the walk held back; run() lets it go. */
    static ScanImageActivity open() {
        // TASKS is static, so tasks left over from an earlier test are dropped first.
        TASKS.clear();
        // overrideExecutor turns each AsyncTask's background work into a Runnable added to TASKS,
        // instead of running it on a thread.
        ShadowPausedAsyncTask.overrideExecutor(TASKS::add);
        // setup runs onCreate through onResume, so the scan is started and its first tasks are
        // queued.
        return Robolectric.buildActivity(ScanImageActivity.class).setup().get();
    }

    static void run() {
        // The loop drains in queue order and checks again after each task, so tasks queued by a
        // running task are drained as well.
        while (!TASKS.isEmpty()) {
            TASKS.remove().run();
        }
        // Results that the tasks posted to the main looper are delivered here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Set<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Paths of the grid's items, relative to the storage root. */
    static Set<String> paths(ScanImageActivity a) {
        Set<String> set = new HashSet<>();
        // The + 1 also skips the separator after the root path.
        int root = Environment.getExternalStorageDirectory().getPath().length() + 1;
        for (ImageData d : a.adapter.getList()) {
            // File items hold a path String as data; byte items would fail this cast, so this is
            // used only where every item is a file.
            set.add(((String) d.getData()).substring(root));
        }
        return set;
    }

    /** The size text of the grid cell that shows the item of the given size. */
    static String sizeText(ScanImageActivity a, long size) {
        int i = 0;
        // The loop stops at the first item of exactly this size; if no item has that size, getItem
        // fails once the index runs past the list.
        while (a.adapter.getItem(i).getSize() != size) {
            i++;
        }
        // The scroll lays the cell out so that a view holder exists for it.
        a.recyclerView.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder h = a.recyclerView.findViewHolderForAdapterPosition(i);
        return ((TextView) h.itemView.findViewById(R.id.size)).getText().toString();
    }

    static byte[] jpeg(int length) {
        byte[] b = new byte[length];
        // Bytes from index 2 on are filler, i % 100; the first two bytes are then set to FF D8.
        for (int i = 2; i < length; i++) {
            b[i] = (byte) (i % 100);
        }
        b[0] = -1;
        b[1] = -40;
        return b;
    }

    /** One embedded block: little-endian length, the marker, filler, then the image from FF D8 on. */
    static void block(ByteArrayOutputStream out, int length, byte[] image) {
        // The length is written low byte first: 12288 (0x3000) becomes 00 30 00 00.
        out.write(new byte[] {(byte) length, (byte) (length >> 8), (byte) (length >> 16), (byte) (length >> 24)}, 0, 4);
        byte[] marker = "/local/image/item/".getBytes(java.nio.charset.StandardCharsets.UTF_16LE);
        // In UTF-16LE every character of this ASCII marker ends in a zero byte; dropping the last
        // byte leaves the marker ending on its final character's low byte.
        out.write(marker, 0, marker.length - 1);
        // Three filler bytes come between the marker and the image's FF D8 start.
        out.write(new byte[] {1, 2, 3}, 0, 3);
        out.write(image, 0, image.length);
    }

    @Test
    public void scanListsAcceptedImagesAndClosesAfterTenQuietSeconds() throws Exception {
        storageFile("DCIM/Camera/a.jpg", 12 * 1024);
        storageFile("Pictures/b.png", 20 * 1024);
        // The Download file is refused by its short name, so two images are expected.
        storageFile("Download/c.png", 20 * 1024);
        ScanImageActivity a = Robolectric.buildActivity(ScanImageActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // idleUntil keeps running the looper until the label shows two items or five seconds pass.
        assertTrue(idleUntil(() -> a.scan_num.getText().toString().equals("全部照片(2张)"), 5000));
        long found = System.currentTimeMillis();
        assertEquals("已经扫描到2张", text(dialog, R.id.dialog_scan_num));
        assertEquals(4, ((GridLayoutManager) a.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(set("DCIM/Camera/a.jpg", "Pictures/b.png"), paths(a));
        assertEquals("12KB", sizeText(a, 12 * 1024));
        assertTrue(dialog.isShowing());

        assertTrue(idleUntil(() -> !dialog.isShowing(), 15000));
        // The dialog must close more than nine seconds after the last image appeared, not as soon
        // as the walk ends.
        assertTrue(System.currentTimeMillis() - found > 9000);
        assertEquals(2, a.adapter.getItemCount());
    }

    @Test
    public void scanAcceptsOnlyTheImageFolders() throws Exception {
        // The Download cases differ by one letter of name length (18 accepted, 17 refused), and
        // the same 18-letter name is refused inside the emoji, video and qqmusic folders.
        List<String> accepted = Arrays.asList("DCIM/Camera/a.jpg", "Pictures/Screenshots/b.png",
                "Tencent/MobileQQ/c.jpg", "Tencent/MobileQQ/diskcache/d", "Tencent/MicroMsg/e.png",
                "Tencent/MicroMsg/sns_ad_landingpages/f", "Tencent/MicroMsg/wxacache/g", "DCIM/.thumbnails/h",
                "x/i.cnt", "Download/abcdefghijklmnopqr");
        List<String> refused = Arrays.asList("Download/abcdefghijklmnopq", "Download/photo.jpg",
                "DCIM/Camera/a.gif", "DCIM/.thumbnails/.thumbdata3-1", "emoji/abcdefghijklmnopqr",
                "video/abcdefghijklmnopqr", "qqmusic/abcdefghijklmnopqr");
        for (String p : accepted) {
            storageFile(p, 10 * 1024);
        }
        for (String p : refused) {
            storageFile(p, 10 * 1024);
        }
        ScanImageActivity a = open();
        int[] inserted = {0};
        // Counting insert notifications checks that each accepted item is inserted once and none
        // is reported twice.
        a.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        run();
        assertEquals(new HashSet<>(accepted), paths(a));
        assertEquals(accepted.size(), inserted[0]);
    }

    @Test
    public void scanKeepsSizesFromTenKilobytesToUnderEightMegabytes() throws Exception {
        int mb8 = 8 * 1024 * 1024;
        // The bounds are 10240 ≤ size < 8 MB. least and most pass, under and over fail, and the
        // same limits hold for .thumbnails files and long-named downloads.
        storageFile("DCIM/Camera/least.jpg", 10 * 1024);
        storageFile("DCIM/Camera/most.jpg", mb8 - 1);
        storageFile("DCIM/Camera/under.jpg", 10 * 1024 - 1);
        storageFile("DCIM/Camera/over.jpg", mb8);
        storageFile("DCIM/.thumbnails/under", 10 * 1024 - 1);
        storageFile("Download/abcdefghijklmnopqr", mb8);
        ScanImageActivity a = open();
        run();
        assertEquals(set("DCIM/Camera/least.jpg", "DCIM/Camera/most.jpg"), paths(a));
    }

    @Test
    public void cacheFileBlocksBecomeByteItems() throws Exception {
        // Two blocks of 12288 and 10247 bytes become two items.
        byte[] first = jpeg(12 * 1024);
        byte[] second = jpeg(10 * 1024 + 7);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        block(out, first.length, first);
        block(out, second.length, second);
        // Here cache.0 sits in a subfolder; the next test puts it at the storage root.
        put("qq/cache.0", out.toByteArray());
        ScanImageActivity a = open();
        run();
        assertTrue(idleUntil(() -> a.adapter.getItemCount() == 2, 5000));
        // A byte item reports type 1 and carries the image bytes themselves, from FF D8 on, as its
        // data.
        assertEquals(1, a.adapter.getItem(0).getType());
        assertArrayEquals(first, (byte[]) a.adapter.getItem(0).getData());
        assertArrayEquals(second, (byte[]) a.adapter.getItem(1).getData());
        assertEquals("12KB", sizeText(a, first.length));
        assertEquals("全部照片(2张)", a.scan_num.getText().toString());
        assertEquals("已经扫描到2张", text(ShadowDialog.getLatestDialog(), R.id.dialog_scan_num));
    }

    @Test
    public void cacheBlocksUnderTenKilobytesPastTheEndOrWithoutStartAreSkipped() throws Exception {
        byte[] least = jpeg(10 * 1024);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The blocks are: all zeros with no FF D8 start; 10239 bytes, under the limit; exactly
        // 10240 bytes, kept; and a block declaring 12000 bytes with only 11000 left in the file.
        block(out, 12 * 1024, new byte[12 * 1024]);
        block(out, 10 * 1024 - 1, jpeg(10 * 1024 - 1));
        block(out, least.length, least);
        block(out, 12000, jpeg(11000));
        put("cache.0", out.toByteArray());
        ScanImageActivity a = open();
        run();
        assertTrue(idleUntil(() -> a.adapter.getItemCount() > 0, 5000));
        // A further 300 ms of idling gives any late item time to appear before the count is
        // checked.
        idleUntil(() -> false, 300);
        assertEquals(1, a.adapter.getItemCount());
        assertArrayEquals(least, (byte[]) a.adapter.getItem(0).getData());
    }

    @Test
    public void stoppingTheScanKeepsWhatWasFoundAndShowsTheListOnce() throws Exception {
        storageFile("abcdefghijklmnopqrst", 20 * 1024);
        storageFile("DCIM/Camera/b.jpg", 20 * 1024);
        storageFile("Pictures/c.jpg", 20 * 1024);
        ScanImageActivity a = open();
        // Only the first queued task runs, and it finds just the 20-letter file at the root.
        TASKS.remove().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("全部照片(1张)", a.scan_num.getText().toString());

        Dialog scan = ShadowDialog.getLatestDialog();
        // Cancelling swaps the progress dialog for a confirmation; confirming stops the scan but
        // keeps the screen open.
        scan.findViewById(R.id.cancel_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertFalse(scan.isShowing());
        assertTrue(ask.isShowing());
        assertEquals("退出", text(ask, R.id.back_btn));
        ask.findViewById(R.id.back_btn).performClick();
        assertFalse(ask.isShowing());
        assertFalse(a.isFinishing());

        // The next task still runs, but the stopped scan adds none of its files.
        TASKS.remove().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(set("abcdefghijklmnopqrst"), paths(a));
        // Once shown, the list is not replaced again by the scan: a filter chosen now stays.
        ScanScreenTest.pick(a, R.id.allphoto_btn, R.id.list_id_popview, 0, 1);
        // Draining the remaining tasks leaves the filtered, empty list untouched.
        run();
        assertEquals(0, a.adapter.getItemCount());
    }
}
