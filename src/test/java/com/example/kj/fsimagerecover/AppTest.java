package com.example.kj.fsimagerecover;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of every test class: one Robolectric configuration for all, and the host's part that a
 * device plays for Retrofit (callbacks on the main looper).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Robolectric's VM is not Dalvik; Retrofit picks the main-looper executor only on Dalvik. */
    @BeforeClass
    public static void retrofitOnMainLooper() throws ClassNotFoundException {
        // Retrofit picks its platform once, when retrofit2.Platform is first initialised. Faking
        // Dalvik only for that load makes callbacks post to the main looper, like on a device.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            // Restored in finally, so other code still sees the real VM name even if loading
            // fails.
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Writes a file of the given size under external storage. */
    static File storageFile(String path, int size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // The mkdirs result is ignored, because the folders may already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Writes the bytes under external storage and returns them. */
    static byte[] put(String path, byte[] bytes) throws IOException {
        // storageFile creates the folders and an empty file, which these bytes then overwrite.
        java.nio.file.Files.write(storageFile(path, 0).toPath(), bytes);
        return bytes;
    }

    /** Runs the main looper while background threads work, until the condition holds or time runs out. */
    static boolean idleUntil(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            // Callbacks posted to the main looper run only when it is idled here, so waiting alone
            // would never see them.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // A short pause gives background threads time before the next check.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
