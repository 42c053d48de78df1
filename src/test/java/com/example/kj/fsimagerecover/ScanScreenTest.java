/*
 * Tests the scan screen after a scan has finished, driving the activity on Robolectric's main
 * looper. Each test creates files in external storage, opens the screen with the walk held back by
 * ScanTest.open, drains the queued tasks with run, and then calls end to close the progress dialog
 * and post the timer's message. Helpers then tap grid cells, choose rows in the filter and sort
 * popups with pick, and read back the grid, the count label and the static choice lists in
 * AppApplication. The call order open, run, end matters: end dismisses whichever dialog was shown
 * last.
 */
package com.example.kj.fsimagerecover;

import static com.example.kj.fsimagerecover.ScanTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.signature.StringSignature;
import com.example.kj.fsimagerecover.model.ImageData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The scan screen once the scan has found its images: choosing, filters, sorts, support, leaving. */
public class ScanScreenTest extends AppTest {

    @Before
    public void clearChoice() {
        // choose_indexs and choose_paths are static, so a choice left by one test would leak into
        // the next test's assertions.
        AppApplication.choose_indexs.clear();
        AppApplication.choose_paths.clear();
    }

    /** Scans the given files (10 KB, 11 KB, ...) to the end: dialog closed, list shown. */
    static ScanImageActivity scanned(String... files) throws Exception {
        for (int i = 0; i < files.length; i++) {
            // Sizes step by 1 KB in argument order, so with three files the first is 10 KB and the
            // third 12 KB; sizes() divides by 1024, which lets the sort test compare 10, 11, 12.
            storageFile(files[i], (10 + i) * 1024);
        }
        // open queues the walk, run drains it, and end takes the place of the quiet period the
        // timer would otherwise wait out.
        ScanImageActivity a = open();
        run();
        end(a);
        return a;
    }

    /** What the idle timer does when the scan is over; later timer ticks leave the list alone. */
    static void end(ScanImageActivity a) {
        // This dismisses the latest dialog, which is the scan's progress dialog only if no other
        // dialog was shown after it.
        ShadowDialog.getLatestDialog().dismiss();
        // Message 2 is sent straight to the activity's handler instead of waiting for the timer;
        // idle then delivers it on the main looper.
        a.handler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the button's popup, checks it sits under the button and marks the current choice, then chooses. */
    static void pick(ScanImageActivity a, int button, int list, int current, int choice) {
        TextView b = a.findViewById(button);
        b.performClick();
        // The shadow application returns the most recently shown popup, so this must come right
        // after the click that opens it.
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing() && !popup.isAboveAnchor());
        // mAnchor is PopupWindow's private WeakReference to its anchor view; comparing it proves
        // the popup hangs from this very button.
        assertSame(b, ((WeakReference<?>) ReflectionHelpers.getField(popup, "mAnchor")).get());
        ListView lv = popup.getContentView().findViewById(list);
        // Exactly the row at index current must show the pop_selected drawable. For example, with
        // current 0 and three rows, the expected marks are true, false, false.
        for (int p = 0; p < lv.getCount(); p++) {
            ImageView img = lv.getAdapter().getView(p, null, lv).findViewById(R.id.pop_img);
            assertEquals(p == current, img.getDrawable() != null
                    && shadowOf(img.getDrawable()).getCreatedFromResId() == R.mipmap.pop_selected);
        }
        // getView builds a fresh row; that row is both the click target and the source of the
        // label that the button must take.
        View cell = lv.getAdapter().getView(choice, null, lv);
        // The index is passed as both position and id.
        lv.performItemClick(cell, choice, choice);
        // The idle lets the posted work from the click (the popup dismissal and the list refresh)
        // run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertEquals(((TextView) cell.findViewById(R.id.pop_text)).getText().toString(), b.getText().toString());
    }

    /** The grid cell of item i; its root is the "layout" view that a tap goes to. */
    static View cell(ScanImageActivity a, int i) {
        // The idle lets the RecyclerView lay out after any change;
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, which
        // would throw here.
        shadowOf(Looper.getMainLooper()).idle();
        return a.recyclerView.findViewHolderForAdapterPosition(i).itemView;
    }

    static boolean marked(ScanImageActivity a, int i) {
        // A visible hide_layout overlay is how a cell shows it is chosen.
        return cell(a, i).findViewById(R.id.hide_layout).getVisibility() == View.VISIBLE;
    }

    static String num(ScanImageActivity a) {
        return a.scan_num.getText().toString();
    }

    static List<Long> sizes(ScanImageActivity a) {
        List<Long> l = new ArrayList<>();
        for (ImageData d : a.adapter.getList()) {
            // Integer division floors, so 10240 bytes gives 10 and 11263 bytes also gives 10.
            l.add(d.getSize() / 1024);
        }
        return l;
    }

