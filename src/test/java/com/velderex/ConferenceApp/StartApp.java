/*
 * Starts the app the way a user does: the launcher activity is created, the intent it starts is
 * taken from its shadow, and the DrawerActivity named in that intent is built from that same
 * intent. Once the loading view is hidden, the test prints the action-bar title, each drawer menu
 * entry, the rows of every visible ListView and any error shown. It then draws the window into a
 * bitmap and writes it as a PNG. NATIVE graphics mode makes Robolectric render real pixels, so the
 * bitmap shows the drawn layout.
 */
package com.velderex.ConferenceApp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velderex.ConferenceApp.Activities.DrawerActivity;
import com.velderex.ConferenceApp.Activities.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README.md): starts the app from its launcher against the conference API
 * stand-in, prints what the screen shows and saves it as target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // The class is read from the intent at run time, so the test follows whichever screen the
        // launcher picks. asSubclass throws ClassCastException if that class is not a
        // DrawerActivity.
        Class<?> activityClass = Class.forName(intent.getComponent().getClassName());
        final DrawerActivity activity = (DrawerActivity) Robolectric.buildActivity(activityClass.asSubclass(DrawerActivity.class), intent).setup().get();
        waitFor(() -> loaded(activity));

        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", titled \"" + activity.getSupportActionBar().getTitle() + "\"");
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Drawer: " + menu.getItem(i).getTitle());
        }
        printRows(activity.getWindow().getDecorView());
        View errorLayout = activity.findViewById(R.id.errorLayout);
        // A screen's layout may lack the error views, hence the null check. The message and button
        // texts are printed only while the error layout is visible.
        if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE) {
            System.out.println("Error: " + ((TextView) activity.findViewById(R.id.errorMessageLabel)).getText()
                    + " [" + ((TextView) activity.findViewById(R.id.errorActionButton)).getText() + "]");
        }

        // The window is measured and laid out at 1080x1920 before drawing. A view tree that has
        // never been measured has zero size and would draw nothing into the bitmap.
        View decorView = activity.getWindow().getDecorView();
        decorView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decorView.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * False while the loading layout is missing or still visible. A screen without
     * R.id.loadingLayout would therefore never count as loaded.
     */
    private static boolean loaded(Activity activity) {
        View loadingLayout = activity.findViewById(R.id.loadingLayout);
        return loadingLayout != null && loadingLayout.getVisibility() != View.VISIBLE;
    }

    /**
     * Walks the view tree depth first and prints the rows of each visible ListView, using the rows
     * helper. Parent visibility is not checked, so a visible list inside a hidden group is still
     * printed. A hidden ListView is a ViewGroup, so the walk goes on into its children instead.
     */
    private static void printRows(View view) {
        if (view instanceof ListView && view.getVisibility() == View.VISIBLE) {
            for (String row : rows((ListView) view)) {
                System.out.println("Row: " + row);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printRows(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
