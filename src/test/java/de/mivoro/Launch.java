package de.mivoro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.android.volley.RequestQueue;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import de.mivoro.ui.MainActivity;

/**
 * Starts the app as its host would: the replacement server in-process, a GPS fix (by default in
 * the data's city, or -Dlaunch.location=lat,lng), the launcher activity from the manifest and,
 * with -Dlaunch.drawer=N, drawer position N. Prints what the screen shows and writes
 * target/launch.png. Run with: mvn -B test -Dtest=Launch
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestCase {

    @Test
    public void launch() throws Exception {
        String location = System.getProperty("launch.location");
        if (location != null) {
            String[] latLng = location.split(",");
            setLocation(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
        }
        final AtomicInteger pending = new AtomicInteger();
        App.getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(com.android.volley.Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    pending.incrementAndGet();
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    pending.decrementAndGet();
                }
            }
        });

        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        MainActivity activity = start(MainActivity.class, launcher);
        String drawer = System.getProperty("launch.drawer");
        if (drawer != null) {
            ListView list = (ListView) activity.findViewById(R.id.navigation_drawer_list);
            int position = Integer.parseInt(drawer);
            list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        }
        // Until no request has been open for a second (the location fix comes first, then the list).
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (pending.get() > 0) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }

        View screen = activity.getWindow().getDecorView();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        for (String text : texts(activity.findViewById(R.id.fragmentContainer))) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launch.png");
    }
}
