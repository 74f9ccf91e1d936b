/*
 * Launches the app's launcher activity under Robolectric with native graphics, draws its window
 * into a 1080x1920 bitmap written as target/screen.png, then walks the view tree printing visible
 * text. The decor view is measured and laid out at the bitmap's size before drawing, and is then
 * handed to print, which recurses depth first.
 */
package com.zendanex.videodownloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does (README: mvn -B -ntp test -Dtest=StartApp), saves a picture
 * of the screen to target/screen.png and prints what the screen shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the intent the home screen would send; if no launcher activity is declared this
        // is null and the next line throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, so its layout is inflated
        // before it is drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        View screen = activity.getWindow().getDecorView();
        // The view is measured and placed at exactly the bitmap's size, so draw paints the full
        // 1080x1920 area.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getSimpleName() + "; screen saved to " + file.getAbsolutePath());
        print(screen);
    }

    private static void print(View view) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree, because
        // this return comes before the recursion.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // An empty TextView that has a hint prints the hint in brackets instead.
        if (view instanceof TextView && ((TextView) view).getHint() != null && text.isEmpty()) {
            text = "[" + ((TextView) view).getHint() + "]";
        }
        // Views without text print nothing but are still descended into below.
        if (!text.isEmpty()) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
