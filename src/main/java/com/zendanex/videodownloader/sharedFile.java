/*
 * Receives a share from another app, stores shared plain text in the static url field, then opens
 * MainActivity and closes itself. Each lifecycle override hands its event to the Enhance library
 * between InjectionUtils markers, either before or after the super call as its @Inject annotation
 * states. Because startActivity is overridden, the launch of MainActivity in onCreate first passes
 * through Enhance.interceptIntent.
 */
package com.zendanex.videodownloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fgl.enhance.Enhance;
import com.fgl.enhance.injection.tools.Inject;
import com.fgl.enhance.injection.tools.InjectionMethod;
import com.fgl.enhance.injection.tools.InjectionUtils;
import com.fgl.enhance.injection.tools.InsertionLocation;

public class sharedFile extends Activity {


    /**
     * Starts empty and keeps its value across launches. A share that is not text/plain leaves it
     * unchanged, and a text share with no EXTRA_TEXT sets it to null.
     */
    public static String url="";
    @Inject( insertion = InsertionLocation.AFTER_SUPER, method = InjectionMethod.INSERT_OR_APPEND)
    @Override
    protected void onStart() { super.onStart();InjectionUtils.START_INJECTION();Enhance.onActivityStart(this);InjectionUtils.END_INJECTION();  }

    @Inject( insertion = InsertionLocation.AFTER_SUPER, method = InjectionMethod.INSERT_OR_APPEND)
    @Override
    protected void onStop() { super.onStop();InjectionUtils.START_INJECTION();Enhance.onActivityStop(this);InjectionUtils.END_INJECTION();  }

    @Inject( insertion = InsertionLocation.START_OF_METHOD, method = InjectionMethod.INSERT_OR_APPEND)
    @Override
    protected void onPause() { InjectionUtils.START_INJECTION();Enhance.onActivityPause(this);InjectionUtils.END_INJECTION();super.onPause();  }

    @Inject( insertion = InsertionLocation.AFTER_SUPER, method = InjectionMethod.INSERT_OR_APPEND)
    @Override
    protected void onResume() { super.onResume();InjectionUtils.START_INJECTION();Enhance.onActivityResume(this);InjectionUtils.END_INJECTION();  }

    @Inject( insertion = InsertionLocation.START_OF_METHOD, method = InjectionMethod.INSERT_OR_APPEND)
    @Override
    protected void onDestroy() { InjectionUtils.START_INJECTION();Enhance.onActivityDestroy(this);InjectionUtils.END_INJECTION();super.onDestroy();   }

    @Inject( insertion = InsertionLocation.START_OF_METHOD, method = InjectionMethod.INSERT_OR_APPEND)
    @Override
    public void onBackPressed() { InjectionUtils.START_INJECTION();Enhance.onActivityBackPressed(this);InjectionUtils.END_INJECTION();super.onBackPressed();  }

    @Inject( insertion = InsertionLocation.START_OF_METHOD, method = InjectionMethod.INSERT_OR_APPEND)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { InjectionUtils.START_INJECTION();Enhance.onActivityResult(this,requestCode,resultCode,data);InjectionUtils.END_INJECTION(); super.onActivityResult(requestCode,resultCode,data);  }

    /**
     * Broadcasts with the action com.fgl.INVOKE are handed to Enhance and never reach the system.
     */
    @Inject( insertion = InsertionLocation.START_OF_METHOD, method = InjectionMethod.INSERT_OR_APPEND)
    @Override
    public void sendBroadcast(Intent intent) { InjectionUtils.START_INJECTION();if (intent.getAction().equals("com.fgl.INVOKE")) { Enhance.emulateBroadcastReceive(this, intent); return;} InjectionUtils.END_INJECTION();super.sendBroadcast(intent);    }

    /**
     * When Enhance.interceptIntent returns true, the intent is dropped and the super call never
     * runs.
     */
    @Inject( insertion = InsertionLocation.START_OF_METHOD, method = InjectionMethod.INSERT_OR_APPEND)
    @Override
    public void startActivity(Intent intent) { InjectionUtils.START_INJECTION();if (Enhance.interceptIntent(this, intent)) {return; }InjectionUtils.END_INJECTION();super.startActivity(intent);    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);Enhance.onActivityCreate(this, savedInstanceState);

        // Get the intent that started this activity
        Intent intent = getIntent();
        String actions = intent.getAction();
        String type = intent.getType();

        // Only ACTION_SEND with a declared MIME type is read, and the type must equal "text/plain"
        // exactly, so a type carrying parameters is ignored.
        if (Intent.ACTION_SEND.equals(actions) && type != null) {
            if ("text/plain".equals(type)) {
                sharedFile.url= intent.getStringExtra(Intent.EXTRA_TEXT);

            }

        }


        // Runs on every launch, whether or not anything was shared; finish takes this activity off
        // the back stack, so pressing back does not return to it.
        startActivity(new Intent(this, MainActivity.class));
        finish();

    }
}
