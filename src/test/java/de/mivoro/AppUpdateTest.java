/*
 * Checks the update offer the app starts on launch, once the replacement server has answered its
 * update check. The offer opens in a new task and lists the change log. Install finishes it with
 * RESULT_OK after queuing one download of the APK from that server. Later finishes it with
 * RESULT_CANCELED and queues nothing. One more test builds the offer straight from an Update
 * parsed from JSON and checks that the change log reads the same after the activity is recreated.
 */
package de.mivoro;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.google.gson.Gson;
import com.obreto.android.model.Update;
import com.obreto.android.ui.UpdateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

public class AppUpdateTest extends AppTestCase {

    /** The update offer the application started at its start, once the server has answered. */
    private static Intent offer() {
        // The lambda may only capture effectively final locals, so a one-element array carries the
        // found intent out of it.
        final Intent[] offer = new Intent[1];
        await("the update offer", () -> {
            Intent intent;
            // Each poll drains every started activity, so other intents seen here are consumed and
            // dropped. If several UpdateActivity intents turn up in one drain, the last one wins.
            while ((intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent().getClassName().equals(UpdateActivity.class.getName())) {
                    offer[0] = intent;
                }
            }
            // Returning false makes await run the main looper again, so the server's answer can
            // still arrive; await fails after its 20-second limit.
            return offer[0] != null;
        });
        return offer[0];
    }

    private static Button button(Activity activity, int text) {
        // Matches the button by its shown string among the touchable views, so no view id is
        // needed; when none matches, an AssertionError names the missing text.
        for (android.view.View view : activity.getWindow().getDecorView().getTouchables()) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(activity.getString(text))) {
                return (Button) view;
            }
        }
        throw new AssertionError("no button " + activity.getString(text));
    }

    @Test
    public void newerVersionIsOfferedAndDoneDownloadsTheApk() {
        Intent offer = offer();
        // The mask test passes whatever other flags are set, as long as FLAG_ACTIVITY_NEW_TASK is
        // among them.
        assertTrue((offer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        final UpdateActivity activity = start(UpdateActivity.class, offer);
        assertTrue(texts(activity.findViewById(android.R.id.list)).contains("Neue Version"));

        button(activity, R.string.update_install).performClick();
        assertTrue(activity.isFinishing());
        // The result code is read before teardown, while the finishing activity still holds it.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request is expected, so a second click path or a duplicate enqueue would
        // fail here.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        // The port comes from the same system property, with the same 8080 default, that
        // AppTestCase uses to start the server.
        assertEquals("http://localhost:" + Integer.getInteger("server.port", 8080) + "/mivoro.apk", request.getUri().toString());
        assertEquals("application/vnd.android.package-archive", request.getMimeType());
        assertEquals("Authorization", request.getRequestHeaders().get(0).first);
    }

    @Test
    public void changeLogReadsTheSameAfterARotation() {
        // The change-log line is form-encoded ("+" for a space, "%25" for "%"), so the expected
        // "Bis zu 50% schneller" shows the activity decoding it.
        Update update = new Gson().fromJson("{\"version_code\":2,\"change_log\":[\"Bis+zu+50%25+schneller\"]}", Update.class);
        // Built directly rather than through start(), so no controller enters the teardown list;
        // the test destroys this one itself at its end.
        ActivityController<UpdateActivity> controller = Robolectric.buildActivity(UpdateActivity.class,
                new Intent(context(), UpdateActivity.class).putExtra(UpdateActivity.INTENT_EXTRA_UPDATE, update)).setup();
        // recreate() runs the same destroy-and-create cycle as a rotation; afterwards the list
        // must hold that single line exactly once.
        controller.recreate();
        assertEquals(asList("Bis zu 50% schneller"), texts(controller.get().findViewById(android.R.id.list)));
        controller.pause().stop().destroy();
    }

    @Test
    public void laterClosesTheOfferWithoutDownload() {
        // This waits for the same server-triggered offer as the install test.
        UpdateActivity activity = start(UpdateActivity.class, offer());
        button(activity, R.string.update_later).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf((DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}
