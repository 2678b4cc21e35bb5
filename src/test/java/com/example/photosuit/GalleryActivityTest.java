/*
 * Robolectric checks of the gallery over the photos folder: listing order, opening the viewer, the
 * long-press menu's delete and share, and the empty-folder case. setUp writes three small JPEGs.
 * open() builds the screen and waits for its switcher to show the second child before any test
 * reads the grid.
 */
package com.example.photosuit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private File folder;
    private File[] listed;
    private GalleryActivity gallery;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        Photos.forgetFileProviderRoots();
        folder = Photos.folder(RuntimeEnvironment.getApplication());
        for (String name : new String[]{"a", "b", "c"}) {
            Photos.write(new File(folder, name + ".jpg"), 60, 40);
        }
        // Kept in listFiles order; the grid is expected to show these reversed, so listed[2] sits
        // at position 0.
        listed = folder.listFiles();
    }

    private void open(Intent intent) throws Exception {
        gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        grid = gallery.findViewById(R.id.gridVphoto);
        ViewSwitcher switcher = gallery.findViewById(R.id.progressCenter);
        Photos.await(() -> switcher.getDisplayedChild() == 1);
    }

    private AlertDialog longPress(int position) {
        // Calls the long-click listener directly. The menu must offer View, Delete and Share in
        // that order, so item indexes 1 and 2 below mean Delete and Share.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"View", "Delete", "Share"}, shadowOf(options).getItems());
        return options;
    }

    @Test
    public void gridShowsPhotosInReverseOrderAndTapOpensViewer() throws Exception {
        open(new Intent());
        assertEquals(3, grid.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(listed[2 - i].getPath(), grid.getItemAtPosition(i));
        }
        ImageView cell = (ImageView) grid.getChildAt(0);
        // Picasso loads thumbnails asynchronously, so the cell is polled until it holds a decoded
        // bitmap.
        Photos.await(() -> cell.getDrawable() instanceof BitmapDrawable);
        assertTrue(cell.getDrawable() instanceof BitmapDrawable);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent viewer = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // index is the tapped grid position, and images is the list in grid order, so the viewer
        // pages through the same sequence.
        assertEquals(1, viewer.getIntExtra("index", -1));
        assertEquals(grid.getItemAtPosition(2), viewer.getStringArrayListExtra("images").get(2));
    }

    @Test
    public void deleteRemovesOnlyWhatLeavesTheDisk() throws Exception {
        // A non-empty directory, which File.delete cannot remove, so it shows in the grid but
        // stays on disk.
        File undeletable = new File(folder, "d");
        Photos.write(new File(undeletable, "inside.jpg"), 6, 4);
        open(new Intent());
        // Converts its listFiles index to a grid position, since the grid is reversed: with 4
        // entries and listFiles index 3, the position is 0.
        int index = grid.getCount() - 1 - Arrays.asList(folder.listFiles()).indexOf(undeletable);
        shadowOf(longPress(index)).clickOnItem(1);
        // The failed delete keeps the entry, so the count stays at 4.
        assertEquals(4, grid.getCount());
        // Any other position holds a JPEG; deleting it drops the grid to 3 and the folder to 3
        // entries, the directory included.
        shadowOf(longPress(index == 0 ? 1 : 0)).clickOnItem(1);
        assertEquals(3, grid.getCount());
        assertEquals(3, folder.list().length);
    }

    @Test
    public void shareSendsTheFileThroughTheProvider() throws Exception {
        open(new Intent());
        shadowOf(longPress(0)).clickOnItem(2);
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the content URI back and comparing its bytes with listed[2], the file at
        // position 0, shows the provider resolves to that exact file.
        try (InputStream in = gallery.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(listed[2].toPath()), in.readAllBytes());
        }
    }

    @Test
    public void emptyFolderShowsMessageAndNewOpensCaptureOnlyWithExtras() throws Exception {
        for (File file : listed) {
            file.delete();
        }
        folder.delete();
        // The folder itself is gone, not just emptied; direct is the extra that the home screen's
        // My Photos intent carries.
        open(new Intent().putExtra("direct", true));
        assertEquals(0, grid.getCount());
        assertTrue(grid.getEmptyView().isShown());
        HomeActivityTest.click(gallery, "New");
        // With direct set, New starts capture and the gallery finishes.
        assertEquals(CaptureActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gallery.isFinishing());
        open(new Intent());
        HomeActivityTest.click(gallery, "New");
        // Without the extra, New starts nothing and only finishes the gallery.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertTrue(gallery.isFinishing());
    }
}
