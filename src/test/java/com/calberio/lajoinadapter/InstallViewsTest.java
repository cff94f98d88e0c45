package com.calberio.lajoinadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import host.TvDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstallViewsTest {

    @Test
    public void waitDialogShowsWhileInstallingAndFailureIsToasted() {
        TvDevice tv = TvDevice.withoutMiddleware();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty brand is neither hubei nor skyworth, so the wait dialog is shown.
        PackageCallbackImpl callback = new PackageCallbackImpl(activity, false, "");
        callback.onInstalling("com.renmevex.tv");
        // Lets posted UI work run before checking the dialog.
        tv.run(100);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        callback.onInstallSuccess("com.renmevex.tv");
        tv.run(100);
        // onInstallSuccess dismisses the wait dialog.
        assertFalse(wait.isShowing());

        callback.onInstallFailure(-1, "");
        tv.run(100);
        // A failure shows a toast even after the dialog is gone.
        assertEquals("安装失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noWaitDialogWhenInvisibleOrForHubeiAndSkyworth() {
        TvDevice tv = TvDevice.withoutMiddleware();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // true as the second argument suppresses the dialog, as do the brands hubei and skyworth
        // below.
        new PackageCallbackImpl(activity, true, "").onInstalling("a");
        new PackageCallbackImpl(activity, false, "hubei").onInstalling("a");
        new PackageCallbackImpl(activity, false, "skyworth").onInstalling("a");
        tv.run(100);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void progressBarFillsItsShareOfTheWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScoreProgressBar bar = new ScoreProgressBar(activity);
        // The bar is measured and laid out at 200 × 40 px so pixel positions map to shares of its
        // width.
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 40);
        bar.setColor("#ffff0000");
        // 150 is drawn as a full bar, so x=195 of 200 is filled and values above 100 do not run
        // past the end.
        bar.setProgress(150);
        Bitmap bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(195, 20));

        // 25 fills 25% of 200 px, which is 50 px. So x=10 is red, and x=60 and x=150 show the
        // #ffefefef background.
        bar.setProgress(25);
        bar.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(10, 20));
        assertEquals(Color.parseColor("#ffefefef"), bitmap.getPixel(150, 20));
        assertEquals(Color.parseColor("#ffefefef"), bitmap.getPixel(60, 20));
    }
}
