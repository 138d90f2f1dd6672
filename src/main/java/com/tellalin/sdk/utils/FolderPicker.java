/*
 * Shows one AlertDialog per folder, starting at the external storage root. Tapping a subfolder
 * opens a new dialog for that folder, Select passes the shown folder's absolute path to the
 * listener, and Cancel closes only the current dialog.
 */
package com.tellalin.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that lets the user walk the external storage folders and pick one.
 */
public class FolderPicker {
    public interface FolderPickerListener {
        void onFolderSelected(String folderPath);
    }

    private final Activity activity;
    private final FolderPickerListener listener;

    public FolderPicker(Activity activity, FolderPickerListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        show(Environment.getExternalStorageDirectory());
    }

    private void show(final File dir) {
        final List<File> dirs = new ArrayList<>();
        File[] children = dir.listFiles();
        // Only directories are listed; a folder that cannot be read shows no entries but can still
        // be selected.
        if (children != null) for (File f : children) if (f.isDirectory()) dirs.add(f);
        String[] names = new String[dirs.size()];
        // names[i] matches dirs.get(i), so the tapped index picks the same folder.
        for (int i = 0; i < names.length; i++) names[i] = dirs.get(i).getName();
        new AlertDialog.Builder(activity)
                .setTitle(dir.getAbsolutePath())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // A tapped list item closes its own dialog, so each new level replaces the
                        // last one instead of stacking.
                        show(dirs.get(which));
                    }
                })
                .setPositiveButton("Select", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // dir is the folder this dialog shows, not the last one tapped.
                        listener.onFolderSelected(dir.getAbsolutePath());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
