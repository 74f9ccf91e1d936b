/*
 * Shows CompletedFragment as the whole content and passes it two results that arrive at the
 * activity: the folder chosen for a move and the answer to a permission request. The file to move
 * travels in the static filepath, which is copied into CompletedFragment.filepath before the
 * fragment receives the result under its own request code.
 */
package com.zendanex.videodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

/**
 * The my-videos screen (drawer "myvideo"): the completed files.
 */
public class recyclerview extends AppCompatActivity {
    /** The file that the list's "move" hands to the folder chooser (request 34). */
    public static String filepath = "";
    /**
     * Set in onCreate; both forwarding methods call it and expect it to be non-null.
     */
    CompletedFragment completed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        completed = new CompletedFragment();
        // Replaced on every creation, so after recreation completed points to the new instance.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, completed).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list's move: CompletedFragment moves the file and reloads.
        if (requestCode == 34 && resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
            // The path is set before the call, so it is in place when the fragment handles the
            // result.
            CompletedFragment.filepath = filepath;
            // Request code 34 is translated into the fragment's own code.
            completed.onActivityResult(CompletedFragment.ACTIVITY_CODE_REQUEST_PATH, resultCode, data);
        }
    }

    /** The list asks for storage through this activity; its own code acts on the answer. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        completed.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
