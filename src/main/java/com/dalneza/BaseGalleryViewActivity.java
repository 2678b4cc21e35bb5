/*
 * Shows the images of one app folder in a grid, filling it from a background thread. A tap opens a
 * viewer, and a long press offers view, delete or share. onCreate binds the adapter to the shared
 * mImagePaths list before loadImages runs, so the worker only hands back a new list, which a
 * UI-thread runnable copies in before notifying the adapter. Grid positions index straight into
 * mImagePaths, and viewImage passes that whole list, with the chosen index, to the subclass's
 * viewer intent. Subclasses supply the capture action and the viewer intent.
 */
package com.dalneza;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ViewSwitcher;

import com.dalneza.utils.CommonUtils;
import com.example.photosuit.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseGalleryViewActivity extends BaseActivity {

    /**
     * Shared with the adapter by reference, so it is cleared and refilled rather than replaced; a
     * new list object would leave the adapter showing the old one.
     */
    private List<String> mImagePaths = new ArrayList<>();
    private LazyAdapter adapter;
    private File mDirectory;
    private ViewSwitcher mSwitcher;
    /**
     * Held so onDestroy can interrupt a listing that is still running.
     */
    private Thread mThread;

    private GridView myGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_gallery);
        mSwitcher = findViewById(R.id.progressCenter);
        myGrid = findViewById(R.id.gridVphoto);
        adapter = new LazyAdapter(this, mImagePaths);
        // The switcher stands in while the list is empty; loadImages switches it to its second
        // child once the listing arrives, even if the folder holds no files.
        myGrid.setEmptyView(mSwitcher);
        myGrid.setLongClickable(true);
        myGrid.setAdapter(adapter);
        myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                viewImage(position);

            }
        });
        myGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

                showOption(position);
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
        loadImages();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showAds();
    }

    public void onNew(View view) {

        // Capture starts only when this activity was launched with any extras; the activity
        // finishes in both cases.
        if (getIntent().getExtras() != null) {
            startCapture();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        try {
            // interrupt only sets the thread's interrupt flag; any exception here is ignored so
            // super.onDestroy still runs.
            if (mThread != null && mThread.isAlive()) {
                mThread.interrupt();
            }
        } catch (Exception ignored) {

        }
        super.onDestroy();
    }

    public void loadImages() {

        // Lists the folder off the UI thread; the adapter's list is only changed on the UI thread.
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    mDirectory = new File(CommonUtils.getExternalStorageDirectory(getApplicationContext()),
                            getResources().getString(R.string.folder_name));
                    // The mkdirs result is not checked, so the canRead test below decides whether
                    // listing goes ahead.
                    if (!mDirectory.exists()) {
                        mDirectory.mkdirs();
                    }
                    if (mDirectory.canRead()) {

                        if (mDirectory.isDirectory()) {
                            File[] files = mDirectory.listFiles();
                            // Paths are collected into a local list so the worker thread never
                            // touches mImagePaths.
                            final List<String> paths = new ArrayList<>();
                            for (int i = 0; i < files.length; i++) {
                                paths.add(files[i].getAbsolutePath());
                            }

                            // Reverses whatever order listFiles returned, e.g. [a, b, c] becomes
                            // [c, b, a].
                            Collections.reverse(paths);

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mImagePaths.clear();
                                    mImagePaths.addAll(paths);
                                    mSwitcher.setDisplayedChild(1);
                                    adapter.notifyDataSetChanged();
                                }
                            });

                        } else {
                            // This and the exception below land in the catch and are only printed,
                            // leaving the grid on its empty view.
                            throw new Exception("Path is a not a directory");
                        }
                    } else {
                        throw new Exception("Can't read this path");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    public void showOption(final int position) {

        // The item's index picks the switch case below: 0 view, 1 delete, 2 share.
        final String items[] = new String[]{"View", "Delete", "Share"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        viewImage(position);
                        break;
                    case 1:
                        deleteFile(position);
                        break;
                    case 2:
                        shareWall(position);
                        break;
                }
            }
        });
        // Showing through runOnUiThread lets showOption be called from any thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                builder.create().show();
            }
        });
    }

    private void viewImage(int position) {
        Intent i = getViewIntent();
        i.putExtra("index", position);
        i.putStringArrayListExtra("images", (ArrayList<String>) mImagePaths);
        // On return, onActivityResult shows ads whatever the request code.
        startActivityForResult(i, 300);
    }

    public void deleteFile(int position) {
        // The adapter is null only before onCreate has set it.
        if (adapter == null)
            return;
        File file = new File(mImagePaths.get(position));
        boolean deleted = file.delete();
        // The entry is removed only when the file delete succeeds, so a failed delete leaves the
        // grid unchanged.
        if (deleted) {
            mImagePaths.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    public void shareWall(int position) {

        // Any exception from the lookup or the share call is swallowed, so a bad position does
        // nothing.
        try {
            String filePath = mImagePaths.get(position);
            CommonUtils.onSharePicture(this, filePath);
        } catch (Exception ignored) {

        }
    }

    public abstract void startCapture();

    /**
     * viewImage adds the "index" and "images" extras to whatever this returns; these are the names
     * BasePhotoViewerActivity reads.
     */
    public abstract Intent getViewIntent();


}
