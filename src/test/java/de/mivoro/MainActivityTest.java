/*
 * Checks that the manifest's launcher intent resolves to MainActivity, that the screen has its
 * toolbar and drawer, and that with AppTestCase's default fix the nearby list shows a restaurant
 * together with its distance.
 */
package de.mivoro;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

import de.mivoro.ui.MainActivity;

public class MainActivityTest extends AppTestCase {

    @Test
    public void launcherStartsMainActivityWithToolbarDrawerAndNearbyList() throws Exception {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertTrue(launcher.getComponent().getClassName().equals(MainActivity.class.getName()));
        final MainActivity activity = start(MainActivity.class, launcher);

        assertTrue(activity.findViewById(R.id.toolbar) instanceof Toolbar);
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        // Both the name and its distance come from the server's answer to the fix, so they are
        // awaited anywhere in the window instead of being asserted at once.
        await("restaurants near the fix", () -> texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("Bodega Anker", "0.21 km")));
    }
}