    static boolean selectedIcon(TextView t) {
        // Index 0 of getCompoundDrawables is the left drawable.
        return shadowOf(t.getCompoundDrawables()[0]).getCreatedFromResId() == R.mipmap.new_apily_selected;
    }

    @Test
    public void tapTogglesAnItemAndSelectAllTogglesEveryItem() throws Exception {
        ScanImageActivity a = scanned("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "Pictures/c.jpg");
        TextView all = a.findViewById(R.id.recover_ok_text);
        TextView chosen = a.findViewById(R.id.choose_num);
        // One tap on cell 1 (the 11 KB file) marks only that cell and puts that item alone in
        // choose_paths; a second tap undoes both.
        cell(a, 1).performClick();
        assertTrue(marked(a, 1) && !marked(a, 0) && !marked(a, 2));
        assertEquals("已选1张", chosen.getText().toString());
        assertEquals(Collections.singletonList(a.adapter.getItem(1)), AppApplication.choose_paths);
        cell(a, 1).performClick();
        assertFalse(marked(a, 1));
        assertEquals("已选0张", chosen.getText().toString());
        assertTrue(AppApplication.choose_paths.isEmpty());

        // Select-all adds every listed item in list order and switches the button's label and left
        // icon; a second press empties both choice lists and every mark.
        all.performClick();
        assertEquals("全不选", all.getText().toString());
        assertTrue(selectedIcon(all));
        assertEquals(a.adapter.getList(), AppApplication.choose_paths);
        assertTrue(marked(a, 0) && marked(a, 1) && marked(a, 2));
        all.performClick();
        assertEquals("全选", all.getText().toString());
        assertFalse(selectedIcon(all));
        assertTrue(AppApplication.choose_indexs.isEmpty() && AppApplication.choose_paths.isEmpty());
        assertFalse(marked(a, 0) || marked(a, 1) || marked(a, 2));
    }

    @Test
    public void choicesFollowTheirItemsThroughSortsAndSelectAll() throws Exception {
        ScanImageActivity a = scanned("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "DCIM/Camera/c.jpg");
        // Row 2 sorts ascending, so item 0 becomes the 10 KB file, which is then chosen.
        pick(a, R.id.photosize_btn, R.id.list_id_popview3, 0, 2);
        ImageData small = a.adapter.getItem(0);
        cell(a, 0).performClick();
        // The descending sort moves the chosen 10 KB item to position 2; its mark must move with
        // it rather than stay at position 0.
        pick(a, R.id.photosize_btn, R.id.list_id_popview3, 2, 1);
        assertTrue(marked(a, 2) && !marked(a, 0));
        cell(a, 0).performClick();
        // choose_paths keeps tap order: the small file first, then the 12 KB file now at position
        // 0.
        assertEquals(Arrays.asList(small, a.adapter.getItem(0)), AppApplication.choose_paths);
        assertEquals("已选2张", ((TextView) a.findViewById(R.id.choose_num)).getText().toString());
        // After select-all, the set equals the list and the size is 3, so the two items already
        // chosen are not added twice.
        a.findViewById(R.id.recover_ok_text).performClick();
        assertEquals(new HashSet<>(a.adapter.getList()), new HashSet<>(AppApplication.choose_paths));
        assertEquals(3, AppApplication.choose_paths.size());
    }

    @Test
    public void selectAllUnderAFilterSelectsOnlyTheShownItems() throws Exception {
        ScanImageActivity a = scanned("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "Tencent/MicroMsg/c.jpg");
        // Source row 2 leaves only the third file; select-all then records index "0", its position
        // in the filtered list, not its position among all items.
        pick(a, R.id.allphoto_btn, R.id.list_id_popview, 0, 2);
        a.findViewById(R.id.recover_ok_text).performClick();
        assertEquals(Collections.singletonList("0"), AppApplication.choose_indexs);
        assertEquals(a.adapter.getList(), AppApplication.choose_paths);
        assertEquals(set("Tencent/MicroMsg/c.jpg"), paths(a));
    }

    @Test
    public void sourceFilterShowsEachFoldersImagesWithItsCount() throws Exception {
        // Eight files spread over folders; each source row must show exactly its own group, and
        // the count label carries the row's name and count.
        ScanImageActivity a = scanned("DCIM/Camera/a.jpg", "Pictures/b.png", "Tencent/MicroMsg/c.jpg",
                "Tencent/MicroMsg/wxacache/d", "Tencent/MicroMsg/sns_ad_landingpages/e", "Tencent/MobileQQ/f.png",
                "Tencent/MobileQQ/diskcache/g", "Download/abcdefghijklmnopqr");
        pick(a, R.id.allphoto_btn, R.id.list_id_popview, 0, 1);
        assertEquals(set("DCIM/Camera/a.jpg", "Pictures/b.png"), paths(a));
        assertEquals("手机相册(2张)", num(a));
        pick(a, R.id.allphoto_btn, R.id.list_id_popview, 1, 2);
        assertEquals(set("Tencent/MicroMsg/c.jpg", "Tencent/MicroMsg/wxacache/d",
                "Tencent/MicroMsg/sns_ad_landingpages/e"), paths(a));
        assertEquals("微信图片(3张)", num(a));
        pick(a, R.id.allphoto_btn, R.id.list_id_popview, 2, 3);
        assertEquals(set("Tencent/MobileQQ/f.png", "Tencent/MobileQQ/diskcache/g"), paths(a));
        assertEquals("QQ图片(2张)", num(a));
        // Row 4 shows the camera file again beside the long-named download, so the groups can
        // overlap.
        pick(a, R.id.allphoto_btn, R.id.list_id_popview, 3, 4);
        assertEquals(set("DCIM/Camera/a.jpg", "Download/abcdefghijklmnopqr"), paths(a));
        assertEquals("其他图片(2张)", num(a));
        // Row 0 brings back all eight items.
        pick(a, R.id.allphoto_btn, R.id.list_id_popview, 4, 0);
        assertEquals(8, a.adapter.getItemCount());
        assertEquals("全部图片(8张)", num(a));
    }

    @Test
    public void timeFilterShowsRecentAndEarliestWeeks() throws Exception {
        Calendar c = Calendar.getInstance();
        // in.jpg is set one minute inside the last seven days, so it counts as recent.
        c.add(Calendar.DATE, -7);
        storageFile("Pictures/in.jpg", 20 * 1024).setLastModified(c.getTimeInMillis() + 60 * 1000);
        c.add(Calendar.DATE, -30);
        // t0 lies 37 days back, rounded down to a whole second so that the one-second edges below
        // do not depend on the clock's milliseconds.
        long t0 = c.getTimeInMillis() / 1000 * 1000;
        storageFile("Pictures/e0.jpg", 20 * 1024).setLastModified(t0);
        // 604800 seconds is seven days, so e1 is one second inside the first week from the
        // earliest file and e2 sits exactly on its end; the expected result shows the week is
        // half-open.
        storageFile("Pictures/e1.jpg", 20 * 1024).setLastModified(t0 + 604799 * 1000L);
        storageFile("Pictures/e2.jpg", 20 * 1024).setLastModified(t0 + 604800 * 1000L);
        File cut = storageFile("DCIM/Camera/cut.jpg", 20 * 1024);
        ScanImageActivity a = open();
        // Only the first three queued walk tasks run here; the rest wait until cut.jpg's time has
        // been set.
        for (int i = 0; i < 3; i++) {
            TASKS.remove().run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The last folder is scanned and 最近删除 chosen within one clock second, so that cut.jpg
        // is exactly 7 days old when the app takes its cutoff.
        while (System.currentTimeMillis() % 1000 > 300) {
            Thread.sleep(10);
        }
        c = Calendar.getInstance();
        c.add(Calendar.DATE, -7);
        // cut.jpg is set exactly seven days old at a whole second; the checks below show it
        // belongs to neither the recent filter nor the earliest filter.
        cut.setLastModified(c.getTimeInMillis() / 1000 * 1000);
        run();
        end(a);
        pick(a, R.id.deletetime_btn, R.id.list_id_popview2, 0, 1);
        assertEquals(set("Pictures/in.jpg"), paths(a));
        assertEquals("最近删除(1张)", num(a));
        pick(a, R.id.deletetime_btn, R.id.list_id_popview2, 1, 2);
        assertEquals(set("Pictures/e0.jpg", "Pictures/e1.jpg"), paths(a));
        assertEquals("最早删除(2张)", num(a));
        // Row 0 shows all five files again.
        pick(a, R.id.deletetime_btn, R.id.list_id_popview2, 2, 0);
        assertEquals(5, a.adapter.getItemCount());
        assertEquals("删除时间(5张)", num(a));
    }

    @Test
    public void earliestTimeFilterOnAnEmptyScanShowsNone() throws Exception {
        // With no items there is no earliest time at all; the filter must still give a count of
        // zero instead of failing.
        ScanImageActivity a = scanned();
        pick(a, R.id.deletetime_btn, R.id.list_id_popview2, 0, 2);
        assertEquals("最早删除(0张)", num(a));
    }

    @Test
    public void sizeSortOrdersTheListBothWays() throws Exception {
        ScanImageActivity a = scanned("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "DCIM/Camera/c.jpg");
        // Row 2 sorts by size ascending and row 1 descending, as the two size lists show.
        pick(a, R.id.photosize_btn, R.id.list_id_popview3, 0, 2);
        assertEquals(Arrays.asList(10L, 11L, 12L), sizes(a));
        pick(a, R.id.photosize_btn, R.id.list_id_popview3, 2, 1);
        assertEquals(Arrays.asList(12L, 11L, 10L), sizes(a));
        // After a sort, the count label names all photos with the full count.
        assertEquals("全部照片(3张)", num(a));
    }

    @Test
    public void cellsShowSizesInWholeKilobytesOrMegabytes() throws Exception {
        // Each size sits on or beside a kilobyte or megabyte edge, and every displayed value is
        // floored. For example, 11 KB − 1 shows 10KB, 1 MB − 1 shows 1023KB, and 1536 KB shows
        // 1MB.
        int kb = 1024, mb = 1024 * 1024;
        storageFile("DCIM/Camera/a.jpg", 11 * kb - 1);
        storageFile("DCIM/Camera/b.jpg", mb - 1);
        storageFile("DCIM/Camera/c.jpg", mb);
        storageFile("DCIM/Camera/d.jpg", 1536 * kb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Three cache blocks repeat the edge cases as byte items: 1 MB − 2, 1 MB + 1 and 2047 KB.
        for (int size : new int[] {mb - 2, mb + 1, 2047 * kb}) {
            block(out, size, jpeg(size));
        }
        put("cache.0", out.toByteArray());
        ScanImageActivity a = open();
        run();
        // Four files plus three blocks make seven items; the wait polls for up to five seconds.
        assertTrue(idleUntil(() -> a.adapter.getItemCount() == 7, 5000));
        // Files (a path) and cache.0 blocks (bytes) have cells of their own kinds.
        assertEquals("10KB", sizeText(a, 11 * kb - 1));
        assertEquals("1023KB", sizeText(a, mb - 1));
        assertEquals("1MB", sizeText(a, mb));
        assertEquals("1MB", sizeText(a, 1536 * kb));
        assertEquals("1023KB", sizeText(a, mb - 2));
        assertEquals("1MB", sizeText(a, mb + 1));
        assertEquals("1MB", sizeText(a, 2047 * kb));
    }

    @Test
    public void supportOpensQqChatOrAsksToInstallQq() throws Exception {
        ScanImageActivity a = open();
        // With checkActivities on, an intent that no activity resolves is not started, so the
        // first tap ends in a toast and no started activity.
        shadowOf(a.getApplication()).checkActivities(true);
        a.findViewById(R.id.kefu_img_id).performClick();
        assertEquals("请检查是否安装QQ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"));
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "Chat";
        // Registering an activity for this exact chat URI lets the second tap start an ACTION_VIEW
        // intent carrying that data.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(chat, qq);
        a.findViewById(R.id.kefu_img_id).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(chat.getData(), started.getData());
        // The count stays at one, so the successful tap shows no toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void leavingAsksFirstAndClearsTheChoice() throws Exception {
        ScanImageActivity a = scanned("DCIM/Camera/a.jpg");
        cell(a, 0).performClick();
        a.findViewById(R.id.back_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("离开", text(ask, R.id.back_btn));
        ask.findViewById(R.id.cancel_btn).performClick();
        assertFalse(ask.isShowing());
        assertFalse(a.isFinishing());
        assertEquals(1, AppApplication.choose_paths.size());

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key reshows the same dialog object with the same label, so the screen keeps a
        // single leave dialog.
        assertTrue(ask.isShowing());
        assertEquals("离开", text(ask, R.id.back_btn));
        ask.findViewById(R.id.back_btn).performClick();
        // Only the dialog's leave button finishes the screen, and it also empties both choice
        // lists.
        assertTrue(a.isFinishing());
        assertTrue(AppApplication.choose_indexs.isEmpty() && AppApplication.choose_paths.isEmpty());
    }

    @Test
    public void closingTheScreenStopsTheIdleTimer() {
        // setup runs create, start and resume, so the timer already exists when it is read by
        // reflection.
        ActivityController<ScanImageActivity> c = Robolectric.buildActivity(ScanImageActivity.class).setup();
        Timer timer = ReflectionHelpers.getField(c.get(), "timer");
        c.pause().stop().destroy();
        // Timer.schedule throws IllegalStateException once the timer is cancelled, so this proves
        // destroy cancelled it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void lowMemoryEmptiesGlidesMemoryCache() throws Exception {
        ScanImageActivity a = open();
        // memoryCache is a private Glide field; one entry makes its size nonzero, and the trim
        // callback at TRIM_MEMORY_UI_HIDDEN and onLowMemory must each empty it.
        MemoryCache cache = ReflectionHelpers.getField(Glide.get(a), "memoryCache");
        cache.put(new StringSignature("k"), new SimpleResource<>("v"));
        a.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(0, cache.getCurrentSize());
        cache.put(new StringSignature("k"), new SimpleResource<>("v"));
        a.onLowMemory();
        assertEquals(0, cache.getCurrentSize());
    }
}
