/*
 * Takes the file's path as the argument "path" and lets the user edit the part of the name before
 * the last dot, keeping the old extension. After a rename, renameFromDialog is called on every
 * fragment in the same fragment manager that implements OnCompleteListener. On any failure a toast
 * appears and the file stays as it was.
 */
package com.zendanex.videodownloader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

/**
 * Asks for a file's new name, renames it in its folder and tells the list that showed it.
 */
public class dialog_rename extends DialogFragment {

    /** The list that showed the file; it reloads after a rename. */
    interface OnCompleteListener {
        void renameFromDialog();
    }

    /**
     * Arguments outlive recreation, so the path is still there when the dialog is restored.
     */
    static dialog_rename newInstance(String path) {
        dialog_rename dialog = new dialog_rename();
        Bundle args = new Bundle();
        args.putString("path", path);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final File file = new File(getArguments().getString("path"));
        String name = file.getName();
        // The last dot divides the name from the extension: "clip.final.mp4" shows "clip.final"
        // and keeps ".mp4".
        final int dot = name.lastIndexOf('.');
        final EditText input = new EditText(getContext());
        input.setText(dot < 0 ? name : name.substring(0, dot));
        return new AlertDialog.Builder(getContext())
                .setTitle("Rename")
                .setView(input)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String newName = input.getText().toString().trim();
                        // The extension is taken from the original name at the same dot, so the
                        // input field cannot change it.
                        File renamed = new File(file.getParentFile(), newName + (dot < 0 ? "" : file.getName().substring(dot)));
                        // Order matters: an empty name or an existing target stops before
                        // renameTo, so no other file is ever replaced.
                        if (newName.isEmpty() || renamed.exists() || !file.renameTo(renamed)) {
                            Toast.makeText(getContext(), "Sorry we can't rename this file.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Every matching fragment is told, not only the one that opened the
                        // dialog.
                        for (Fragment fragment : getFragmentManager().getFragments()) {
                            if (fragment instanceof OnCompleteListener) {
                                ((OnCompleteListener) fragment).renameFromDialog();
                            }
                        }
                    }
                })
                .create();
    }
}
