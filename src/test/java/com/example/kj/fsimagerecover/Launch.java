/*
 * Drives the whole app end to end under Robolectric. A local membership server runs for the class,
 * and its address reaches the app through the http_url property before the application is created.
 * The single test mirrors a host folder into emulated storage and starts the activity the manifest
 * names as launcher. It then turns the main looper until scanning ends, prints the grid's contents
 * and saves a screenshot.
 */
package com.example.kj.fsimagerecover;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: mvn test -Dtest=Launch -Dsdcard=DIR. Copies DIR into external storage, starts the
 * membership stand-in, launches the launcher activity, waits for the scan dialog to close, prints
 * what the screen shows and writes target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch extends AppTest {
    private static MembershipServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MembershipServer.start(0);
        // Set in BeforeClass so that AppApplication.onCreate, which runs when Robolectric builds
        // the application for the test, reads this address instead of the built-in one.
        System.setProperty("http_url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        String sdcard = System.getProperty("sdcard");
        // Fails at once with a hint when -Dsdcard is not given.
        assertNotNull("give the storage folder with -Dsdcard=DIR", sdcard);
        Path from = Paths.get(sdcard);
        Path to = Environment.getExternalStorageDirectory().toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Each walked path keeps its place relative to DIR, so DIR/DCIM/x.jpg lands at
                // storage/DCIM/x.jpg; DIR itself maps to the storage root.
                Path t = to.resolve(from.relativize(p).toString());
                // walk visits a folder before its contents, so directories exist before files are
                // copied into them; existing files are replaced.
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }

        Context context = RuntimeEnvironment.getApplication();
        // The launcher is read from the manifest rather than named here, so the test follows
        // whichever screen the app starts with.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The raw Class cast is needed because the class is only known at runtime; setup drives it
        // through create, start, resume and visible as a device would.
        Activity activity = (Activity) Robolectric.buildActivity((Class) Class.forName(intent.getComponent().getClassName()), intent).setup().get();

        // The most recent dialog is taken to be the scan dialog; the wait below depends on that.
        Dialog scan = ShadowDialog.getLatestDialog();
        // Up to two minutes of main-looper turns while background work runs; fails if the dialog
        // is still up.
        assertTrue("scan dialog never closed", idleUntil(() -> !scan.isShowing(), 120_000));
        idleUntil(() -> false, 2_000); // lets the grid lay out and the thumbnails load

        // Prints the scan count text, then the adapter total against the children actually laid
        // out, since the grid only binds what fits on screen.
        System.out.println(((TextView) activity.findViewById(R.id.scan_num)).getText());
        RecyclerView grid = activity.findViewById(R.id.listview);
        System.out.println("grid: " + grid.getAdapter().getItemCount() + " items, " + grid.getChildCount() + " on screen");
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            RecyclerView.ViewHolder holder = grid.getChildViewHolder(item);
            // The cast assumes every item layout has a TextView with id size.
            System.out.println("item " + holder.getAdapterPosition() + ": " + holder.getClass().getSimpleName()
                    + " type " + holder.getItemViewType() + ", " + ((TextView) item.findViewById(R.id.size)).getText());
        }

        View decor = activity.getWindow().getDecorView();
        // Sized to the laid-out window; 360x640 dp at xhdpi gives 720x1280 pixels when the decor
        // fills the screen.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap)); // a first frame starts Glide's fade-ins; a second draws them done
        // Advancing the main looper's clock by a second lets the fades finish before the second
        // draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory, so under Maven the file lands in the module's target
        // folder.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
