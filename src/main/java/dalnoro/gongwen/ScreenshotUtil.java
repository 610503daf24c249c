/*
 * Captures an activity's current window as a bitmap and saves it as a PNG file. saveScreenshot
 * builds the target path, and captureWindow renders the decor view through its drawing cache and
 * crops away the rows above the visible frame. writeBitmap then compresses the result into the
 * file. All three methods are static and no state is kept between calls.
 */
package dalnoro.gongwen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class ScreenshotUtil
{
    public static String saveScreenshot(Activity activity)
    {
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try
        {
            writer.flush();
        }
        catch (IOException ignored)
        {
        }
        catch (Throwable t)
        {
            throw t;
        }
        // The file name is the current time in milliseconds. Two calls in the same millisecond get
        // the same name, and FileOutputStream overwrites, so the later capture replaces the
        // earlier one.
        String path = activity.getExternalFilesDir(null) + File.separator + System.currentTimeMillis() + ".png";
        // writeBitmap discards its exceptions, so the path is returned whether or not the file was
        // actually written.
        writeBitmap(captureWindow(activity), path);
        return path;
    }

    private static void writeBitmap(Bitmap bitmap, String path)
    {
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try
        {
            writer.flush();
        }
        catch (IOException ignored)
        {
        }
        catch (Throwable t)
        {
            throw t;
        }
        try
        {
            File file = new File(path);
            // try-with-resources closes the stream even when compress throws; that exception then
            // reaches the outer catch and is dropped.
            try (FileOutputStream outputStream = new FileOutputStream(file))
            {
                // PNG is lossless, so the quality value 70 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 70, outputStream);
                outputStream.flush();
            }
        }
        catch (Exception ignored)
        {
        }
    }

    private static Bitmap captureWindow(Activity activity)
    {
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try
        {
            writer.flush();
        }
        catch (IOException ignored)
        {
        }
        catch (Throwable t)
        {
            throw t;
        }
        View decorView = activity.getWindow().getDecorView();
        // getDrawingCache hands back the cached bitmap only while drawing cache is enabled, so
        // caching is switched on before the cache is built and read.
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap drawingCache = decorView.getDrawingCache();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Cut off the status bar above the visible frame
        int statusBarHeight = frame.top;
        WindowManager windowManager = activity.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // A window smaller than the display, as in split-screen, bounds the crop to its cache.
        int width = Math.min(metrics.widthPixels, drawingCache.getWidth());
        int height = Math.min(metrics.heightPixels, drawingCache.getHeight());
        // Rows start at frame.top and span the window height minus that. For example, a window
        // 1920 high with a 72-row status bar gives 1848 rows starting at row 72.
        Bitmap screenshot = Bitmap.createBitmap(drawingCache, 0, statusBarHeight, width, height - statusBarHeight);
        // The cache is destroyed only after the crop is made, because the crop reads its pixels
        // from the cache bitmap.
        decorView.destroyDrawingCache();
        return screenshot;
    }
}
