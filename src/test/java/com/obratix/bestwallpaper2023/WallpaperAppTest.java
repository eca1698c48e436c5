/*
 * Drives the app end to end under Robolectric: each test builds MainActivity, clicks a list row,
 * and then uses follow to move into DetailWallpaper or DetailDownloadWallpaper through the
 * recorded Intent. Images load through Glide off the main thread, so awaitImage polls the main
 * looper until the ImageView holds a bitmap before any save or apply. Results are checked through
 * side effects: the file in MainActivity.dir, the latest toast, broadcast intents, and the bitmap
 * the shadow WallpaperManager stores for each flag. openSheet and applyChoice drive the choice
 * sheets through the most recently shown dialog.
 */
package com.obratix.bestwallpaper2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obratix.bestwallpaper2023.config.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** The app as its users run it: each test starts from MainActivity, the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperAppTest {

    @Test
    public void listsWallpapersAndTheSavedJpegsFreshOnReturn() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView wallpapers = main.get().findViewById(R.id.listWallpaper);
        ListView saved = main.get().findViewById(R.id.listDownload);
        // The three rows come from the wall_titles array; the saved list is expected to be empty
        // before any JPEG is written.
        assertEquals(3, wallpapers.getAdapter().getCount());
        assertEquals("Sunset Red", wallpapers.getAdapter().getItem(0));
        assertEquals(0, saved.getAdapter().getCount());

        saveJpeg("Mine");
        // A file without the .jpg ending checks that the filter in onResume leaves it out.
        new File(MainActivity.dir, "notes.txt").createNewFile();
        // Cycling back to resume makes onResume read the folder again; without this the adapter
        // would still hold the empty array.
        main.pause().stop().restart().start().resume();
        assertEquals(1, saved.getAdapter().getCount());
        assertEquals("Mine.jpg", saved.getAdapter().getItem(0));
    }

    @Test
    public void previewShowsTheTappedWallpaperAndBackCloses() throws Exception {
        Activity detail = openWallpaper(1);
        // Position 1 picks the second entry of the title and URL arrays, which the tap copies into
        // Utils.
        assertEquals("file:///android_asset/forest_green.png", Utils.IMAGE_WALL);
        assertEquals("Forest Green", Utils.NAME_WALL);
        awaitImage(detail);
        tapBack(detail);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void savesTheShownWallpaperOnceAsJpeg() throws Exception {
        Activity detail = openWallpaper(0);
        awaitImage(detail);
        detail.findViewById(R.id.layDownload).performClick();
        File file = new File(MainActivity.dir, "Sunset Red.jpg");
        assertTrue(file.exists());
        // A JPEG starts with the start-of-image marker FF D8, so these bytes show the file is
        // really JPEG-encoded and not only named .jpg.
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(head);
        }
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        assertEquals("Saved successfully Sunset Red", ShadowToast.getTextOfLatestToast());
        // The save broadcasts a media-scan intent, and its data path must point to the new file.
        Intent scan = shadowOf(detail.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(file.getPath(), scan.getData().getPath());

        // Backdating the file by 60000 ms lets the second tap prove the file was not written
        // again, because a rewrite would set a fresh modification time.
        long written = file.lastModified();
        file.setLastModified(written - 60000);
        detail.findViewById(R.id.imgDownload).performClick();
        assertEquals(written - 60000, file.lastModified());
        assertEquals("Wallpapers Sunset Red has been downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appliesToLockAndHomeOnlyAfterAChoice() throws Exception {
        Activity detail = openWallpaper(2);
        awaitImage(detail);
        Dialog sheet = openSheet(detail, R.id.laySet);
        // Apply with no radio button checked must keep the sheet open and show no toast.
        sheet.findViewById(R.id.tbApply).performClick();
        assertTrue(sheet.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());

        ((RadioButton) sheet.findViewById(R.id.rdscreenLock)).setChecked(true);
        sheet.findViewById(R.id.tbApply).performClick();
        assertFalse(sheet.isShowing());
        assertEquals("Wallpaper set Lock & Home Screen", ShadowToast.getTextOfLatestToast());
        assertNotNull(wallpaper(WallpaperManager.FLAG_LOCK));
        assertNotNull(wallpaper(WallpaperManager.FLAG_SYSTEM));
        // layProses must be hidden again once the apply has finished.
        assertEquals(View.GONE, detail.findViewById(R.id.layProses).getVisibility());
    }

    @Test
    public void saveOrApplyBeforeTheImageIsShownGivesAnError() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.listWallpaper)).performItemClick(null, 0, 0);
        // Not made visible, so never laid out: Glide waits for a size and shows nothing yet.
        Activity detail = Robolectric.buildActivity(DetailWallpaper.class,
                shadowOf(main).getNextStartedActivity()).create().start().resume().get();
        // Saving before Glide has delivered a drawable must fail with a toast and must write no
        // file.
        detail.findViewById(R.id.layDownload).performClick();
        assertEquals("Error saving wallpaper", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(MainActivity.dir, "Sunset Red.jpg").exists());

        applyChoice(detail, R.id.laySet, R.id.rdscreenLock);
        assertEquals("Error setting wallpaper", ShadowToast.getTextOfLatestToast());
        assertNull(wallpaper(WallpaperManager.FLAG_LOCK));
        // The failed apply must still hide layProses.
        assertEquals(View.GONE, detail.findViewById(R.id.layProses).getVisibility());
    }

    @Test
    public void eachSingleChoiceSetsOnlyItsScreen() throws Exception {
        Activity detail = openWallpaper(0);
        awaitImage(detail);
        // Each choice goes through a different opener; the checks read the bitmap stored for each
        // flag.
        applyChoice(detail, R.id.imgSetWall, R.id.rdScreen);
        assertEquals("Wallpaper set Home Screen", ShadowToast.getTextOfLatestToast());
        assertNotNull(wallpaper(WallpaperManager.FLAG_SYSTEM));
        // rdScreen sets only the home screen, so the lock flag must still hold no bitmap.
        assertNull(wallpaper(WallpaperManager.FLAG_LOCK));

        applyChoice(detail, R.id.imgSetWall, R.id.rdLock);
        assertEquals("Wallpaper set Lock Screen", ShadowToast.getTextOfLatestToast());
        assertNotNull(wallpaper(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void clearedChoiceAsksToSelectAndExitClosesTheSheet() throws Exception {
        Activity detail = openWallpaper(0);
        awaitImage(detail);
        Dialog sheet = openSheet(detail, R.id.imgSetWall);
        ((RadioButton) sheet.findViewById(R.id.rdLock)).setChecked(true);
        ((RadioGroup) sheet.findViewById(R.id.rdGrup)).clearCheck();
        sheet.findViewById(R.id.tbApply).performClick();
        assertEquals(detail.getString(R.string.select), ShadowToast.getTextOfLatestToast());
        assertNull(wallpaper(WallpaperManager.FLAG_LOCK));

        // openSheet returns the latest dialog, so sheet now refers to the newly opened one.
        sheet = openSheet(detail, R.id.laySet);
        sheet.findViewById(R.id.imgExit).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void viewsTheTappedSavedWallpaperAndBackCloses() throws Exception {
        Activity saved = openSaved(true);
        awaitImage(saved);
        tapBack(saved);
        assertTrue(saved.isFinishing());
    }

    @Test
    public void appliesASavedWallpaperOnlyAfterAChoice() throws Exception {
        Activity saved = openSaved(true);
        awaitImage(saved);
        Dialog sheet = openSheet(saved, R.id.imgSetWall);
        // As on the preview screen, Apply with nothing chosen shows no toast.
        sheet.findViewById(R.id.tbApply).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());

        applyChoice(saved, R.id.laySet, R.id.rdLock);
        assertEquals("Wallpaper set Lock Screen", ShadowToast.getTextOfLatestToast());
        assertNotNull(wallpaper(WallpaperManager.FLAG_LOCK));
        assertNull(wallpaper(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void aSavedFileThatCannotBeShownGivesAnErrorOnApply() throws Exception {
        // An empty Saved.jpg cannot be decoded, so awaitImage is skipped here; its bitmap
        // assertion would fail.
        Activity saved = openSaved(false);
        applyChoice(saved, R.id.imgSetWall, R.id.rdScreen);
        assertEquals("Error setting wallpaper", ShadowToast.getTextOfLatestToast());
        assertNull(wallpaper(WallpaperManager.FLAG_SYSTEM));
    }

    private static Activity openWallpaper(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listWallpaper);
        // Position and id are both set to position; performItemClick accepts a null row view.
        list.performItemClick(null, position, position);
        return follow(main, DetailWallpaper.class);
    }

    /** whole: a real JPEG, else an empty file such as a failed save leaves. */
    private static Activity openSaved(boolean whole) throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        if (whole) {
            saveJpeg("Saved");
        } else {
            new File(MainActivity.dir, "Saved.jpg").createNewFile();
        }
        // Pausing and resuming reruns MainActivity.onResume so listDownload picks up Saved.jpg,
        // which is then the only row, row 0.
        main.pause().resume();
        ListView list = main.get().findViewById(R.id.listDownload);
        list.performItemClick(null, 0, 0);
        assertEquals(new File(MainActivity.dir, "Saved.jpg").getPath(), Utils.NAME_WALL_DOWNLOAD);
        return follow(main.get(), DetailDownloadWallpaper.class);
    }

    private static Activity follow(Activity from, Class<? extends Activity> next) {
        // getNextStartedActivity returns the Intent recorded by the last startActivity; the class
        // check makes a wrong target fail here instead of later.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // setup runs the lifecycle through resume and makes the activity visible, so its views get
        // laid out and Glide can load.
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    private static void saveJpeg(String name) throws Exception {
        // A blank 9 by 16 bitmap compressed at quality 90 gives a small, valid JPEG; its pixels do
        // not matter.
        Bitmap bitmap = Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(MainActivity.dir, name + ".jpg"))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Glide decodes off the main thread and posts the result back to it. */
    private static void awaitImage(Activity activity) throws InterruptedException {
        ImageView image = activity.findViewById(R.id.imgDetailWall);
        // Polls at most 500 times with 10 ms sleeps, about 5 seconds, and idles the main looper
        // each time so Glide's posted result is delivered.
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
    }

    private static void tapBack(Activity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.materialToolbar);
        // The toolbar's back arrow has no id here, so it is found by type; every ImageButton child
        // is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    private static Dialog openSheet(Activity activity, int opener) {
        activity.findViewById(opener).performClick();
        // The sheet is taken as the latest dialog, so this must run right after the click that
        // shows it.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    private static void applyChoice(Activity activity, int opener, int choice) {
        Dialog sheet = openSheet(activity, opener);
        ((RadioButton) sheet.findViewById(choice)).setChecked(true);
        sheet.findViewById(R.id.tbApply).performClick();
        // A successful apply closes the sheet, so this fails if the choice was rejected.
        assertFalse(sheet.isShowing());
    }

    private static Bitmap wallpaper(int which) {
        // The shadow WallpaperManager keeps one bitmap per flag; null means that screen was never
        // set.
        WallpaperManager manager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        return shadowOf(manager).getBitmap(which);
    }
}
