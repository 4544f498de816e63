/*
 * Checks that creating MainActivity shows a splash dialog whose launch view has the background
 * colour 0xFF1565C0, and that the activity's content is a ReactRootView running the JavaScript
 * component "fnotify".
 */
package com.elnoria.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.soloader.SoLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsSplashAndLoadsComponent() {
        // React Native's JavaScript engine is a native library that the JVM can't load.
        SoLoader.setInTestMode();
        // Only create() is driven, so the splash dialog and the root view must both already exist
        // once onCreate returns, before any start or resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // The launch view is the first child of the dialog's content frame, and its background
        // must be a ColorDrawable or the cast fails.
        View launchScreen = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0xFF1565C0, ((ColorDrawable) launchScreen.getBackground()).getColor());
        // The root view must be the first child of the activity's content frame.
        ReactRootView root = (ReactRootView)
                ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("fnotify", root.getJSModuleName());
    }
}
