package dalnoro.gongwen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.app.Activity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotScratchTest {
    static void shot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void shots() throws Exception {
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
        shot(s, "search");
        Intent i = new Intent(s, ResultActivity.class).putExtra("key", "度").putExtra("type", 0);
        ResultActivity r = Robolectric.buildActivity(ResultActivity.class, i).setup().get();
        shot(r, "result0");
        i = new Intent(s, ResultActivity.class).putExtra("key", "没有这个").putExtra("type", 1);
        r = Robolectric.buildActivity(ResultActivity.class, i).setup().get();
        shot(r, "result1");
        shot(Robolectric.buildActivity(SettingsActivity.class).setup().get(), "settings");
        s.findViewById(R.id.ev).performClick();
        shot(s, "about");
        s.findViewById(R.id.eu).performClick();
        shot(s, "links");
        shot(Robolectric.buildActivity(ArticlesActivity.class).setup().get(), "articles");
        shot(Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", "http://x.example/")).setup().get(), "web");
    }
}
