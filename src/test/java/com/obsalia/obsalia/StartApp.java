/*
 * Runs the app under Robolectric with native graphics while the NewsServerRule is in force, and
 * waits until every laid-out row of the news list has its icon bitmap. It then prints the activity
 * name, the action bar title and each row's title, date, comment count and rating. Last, it draws
 * the window's decor view into a bitmap and saves it as a PNG, named for phone or tablet.
 */
package com.obsalia.obsalia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's host here: starts it as the launcher would, with the news server stand-in running,
 * prints the list it shows and writes a screenshot to target/. Run by the README's start command:
 * mvn test -Dtest=StartApp [-Dtablet=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public NewsServerRule server = new NewsServerRule();

    @Test
    public void run() throws Exception {
        // Boolean.getBoolean is true only when the system property "tablet" equals "true",
        // ignoring case; with no property the phone layout is used.
        final boolean tablet = Boolean.getBoolean("tablet");
        if (tablet) {
            // Set before launch so the activity is created under the tablet configuration.
            RuntimeEnvironment.setQualifiers("sw600dp-w1024dp-h768dp-land");
        }
        // The cast is needed for getSupportActionBar below.
        final AppCompatActivity activity = (AppCompatActivity) NewsServerRule.launch().get();
        final ListView list = NewsServerRule.loadedList(activity.getWindow().getDecorView());
        // Rows without an icon view are skipped; the wait ends once no icon's BitmapDrawable lacks
        // a bitmap. This relies on each icon holding a BitmapDrawable.
        NewsServerRule.idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView icon = list.getChildAt(i).findViewById(R.id.news_listitem_icon);
                if (icon != null && ((BitmapDrawable) icon.getDrawable()).getBitmap() == null) {
                    return false;
                }
            }
            return true;
        });
        System.out.println("Started " + activity.getClass().getSimpleName() + ": " + activity.getSupportActionBar().getTitle());
        // getChildCount covers only the rows currently laid out, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.news_listitem_title);
            // A row with a title view is expected to also have the date, comments and rating
            // views.
            if (title != null) {
                TextView date = list.getChildAt(i).findViewById(R.id.news_listitem_date_text);
                TextView comments = list.getChildAt(i).findViewById(R.id.news_listitem_comments_count_text);
                TextView rating = list.getChildAt(i).findViewById(R.id.news_listitem_rating_text);
                System.out.println("  " + title.getText() + " | " + date.getText() + " | comments "
                        + comments.getText() + " | rating " + rating.getText());
            }
        }
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The relative path resolves against the working directory, and the target folder must
        // already exist or FileOutputStream throws.
        File file = new File("target/screenshot-" + (tablet ? "tablet" : "phone") + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
