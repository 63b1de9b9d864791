/*
 * Runs the app's start-up once under Robolectric and reports what came of it. start() builds
 * MainActivity from either a launcher intent or a VIEW intent, then lets the main looper run
 * posted work and delays for a set stretch of app time. It then prints the activity, its visible
 * fragments, the texts of its window and of each showing dialog, and every activity it started.
 * Last, it draws the decor view into a bitmap and saves that as a PNG. printTexts walks the view
 * tree depth-first and skips any subtree whose root is not VISIBLE.
 */
package start;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import tube.glat.Activities.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host (README): Robolectric plays Android. It creates GlatTubeApp from the
 * manifest, starts MainActivity with the launcher intent (or the deep link given as -Duri=...), runs
 * the main looper for a few seconds of app time, prints what is on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The system property "uri" picks the intent, and its default, the empty string, means a
        // plain launcher start.
        String uri = System.getProperty("uri", "");
        Intent intent = uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Long.getLong reads the "seconds" property, so -Dseconds=10 runs everything due within 10
        // s of app time, and without the property the looper runs for 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("seconds", 5)));

        System.out.println("== Activity: " + activity.getClass().getName());
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f.isVisible())
                System.out.println("== Shown fragment: " + f.getClass().getName());
        System.out.println("== Texts on screen:");
        printTexts(activity.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) {
                System.out.println("== Dialog " + d.getClass().getName() + ":");
                printTexts(d.getWindow().getDecorView());
            }
        Intent next;
        // Each call removes one started intent from the queue, so the loop prints all of them in
        // the order they were started and stops when the queue is empty.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null)
            System.out.println("== Started: " + next);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and with native graphics mode the draw
        // call renders real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // mkdirs creates the target directory when it is missing, and its result is not checked
        // because a directory that already exists serves as well.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Window " + root.getWidth() + "x" + root.getHeight() + " written to " + png.getAbsolutePath());
    }

    private static void printTexts(View v) {
        // A hidden or gone view ends the walk of its whole subtree, so a visible child inside a
        // hidden container is not printed.
        if (v.getVisibility() != View.VISIBLE)
            return;
        // Empty text views are left out, so only words that actually show are listed.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("   " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
    }
}
