/*
 * Shows a bottom navigation bar whose choices replace the whole content view with one of two
 * layouts, and exits only on a second back press. onCreate attaches the listener before selecting
 * e9, so that selection runs the listener and reinflates a1. Each reinflation of a1 creates a new
 * bar, so the listener re-attaches itself to it.
 */
package dalnoro.gongwen;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class ArticlesActivity extends AppCompatActivity {

    private long lastBackPressTime = 0;
    // click again to exit
    @Override
    public void onBackPressed() {
        // opens a writer on System.out and flushes it, leaving System.out open
        try {
            new OutputStreamWriter(System.out).flush();
        } catch(IOException e) {}
        long currentTime = System.currentTimeMillis();
        // Exits only on a second press within 2000 ms: at 5000 ms it shows the toast, and at 6500
        // ms (1500 later) it exits. The first press always shows the toast because the stored time
        // starts at 0.
        if (currentTime - lastBackPressTime > 2000L) {
            Toast.makeText(this, R.string.click_again_to_exit,
                    Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
        } else {
            System.exit(0);
        }
    }

    // for bottom navigation bar listener
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            boolean ret = true;
            switch (item.getItemId()) {
                case R.id.e8:
                    setContentView(R.layout.a3);
                    break;
                case R.id.e9:
                    setContentView(R.layout.a1);
                    ((BottomNavigationView) findViewById(R.id.cm)).setOnNavigationItemSelectedListener(this);
                    break;
                default:
                    ret = false;
            }
            return ret;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1);
        // init bottom navigation listener
        BottomNavigationView navigationView = findViewById(R.id.cm);
        navigationView.setOnNavigationItemSelectedListener(navigationListener);
        // after that set selected item id
        navigationView.setSelectedItemId(R.id.e9);
    }
}
