/*
 * Robolectric tests that drive the launcher screen, MANBOC, through its permission requests, promo
 * app slots, native ads and exit dialogs, checking views and the intents it starts. Each test
 * starts the local PromoServer first, which also points the "clonefoto.server" property at it, so
 * the app's lists and icons come from fixed data. The tests read the app lists and store packages
 * back from PromoServer constants, so changing that data changes the expected names and links.
 * Static ad fields on MyApplicationClass are cleared after every test because they outlive the
 * activity.
 */
package com.dalladex.clonefoto;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalladex.clonefoto.stubs.PromoServer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.dynamic.ObjectWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedConstruction;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.dalladex.clonefoto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    /**
     * The Robolectric application, which is shared by launch() and by the permission, package
     * manager and network shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * start() creates the server only once per JVM but resets the server property on every call,
     * undoing tests that point it elsewhere.
     */
    @Before
    public void promoServer() throws Exception {
        PromoServer.start();
    }

    /**
     * MyApplicationClass keeps the preloaded ad in static fields, so a test that stores one would
     * otherwise leak it into later tests.
     */
    @After
    public void noStoredAd() {
        MyApplicationClass.unifiedNativeAd = null;
        MyApplicationClass.builder2 = null;
    }

    /**
     * The first assertion fails if the manifest's launcher entry stops resolving to MANBOC;
     * setup() then drives create, start, resume and visible, so views are laid out before
     * assertions.
     */
    private MANBOC launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MANBOC.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MANBOC.class, launch).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks only the next
     * launch; an intent with no data gives the string "null", not null.
     */
    private static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : String.valueOf(intent.getData());
    }

    /**
     * Only headline and call to action are stubbed; body and icon return null, which the exit
     * dialog test expects to leave those views hidden.
     */
    private static UnifiedNativeAd ad() {
        // The SDK asks the ad for its internal handle (the one method returning Object) as a wrapper.
        UnifiedNativeAd ad = mock(UnifiedNativeAd.class, invocation -> invocation.getMethod().getReturnType() == Object.class
                ? ObjectWrapper.wrap(null) : Mockito.RETURNS_DEFAULTS.answer(invocation));
        when(ad.getHeadline()).thenReturn("Great app");
        when(ad.getCallToAction()).thenReturn("Install");
        return ad;
    }

    /**
     * Launch alone must start the flipper, size the front image to screenHeight, style the title,
     * animate the start button and request READ_EXTERNAL_STORAGE first.
     */
    @Test
    public void startScreenOpensAndAsksForStorage() {
        MANBOC activity = launch();
        ViewFlipper flipper = activity.findViewById(R.id.view_flipper);
        assertTrue(flipper.isFlipping());
        assertTrue(flipper.getChildCount() > 1);
        ImageView front = activity.findViewById(R.id.front_screen);
        assertEquals(activity.screenHeight, ((BitmapDrawable) front.getDrawable()).getBitmap().getHeight());
        assertNotNull(((TextView) activity.findViewById(R.id.appname)).getTypeface());
        assertNotNull(activity.findViewById(R.id.start).getAnimation());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * Calls the permission callback directly with request code 51 and a denial, then checks that
     * the snackbar action opens this package's app details settings.
     */
    @Test
    public void refusedPermissionOffersTheSettingsPage() {
        MANBOC activity = launch();
        activity.onRequestPermissionsResult(51, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        View bar = activity.snackbar.getView();
        assertEquals("App Requires Storage Permissions Please Enable it",
                ((TextView) bar.findViewById(R.id.snackbar_text)).getText().toString());
        bar.findViewById(R.id.snackbar_action).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.dalladex.clonefoto"), settings.getData());
    }

    /**
     * For each slot, app_nameN is looked up by name, so N runs 1 to 3 in the order of MAIN_APPS.
     */
    @Test
    public void serverAppsFillTheSlotsAndOpenTheirStorePages() throws Exception {
        MANBOC activity = launch();
        ImageButton slot = activity.findViewById(R.id.app_id1);
        // Polls until the AsyncTask fetch has marked imagesLoaded and collapsed the gif layout to
        // zero height.
        waitFor(() -> activity.imagesLoaded && activity.gifLayout.getLayoutParams().height == 0);
        for (int i = 0; i < PromoServer.MAIN_APPS.length; i++) {
            TextView name = activity.findViewById(activity.getResources().getIdentifier("app_name" + (i + 1), "id", app.getPackageName()));
            assertEquals(PromoServer.MAIN_APPS[i], name.getText().toString());
        }
        // The 48 pixel icon must come out scaled: 48 * 320 = 15360, / 48 = 320, / 3 = 106 with
        // integer division.
        assertEquals(48 * 320 / 48 / 3, ((BitmapDrawable) slot.getDrawable()).getBitmap().getWidth());
        slot.performClick();
        // The first slot opens the market link for com.example.main0.
        assertEquals("market://details?id=" + PromoServer.apkId("main", 0), nextStarted(activity));

        // No app for market: links: the https store page opens instead.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PromoServer.apkId("main", 1)));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        activity.findViewById(R.id.app_id2).performClick();
        assertEquals(web.getData().toString(), nextStarted(activity));
    }

    /**
     * Each click should queue exactly one intent, read in the same order as the clicks.
     */
    @Test
    public void promoButtonsMoreAppsAndPrivacyPolicyOpenTheirPages() throws Exception {
        MANBOC activity = launch();
        activity.findViewById(R.id.blend_me).performClick();
        assertEquals("market://details?id=com.dalladex.blendme", nextStarted(activity));
        activity.findViewById(R.id.ditto_mirror).performClick();
        assertEquals("market://details?id=com.dalladex.ditto", nextStarted(activity));
        activity.findViewById(R.id.more_apps).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Dalladex+Technologies&hl=en", nextStarted(activity));
        activity.findViewById(R.id.privacy_policy).performClick();
        // start() here returns the already cached address, so the expected URL matches the one the
        // app read.
        assertEquals(PromoServer.start() + "/privacypolicynew.php", nextStarted(activity));
    }

    /**
     * Robolectric grants no permissions by default, so the first click must start nothing and ask
     * for WRITE_EXTERNAL_STORAGE.
     */
    @Test
    public void startButtonNeedsBothStoragePermissions() {
        MANBOC activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        // Clears intents queued during launch so the null check sees only the click.
        shadow.clearNextStartedActivities();
        activity.findViewById(R.id.start).performClick();
        assertNull(shadow.getNextStartedActivity());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);

        // Both permissions must be granted before the same click opens ChooseOption.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.start).performClick();
        assertEquals(ChooseOption.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The ad is stored after launch, so onBackPressed must read it from the static fields at that
     * moment.
     */
    @Test
    public void backShowsTheExitDialogWithTheStoredAd() {
        MANBOC activity = launch();
        MyApplicationClass.unifiedNativeAd = ad();
        MyApplicationClass.builder2 = mock(AdLoader.Builder.class);
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.exitLayout.getVisibility());
        FrameLayout placeholder = activity.findViewById(R.id.fl_adplaceholder2);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) placeholder.getChildAt(0);
        assertEquals("Great app", ((TextView) adView.getHeadlineView()).getText().toString());
        assertEquals(View.INVISIBLE, adView.getBodyView().getVisibility());
        assertEquals(View.GONE, adView.getIconView().getVisibility());

        // After "no" hides the dialog, a second back must bring it up again for "exit" to finish
        // the activity.
        activity.findViewById(R.id.no).performClick();
        assertEquals(View.INVISIBLE, activity.exitLayout.getVisibility());
        activity.onBackPressed();
        activity.findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Inside the try, every AdLoader.Builder the app constructs is a mock; deep stubs make chained
     * builder calls return mocks instead of null.
     */
    @Test
    public void backWithoutAStoredAdLoadsOneAndOfflineBackFinishes() {
        try (MockedConstruction<AdLoader.Builder> builders = Mockito.mockConstruction(AdLoader.Builder.class,
                Mockito.withSettings().defaultAnswer(Mockito.RETURNS_DEEP_STUBS))) {
            MANBOC activity = launch();
            int before = builders.constructed().size();
            activity.onBackPressed();
            // Back with no stored ad must construct a new builder; the mock never delivers an ad,
            // so the exit placeholder stays empty.
            assertTrue(builders.constructed().size() > before);
            assertEquals(0, ((FrameLayout) activity.findViewById(R.id.fl_adplaceholder2)).getChildCount());
        }
        // Outside the try, builders are real again; this second launch gets all networks marked
        // disconnected before back.
        MANBOC offline = launch();
        for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        // Offline back must finish at once without showing the exit layout.
        offline.onBackPressed();
        assertTrue(offline.isFinishing());
        assertEquals(View.INVISIBLE, offline.exitLayout.getVisibility());
    }

    @Test
    public void exitGridListsTheServerAppsAndOpensThem() throws Exception {
        MANBOC activity = launch();
        activity.onBackPressed();
        // "yes" swaps the exit dialog for the more apps layout, which fetches the exit list in the
        // background.
        activity.findViewById(R.id.yes).performClick();
        assertEquals(View.INVISIBLE, activity.exitLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.exitMoreAppsLayout.getVisibility());
        GridView grid = activity.findViewById(R.id.gridView1);
        // Waits for queued AsyncTasks and their follow-up tasks before polling for one grid cell
        // per EXIT_APPS entry, four in all.
        TestSupport.drainAsyncTasks();
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == PromoServer.EXIT_APPS.length);
        View cell = grid.getChildAt(2);
        assertEquals(PromoServer.EXIT_APPS[2], ((TextView) cell.findViewById(R.id.textView1)).getText().toString());
        assertNotNull(((ImageView) cell.findViewById(R.id.imageView1)).getDrawable());
        // Clicking position 2 must open the store page for com.example.exit2.
        grid.performItemClick(cell, 2, 2);
        assertEquals("market://details?id=" + PromoServer.apkId("exit", 2), nextStarted(activity));

        activity.findViewById(R.id.app_cancel).performClick();
        assertEquals(View.INVISIBLE, activity.exitMoreAppsLayout.getVisibility());
        activity.findViewById(R.id.app_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Timer threads end some time after cancel, so the count is polled until it is back to at most
     * its value before the lifecycle.
     */
    @Test
    public void pausedAndDestroyedStartScreenLeavesNoOrientationTimer() throws Exception {
        long before = TestSupport.timerThreads();
        Robolectric.buildActivity(MANBOC.class).setup().pause().resume().pause().resume().pause().stop().destroy();
        waitFor(() -> TestSupport.timerThreads() <= before);
    }

    @Test
    public void serverDownLeavesTheGridEmptyAndStoreOpensThePublisherSearch() throws Exception {
        // The test expects this address to be unreachable; finally calls start() to put the
        // property back to the running server.
        System.setProperty("clonefoto.server", "http://127.0.0.1:1");
        try {
            MANBOC activity = launch();
            activity.onBackPressed();
            activity.findViewById(R.id.yes).performClick();
            // Advances the main looper by 2000 ms so the failed fetch has its chance to finish
            // before the empty grid is checked.
            TestSupport.idleFor(2000);
            assertNull(((GridView) activity.findViewById(R.id.gridView1)).getAdapter());
            activity.findViewById(R.id.app_id1).performClick();
            // With no list loaded, a slot falls back to the publisher search in the store.
            assertEquals("market://search?q=pub:Dalladex Technologies", nextStarted(activity));
        } finally {
            PromoServer.start();
        }
    }

    @Test
    public void nativeAdShowsOnTheStartScreenAndAFailureBringsTheImageBack() {
        try (MockedConstruction<AdLoader.Builder> builders = Mockito.mockConstruction(AdLoader.Builder.class,
                Mockito.withSettings().defaultAnswer(Mockito.RETURNS_DEEP_STUBS))) {
            MANBOC activity = launch();
            // get(0) is the builder made during launch for the start screen ad; its listeners are
            // captured to trigger load and failure by hand.
            AdLoader.Builder builder = builders.constructed().get(0);
            ArgumentCaptor<UnifiedNativeAd.OnUnifiedNativeAdLoadedListener> loaded = ArgumentCaptor.forClass(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener.class);
            ArgumentCaptor<AdListener> listener = ArgumentCaptor.forClass(AdListener.class);
            Mockito.verify(builder).forUnifiedNativeAd(loaded.capture());
            Mockito.verify(builder).withAdListener(listener.capture());

            loaded.getValue().onUnifiedNativeAdLoaded(ad());
            FrameLayout placeholder = activity.findViewById(R.id.fl_adplaceholder);
            UnifiedNativeAdView adView = (UnifiedNativeAdView) placeholder.getChildAt(0);
            assertEquals("Install", ((TextView) adView.getCallToActionView()).getText().toString());
            // A loaded ad must clear the front image's bitmap and fill fl_adplaceholder.
            assertNull(((BitmapDrawable) activity.frontScreenImage.getDrawable()).getBitmap());
            // The ad lies below the start screen's last texts, not over them.
            TestSupport.idleFor(10);
            // The bottom of privacy_policy must not be below the top of the ad placeholder, and
            // the ad must have a height.
            View links = activity.findViewById(R.id.privacy_policy);
            int[] linksAt = new int[2], adAt = new int[2];
            links.getLocationInWindow(linksAt);
            placeholder.getLocationInWindow(adAt);
            assertTrue(adView.getHeight() > 0 && linksAt[1] + links.getHeight() <= adAt[1]);

            // A failure after a shown ad must restore the front image bitmap and make it visible
            // again.
            listener.getValue().onAdFailedToLoad(3);
            assertNotNull(((BitmapDrawable) activity.frontScreenImage.getDrawable()).getBitmap());
            assertTrue(activity.frontScreenImage.isShown());
        }
    }
}
