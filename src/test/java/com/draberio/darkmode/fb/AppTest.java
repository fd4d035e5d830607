/*
 * Drives the app under Robolectric from the launcher intent onward. Each test follows the intents
 * each screen starts, then checks the shared preferences, the WebView's loaded URLs and the
 * activity results. The helpers build on each other: openMain stores the accept flag and reaches
 * the main screen, openColors opens the color screen through main's menu, and returnResult hands
 * that screen's result back to main. Robolectric gives each test fresh preferences, so a test that
 * needs the flag or stored colors writes them before launching.
 */
package com.draberio.darkmode.fb;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app from its launcher, screen by screen, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Must match the key the accept screen writes; otherwise openMain would land on the accept
     * screen and the follow to main would fail its class check.
     */
    private static final String ACCEPTED = "policyAccepted.09.02.2020";

    /**
     * Same preferences file and mode the app uses, so values written here are the ones the screens
     * read.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(BuildConfig.SHARED_CONFIG_NAME, Context.MODE_PRIVATE);
    }

    /** Starts the activity that the manifest declares as MAIN/LAUNCHER. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolves whichever activity the manifest marks MAIN/LAUNCHER, so the tests follow a
        // change of launcher without edits.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start and resume, so views and listeners exist before the test
        // touches them.
        return Robolectric.buildActivity(launcherClass, launcher).setup().get();
    }

    /** Starts the activity that the given one started last, with the intent it was started with. */
    private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity; if nothing was started it returns null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return start(from, expected).get();
    }

    private static GlobalDarkModeMain openMain() throws Exception {
        // commit writes synchronously, so the launcher already sees the flag when it checks on
        // start.
        prefs().edit().putBoolean(ACCEPTED, true).commit();
        return follow(launch(), GlobalDarkModeMain.class);
    }

    private static ColorConfigActivity openColors(GlobalDarkModeMain main) {
        // menu.add with only a title gives the item id 0, which is the id clickMenuItem(0)
        // selects.
        shadowOf(main).clickMenuItem(0);
        return follow(main, ColorConfigActivity.class);
    }

    private static void returnResult(ColorConfigActivity colors, GlobalDarkModeMain main) {
        // The screen must already have called finish, or its result code and intent are not final.
        assertTrue(colors.isFinishing());
        // receiveResult matches the request by the color screen's own intent, so main's
        // onActivityResult sees COLOR_CONFIG_REQUEST.
        shadowOf(main).receiveResult(colors.getIntent(), shadowOf(colors).getResultCode(), shadowOf(colors).getResultIntent());
    }

    /** Decodes the style sheet that the last load into the WebView injected. */
    private static String injectedCss(WebView webView) {
        String url = shadowOf(webView).getLastLoadedUrl();
        // The +6 skips the six characters of "atob('", so the substring is exactly the Base64 text
        // up to the closing "')".
        int begin = url.indexOf("atob('") + 6;
        return new String(Base64.decode(url.substring(begin, url.indexOf("')", begin)), Base64.NO_WRAP));
    }

    private static String finishPage(WebView webView) {
        // Robolectric's WebView loads no real pages, so the client's hook is called by hand and
        // its injected load is then read back.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, BuildConfig.WEBSITE);
        return injectedCss(webView);
    }

    @Test
    public void firstStartShowsAcceptAndAcceptingStoresFlagAndOpensMainClearingTask() throws Exception {
        Activity accept = launch();
        assertTrue(accept instanceof AcceptActivity);
        TextView acceptText = accept.findViewById(R.id.acceptTextTV);
        assertTrue(acceptText.getText().toString().contains("privacy policy"));
        accept.findViewById(R.id.acceptIV).performClick();
        assertTrue(prefs().getBoolean(ACCEPTED, false));
        // The install time is stored in seconds; the delta of 5 allows for time passing between
        // the click and the assertion.
        assertEquals(System.currentTimeMillis() / 1000, prefs().getLong("installDateNew", 0), 5);
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // peek leaves the intent queued so follow can still consume it; masking checks that both
        // flags are set whatever other flags are present.
        assertEquals(clearTask, shadowOf(accept).peekNextStartedActivity().getFlags() & clearTask);
        follow(accept, GlobalDarkModeMain.class);
    }

    @Test
    public void laterStartSetsNoLayoutAndGoesStraightToMain() throws Exception {
        prefs().edit().putBoolean(ACCEPTED, true).commit();
        Activity accept = launch();
        // With the flag already stored, the accept screen sets no layout, so its text view is
        // absent, and it starts main directly.
        assertNull(accept.findViewById(R.id.acceptTextTV));
        follow(accept, GlobalDarkModeMain.class);
    }

    @Test
    public void privacyPolicyLinkOpensPolicyScreenAndLeavesPolicyUnaccepted() throws Exception {
        Activity accept = launch();
        TextView acceptText = accept.findViewById(R.id.acceptTextTV);
        URLSpan[] links = ((Spanned) acceptText.getText()).getSpans(0, acceptText.length(), URLSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(acceptText);
        Intent intent = shadowOf(accept).getNextStartedActivity();
        assertEquals("com.draberio.darkmode.fb://test/", intent.getDataString());
        // Resolving through the package manager checks that the manifest's intent filter routes
        // the link's data to the policy screen, not just that some intent was sent.
        String resolved = accept.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(PrivacyPolicyActivity.class.getName(), resolved);
        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        // The policy screen's content is a single TextView, so it is the first child of the
        // content frame.
        TextView shown = (TextView) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown.getText().toString().contains("non-personalized ads"));
        // Following the link must not count as accepting the policy.
        assertFalse(prefs().contains(ACCEPTED));
    }

    @Test
    public void mainLoadsWebsiteAndInjectsStoredColorsAfterEachPage() throws Exception {
        GlobalDarkModeMain main = openMain();
        assertEquals(BuildConfig.WEBSITE, shadowOf(main.webView).getLastLoadedUrl());
        assertEquals(BuildConfig.USER_AGENT, main.webView.getSettings().getUserAgentString());
        String css = finishPage(main.webView);
        // With nothing stored, the hook must fall back to the defaults; the decoded CSS is the
        // failure message.
        assertTrue(css, css.contains("#000000") && css.contains("#C0C0C0") && css.contains("#90E0F0"));
        prefs().edit().putInt("backgroundColor", 0xFF102030).putInt("textColor", 0xFF405060)
                .putInt("specialTextColor", 0xFF708090).commit();
        css = finishPage(main.webView);
        assertTrue(css, css.contains("#102030") && css.contains("#405060") && css.contains("#708090"));
        // After storing, none of the earlier default values may remain in the CSS, in either long
        // or short hex form.
        assertFalse(css, css.contains("#000000") || css.contains("#ccc") || css.contains("#9ef"));
    }

    @Test
    public void colorSettingsResultOkShowsThePageAgain() throws Exception {
        GlobalDarkModeMain main = openMain();
        ColorConfigActivity colors = openColors(main);
        colors.findViewById(R.id.applyIV).performClick();
        returnResult(colors, main);
        // Exactly one reload: the OK result alone triggers it.
        assertEquals(1, shadowOf(main.webView).getReloadInvocations());
    }

    @Test
    public void sliderMovesReloadPreviewInSliderColorsOnlyAfterStillness() throws Exception {
        ColorConfigActivity colors = openColors(openMain());
        WebView preview = colors.findViewById(R.id.webViewPreview);
        // The slider's max is 700 across eight colors, so progress 100 gives position 1, blend
        // fraction 0 and pure red.
        colors.backgroundColorSelector.setProgress(100);
        Thread.sleep(1000);
        // Progress 700 gives position 7; the index is clamped to 6 with blend fraction 1, so the
        // color is white.
        colors.textColorSelector.setProgress(700);
        Thread.sleep(1000);
        // The second move restarts the wait: one second after it, and two after the first move,
        // nothing has loaded.
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(preview).getLastLoadedUrl());
        Thread.sleep(1000);
        // After a further second the timer has fired; idling the main looper runs whatever work it
        // queued for the UI thread.
        shadowOf(getMainLooper()).idle();
        assertEquals(BuildConfig.WEBSITE, shadowOf(preview).getLastLoadedUrl());
        String css = finishPage(preview);
        assertTrue(css, css.contains("background-color: #FF0000") && css.contains("color: #FFFFFF"));
    }

    @Test
    public void applyStoresSliderColorsAndReturnsOk() throws Exception {
        ColorConfigActivity colors = openColors(openMain());
        colors.backgroundColorSelector.setProgress(100);
        colors.textColorSelector.setProgress(700);
        colors.findViewById(R.id.applyIV).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(colors).getResultCode());
        assertTrue(shadowOf(colors).getResultIntent().getBooleanExtra("result", false));
        assertEquals(Color.RED, prefs().getInt("backgroundColor", 0));
        assertEquals(Color.WHITE, prefs().getInt("textColor", 0));
        // The special text color is expected to follow the text slider, so it is also white.
        assertEquals(Color.WHITE, prefs().getInt("specialTextColor", 0));
        assertTrue(colors.isFinishing());
    }

    @Test
    public void applyWithAdReadyAsksFirstNoStoresNothingYesAppliesOnReward() throws Exception {
        ColorConfigActivity colors = openColors(openMain());
        colors.backgroundColorSelector.setProgress(100);
        // A ready ad makes apply ask for confirmation first instead of applying at once.
        colors.mRewardedVideoAd.makeReadyForTest();
        colors.findViewById(R.id.applyIV).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Activate?", title.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Declining must leave the preferences untouched and the color screen open.
        assertFalse(prefs().contains("backgroundColor"));
        assertFalse(colors.isFinishing());

        colors.findViewById(R.id.applyIV).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Color.RED, prefs().getInt("backgroundColor", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(colors).getResultCode());
        assertTrue(colors.isFinishing());
    }

    @Test
    public void resetStoresDefaultsAndReturnsOk() throws Exception {
        // Non-default colors are stored first, so the reset's effect is visible.
        prefs().edit().putInt("backgroundColor", Color.RED).putInt("textColor", Color.BLUE).commit();
        ColorConfigActivity colors = openColors(openMain());
        colors.findViewById(R.id.resetIV).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(colors).getResultCode());
        assertEquals(MainActivity.DEFAULT_BACKGROUND_COLOR, prefs().getInt("backgroundColor", 0));
        assertEquals(MainActivity.DEFAULT_TEXT_COLOR, prefs().getInt("textColor", 0));
        assertTrue(colors.isFinishing());
    }

    @Test
    public void upCancelsStoresNothingAndMainStaysAsItIsAndDestroyEndsPreviewTimer() throws Exception {
        // Snapshot of the threads that already exist, so only Timer threads started during this
        // test are checked.
        Set<Thread> earlierThreads = Thread.getAllStackTraces().keySet();
        GlobalDarkModeMain main = openMain();
        shadowOf(main).clickMenuItem(0);
        ActivityController<ColorConfigActivity> controller = start(main, ColorConfigActivity.class);
        ColorConfigActivity colors = controller.get();
        colors.backgroundColorSelector.setProgress(100);
        shadowOf(colors).clickMenuItem(android.R.id.home);
        // Up cancels even after a slider move, so the moved color is not stored.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(colors).getResultCode());
        assertFalse(prefs().contains("backgroundColor"));
        returnResult(colors, main);
        // Main does not reload on a canceled result, which leaves the page as it was.
        assertEquals(0, shadowOf(main.webView).getReloadInvocations());
        controller.pause().stop().destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" plus a number; each new one must end
            // within a second of destroy, so destroying the color screen must stop its preview
            // timer.
            if (thread.getName().startsWith("Timer-") && !earlierThreads.contains(thread)) {
                thread.join(1000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }

    @Test
    public void previewOpensOtherHostsOutsideAndKeepsSiteAndMalformedLinks() throws Exception {
        ColorConfigActivity colors = openColors(openMain());
        WebView preview = colors.findViewById(R.id.webViewPreview);
        WebViewClient client = shadowOf(preview).getWebViewClient();
        // Paths on the site itself and strings that are not URLs stay in the preview (false) and
        // start nothing.
        assertFalse(client.shouldOverrideUrlLoading(preview, BuildConfig.WEBSITE + "/messages"));
        assertFalse(client.shouldOverrideUrlLoading(preview, "not a url"));
        assertNull(shadowOf(colors).getNextStartedActivity());
        // A link to another host returns true and is handed out as an ACTION_VIEW intent carrying
        // the same URL.
        assertTrue(client.shouldOverrideUrlLoading(preview, "https://example.org/page"));
        Intent outside = shadowOf(colors).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/page", outside.getDataString());
    }
}
