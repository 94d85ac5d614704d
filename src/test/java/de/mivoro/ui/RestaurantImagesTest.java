/*
 * Robolectric tests of the restaurant photo features: the gallery grid with its full-screen pager,
 * and the upload flow from a chooser result through decoding, choosing a restaurant and a title,
 * to posting on the stub server. Each test clicks or starts something, takes the intent that was
 * started with next, builds that activity with show, and waits with await until the asynchronous
 * loads settle. Upload tests register MediaScanner under the media authority before anything asks
 * the provider. Outcomes are checked against the server by reading its JSON over HTTP with get.
 * Some tests change static Robolectric settings, such as the AsyncTask executor and how the bitmap
 * factory treats invalid data.
 */
package de.mivoro.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obreto.android.ui.GalleryActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.mivoro.App;
import de.mivoro.AppTestCase;
import de.mivoro.R;
import de.mivoro.model.Image;
import de.mivoro.model.Restaurant;
import de.mivoro.model.RestaurantImage;
import de.mivoro.ui.adapter.RestaurantGalleryAdapter;
import de.mivoro.util.ImageSourceHelper;

/** The photo gallery with its full-screen viewer, uploading a photo. */
public class RestaurantImagesTest extends AppTestCase {

    @Test
    public void galleryShowsTheRestaurantsPhotosAndOpensThemFullScreen() {
        // Restaurant 3 is the case with no photos: its gallery button is there but disabled.
        // Restaurant 2 is the case with two photos.
        assertFalse("Restaurant Bambus has no photos", detail(3).findViewById(R.id.images).isEnabled());
        RestaurantActivity detail = detail(2);
        detail.findViewById(R.id.images).performClick();
        // Taking the next started intent for the gallery class proves that the click launched the
        // gallery; show then builds the activity from that intent.
        RestaurantGalleryActivity gallery = show(RestaurantGalleryActivity.class, next(RestaurantGalleryActivity.class));
        GridView grid = (GridView) gallery.findViewById(R.id.imageGrid);
        // The grid fills asynchronously, so the test waits until both cells exist and both have a
        // drawable instead of asserting right after creation.
        await("two photos loaded", () -> grid.getChildCount() == 2
                && ((ImageView) grid.getChildAt(0)).getDrawable() != null && ((ImageView) grid.getChildAt(1)).getDrawable() != null);
        // Titles are checked in grid order, so any change in how the adapter orders the photos
        // fails here.
        assertEquals(asList("Nachtisch", "Der Gastraum"), asList(((RestaurantImage) grid.getItemAtPosition(0)).getTitle(),
                ((RestaurantImage) grid.getItemAtPosition(1)).getTitle()));

        // Clicking position 1 opens the viewer on the second photo, so the subtitle reads position
        // plus one of the count: "2 von 2".
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        GalleryActivity viewer = show(GalleryActivity.class, next(GalleryActivity.class));
        assertEquals("2 von 2", viewer.getSupportActionBar().getSubtitle());
        // photo() finds the pager page by the end of its Uri, so this waits for the page showing
        // blue.png to get its image.
        await("the photo loaded", () -> photo(viewer, "blue.png").getDrawable() != null);
        // Pages load on the app's one queue, so paging starts no threads.
        for (Fragment page : viewer.getSupportFragmentManager().getFragments()) {
            // The private fields mImageLoader and mRequestQueue are read by reflection, so
            // renaming either field in the gallery library breaks this check.
            assertSame(App.getRequestQueue(), ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mImageLoader"), "mRequestQueue"));
        }

        // A tap on the photo switches to full screen, which is seen as SYSTEM_UI_FLAG_FULLSCREEN
        // on the pager's system UI visibility.
        photo(viewer, "blue.png").performClick();
        View pager = viewer.findViewById(com.obreto.android.R.id.photo_view_pager);
        assertTrue("full screen", (pager.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // The first back press only clears the full-screen flag; the viewer must stay open.
        viewer.onBackPressed();
        assertEquals("Back leaves full screen first", 0, pager.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertFalse(viewer.isFinishing());

        ((ViewPager) pager).setCurrentItem(0);
        // After the pager moves to item 0 the subtitle becomes "1 von 2", so the subtitle follows
        // the current page and not only the start position.
        assertEquals("1 von 2", viewer.getSupportActionBar().getSubtitle());
        // With full screen already off, back finishes the viewer.
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());

        // A cell recycled for a photo without a thumbnail drops the photo it showed.
        ImageView cell = (ImageView) new RestaurantGalleryAdapter(gallery, asList(new RestaurantImage("Ohne Bild", null, null)))
                .getView(0, grid.getChildAt(0), grid);
        // The convertView passed in is grid child 0, which held a loaded photo. The cast shows the
        // adapter leaves a BitmapDrawable with a null bitmap rather than a null drawable.
        assertNull(((BitmapDrawable) cell.getDrawable()).getBitmap());
    }

    @Test
    public void uploadFromTheDrawerTakesThePickedPhotoAChosenRestaurantAndATitle() throws Exception {
        // Upload needs a signed-in user; the end of the test checks that the server recorded the
        // uploader as "anna".
        login();
        // MediaStore.AUTHORITY gets the MediaScanner stub, so requests to the media provider reach
        // a provider instead of finding none.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        MainActivity main = start(MainActivity.class, new Intent(context(), MainActivity.class));
        // Drawer row 4 does not open the upload screen directly; it starts a chooser for a result.
        shadowOf((ListView) main.findViewById(R.id.navigation_drawer_list)).performItemClick(4);
        IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // The chooser wraps a pick intent as its main intent and offers camera capture as its
        // first extra initial intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                ((Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getAction());
        // A cancelled result must start no upload activity, so next returns null.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull("a cancelled pick opens nothing", next(RestaurantImageUploadActivity.class));

        // The gallery app hands back the Uri of a photo on the device.
        File photo = new File(context().getCacheDir(), "IMG_0042.png");
        // The stub server's red.png is copied into the cache dir so that the file Uri points to a
        // real, decodable file. REPLACE_EXISTING lets repeated runs overwrite it.
        Files.copy(Paths.get("stubs/server/images/red.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        RestaurantImageUploadActivity upload = show(RestaurantImageUploadActivity.class, next(RestaurantImageUploadActivity.class));
        await("the preview", () -> ((ImageView) upload.findViewById(R.id.image)).getDrawable() != null);
        // A preview alone is not enough: the upload action stays disabled until a restaurant is
        // chosen.
        assertFalse("no restaurant chosen yet", shadowOf(upload).getOptionsMenu().findItem(R.id.action_upload_image).isEnabled());

        upload.findViewById(R.id.restaurant_image_upload_choose_btn).performClick();
        // The intent is kept because receiveResult needs the same intent to route the selection's
        // result back to the upload screen.
        Intent choose = next(RestaurantSelectionActivity.class);
        RestaurantSelectionActivity selection = show(RestaurantSelectionActivity.class, choose);
        ListView list = (ListView) selection.findViewById(android.R.id.list);
        // The nearby list loads from the server, so the test waits until position 1 holds Bodega
        // Anker before clicking it.
        await("Bodega Anker nearby", () -> ((Restaurant) list.getItemAtPosition(1)).getName().equals("Bodega Anker"));
        list.performItemClick(null, 1, 0);
        // Robolectric does not pass results between activities on its own. The selection's result
        // code and intent are therefore handed to the upload activity by hand.
        shadowOf(upload).receiveResult(choose, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        assertTrue(texts(upload.findViewById(R.id.content)).contains("Bodega Anker"));

        ((EditText) upload.findViewById(R.id.restaurant_image_upload_description_et)).setText("Tapas am Abend");
        // With the preview, the restaurant and the title in place, the upload action becomes
        // enabled.
        assertTrue(shadowOf(upload).getOptionsMenu().findItem(R.id.action_upload_image).isEnabled());

        // Where the photo cannot be written for sending, nothing is sent and the screen is given back.
        File files = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context().getPackageName() + "/files");
        // The app's external files directory is renamed aside and a plain file is created at its
        // path, so writing the photo there for sending fails. Both calls must return true, or the
        // setup did not take effect.
        File moved = new File(files.getPath() + ".off");
        assertTrue(files.renameTo(moved) && files.createNewFile());
        shadowOf(upload).clickMenuItem(R.id.action_upload_image);
        // On failure the screen shows the error toast, enables the choose button again and hides
        // the progress bar.
        assertEquals(upload.getString(R.string.restaurant_image_upload_error_info), ShadowToast.getTextOfLatestToast());
        assertTrue(upload.findViewById(R.id.restaurant_image_upload_choose_btn).isEnabled());
        assertEquals(View.GONE, upload.findViewById(R.id.progress_bar).getVisibility());
        // The placeholder file is deleted and the directory moved back before the second attempt,
        // which must succeed.
        assertTrue(files.delete() && moved.renameTo(files));

        shadowOf(upload).clickMenuItem(R.id.action_upload_image);
        // A successful upload finishes the activity, so isFinishing marks the end of the request.
        await("the upload done", upload::isFinishing);
        assertEquals(upload.getString(R.string.restaurant_image_upload_success_info), ShadowToast.getTextOfLatestToast());

        // Restaurant 37 is the one chosen above. Two images means the one already on the server
        // plus the new upload, and the new one is expected at index 0.
        JsonArray images = get("/restaurants/37/images").getAsJsonArray("images");
        assertEquals(2, images.size());
        JsonObject uploaded = images.get(0).getAsJsonObject();
        assertEquals("Tapas am Abend", uploaded.get("title").getAsString());
        assertEquals("anna", uploaded.getAsJsonObject("user").get("username").getAsString());
        // Reading at least one byte from detailUrl shows that the server serves the uploaded file.
        assertTrue(new URL(uploaded.getAsJsonObject("image").get("detailUrl").getAsString()).openStream().read() >= 0);
    }

    @Test
    public void uploadFromTheDetailMenuWaitsForTheDecodedPhoto() throws Exception {
        login();
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // The upload starts from the detail menu of restaurant 19, so the restaurant is known
        // before any photo is picked.
        RestaurantActivity lotus = detail(19);
        shadowOf(lotus).clickMenuItem(R.id.action_upload_image);
        IntentForResult chooser = shadowOf(lotus).getNextStartedActivityForResult();
        // The photo handed back cannot be read, so it is never decoded.
        shadowOf(lotus).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(context().getCacheDir(), "IMG_0043.png"))));
        RestaurantImageUploadActivity upload = show(RestaurantImageUploadActivity.class, next(RestaurantImageUploadActivity.class));
        // The failed decode is seen only through the error toast, so the test waits for it.
        await("the decode's end", () -> upload.getString(R.string.restaurant_image_upload_error_info).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(upload.findViewById(R.id.content)).contains("Küche Lotus"));
        // The restaurant is known, but without a decoded preview the upload stays disabled.
        assertFalse(shadowOf(upload).getOptionsMenu().findItem(R.id.action_upload_image).isEnabled());

        // A readable photo, decoded only once the menu is there, as on a device: the restaurant is
        // known, so the preview alone enables the upload.
        File photo = new File(context().getCacheDir(), "IMG_0044.png");
        Files.copy(Paths.get("stubs/server/images/red.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        List<Runnable> decodes = new ArrayList<>();
        // The executor override collects AsyncTask runnables instead of running them. This holds
        // the decode back until after the activity has built its options menu.
        ShadowPausedAsyncTask.overrideExecutor(decodes::add);
        shadowOf(lotus).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        RestaurantImageUploadActivity readable = show(RestaurantImageUploadActivity.class, next(RestaurantImageUploadActivity.class));
        // The menu exists before the decode, so the upload must still be disabled here.
        assertFalse(shadowOf(readable).getOptionsMenu().findItem(R.id.action_upload_image).isEnabled());
        // The override is cleared before the queued decodes run, so later tasks execute normally
        // again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        decodes.forEach(Runnable::run);
        await("the preview", () -> ((ImageView) readable.findViewById(R.id.image)).getDrawable() != null);
        // The restaurant came from the detail screen, so the decoded preview alone enables the
        // upload.
        assertTrue(shadowOf(readable).getOptionsMenu().findItem(R.id.action_upload_image).isEnabled());
        shadowOf(readable).clickMenuItem(R.id.action_upload_image);
        await("the upload done", readable::isFinishing);
        // One image on restaurant 19 means the upload succeeded. Restaurant 19 had none before.
        assertEquals(1, get("/restaurants/19/images").getAsJsonArray("images").size());
    }

    @Test
    public void uploadTakesACameraShotAndClosesWhatItReadsAndRefusesContentThatIsNoImage() throws Exception {
        login();
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        RestaurantActivity lotus = detail(19);
        shadowOf(lotus).clickMenuItem(R.id.action_upload_image);
        IntentForResult chooser = shadowOf(lotus).getNextStartedActivityForResult();
        // The camera wrote to the file the chooser named and hands back an intent without data.
        Files.copy(Paths.get("stubs/server/images/red.png"), Paths.get(ImageSourceHelper.getCameraImagePath(context(),
                context().getString(R.string.image_chooser_file_name))), StandardCopyOption.REPLACE_EXISTING);
        // The camera case passes only if the file at that path decodes to a preview.
        assertTrue(decodes(lotus, chooser, new Intent()));

        // The counter goes up on each open and down on each close. A final value of 0 shows that
        // every stream the upload opened was closed.
        final AtomicInteger open = new AtomicInteger();
        Uri picked = Uri.parse("content://media/external/images/media/42");
        shadowOf(context().getContentResolver()).registerInputStreamSupplier(picked, () -> {
            open.incrementAndGet();
            return new ByteArrayInputStream(red()) {
                @Override
                public void close() {
                    open.decrementAndGet();
                }
            };
        });
        assertTrue(decodes(lotus, chooser, new Intent().setData(picked)));
        assertEquals("streams left open", 0, open.get());

        // As on a device, content that is no image decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Uri text = Uri.parse("content://media/external/images/media/43");
        shadowOf(context().getContentResolver()).registerInputStreamSupplier(text, () -> new ByteArrayInputStream("kein Foto".getBytes()));
        // Text bytes behind an image Uri must end in the error toast and no preview.
        assertFalse(decodes(lotus, chooser, new Intent().setData(text)));
        assertEquals(lotus.getString(R.string.restaurant_image_upload_error_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoWhoseImageHasNoSizesHasNoThumbnail() {
        // An Image with no sizes yields a null thumbnail Uri instead of failing.
        assertNull(new RestaurantImage("Nachtisch", null, new Image()).getThumbnailUri(context()));
    }

    /** Hands the chooser's result to the page; true once its photo shows, false on the error toast. */
    private boolean decodes(RestaurantActivity page, IntentForResult chooser, Intent result) {
        // Clearing earlier toasts keeps an old error toast from ending the wait below too early.
        ShadowToast.reset();
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, result);
        final RestaurantImageUploadActivity upload = show(RestaurantImageUploadActivity.class, next(RestaurantImageUploadActivity.class));
        final ImageView image = (ImageView) upload.findViewById(R.id.image);
        // The wait ends on either outcome, a drawable or any toast. The return value then tells
        // which one it was.
        await("the decode's end", () -> image.getDrawable() != null || ShadowToast.shownToastCount() > 0);
        return image.getDrawable() != null;
    }

    /**
     * The checked IOException is wrapped as unchecked, so the input stream supplier lambdas can
     * call this method.
     */
    private static byte[] red() {
        try {
            return Files.readAllBytes(Paths.get("stubs/server/images/red.png"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Plays the device's media provider, which Android asks to scan the camera's file:// output. */
    public static class MediaScanner extends ContentProvider {
        /**
         * call returns an empty Bundle, and every other operation stores nothing and returns null,
         * zero or true.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The lookup skips null fragment entries and matches each ImageFragment by the end of its
     * mUri. If no page matches it throws with the file name, so the test fails with a clear
     * message.
     */
    private static ImageView photo(GalleryActivity viewer, String file) {
        for (Fragment page : viewer.getSupportFragmentManager().getFragments()) {
            if (page != null && ((GalleryActivity.ImageFragment) page).mUri.toString().endsWith(file)) {
                return (ImageView) page.getView().findViewById(com.obreto.android.R.id.image);
            }
        }
        throw new IllegalStateException("no page for " + file);
    }

    /**
     * The URL is api_url plus the resource path. The body is parsed as a UTF-8 JSON object, and
     * try-with-resources closes the stream.
     */
    private static JsonObject get(String resource) {
        try (InputStreamReader reader = new InputStreamReader(new URL(context().getString(R.string.api_url) + resource).openStream(), "UTF-8")) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
