/*
 * Checks the options menu of an activity brought fully up by setup: item ids 1 to 3, their titles,
 * and what clicking each does. clickMenuItem returns whether the activity handled the item, so an
 * id the menu does not hold must give false and leave the activity running. The two web items load
 * into the WebView with id webview, and the tests tell them apart by the loaded address and the
 * JavaScript setting.
 */
package jp.eldeza.apli.compass2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The options menu: exit, and the privacy policy or home page in layout main's WebView. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start()
    {
        // setup runs create, start, resume and visible, so the options menu has been built before
        // the tests read it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void leave()
    {
        controller.pause().stop().destroy();
    }

    @Test
    public void menuHoldsThreeItemsAndExitFinishes()
    {
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals(3, menu.size());
        // Titles are compared exactly, including the Japanese text of the exit item.
        assertEquals("終了", menu.findItem(1).getTitle());
        assertEquals("プライバシーポリシー", menu.findItem(2).getTitle());
        assertEquals("AppWorks Home Page", menu.findItem(3).getTitle());

        assertTrue(shadowOf(activity).clickMenuItem(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyPolicyLoadsWithoutJavaScript()
    {
        assertTrue(shadowOf(activity).clickMenuItem(2));

        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://apli.appworks.example/android_appli/ex/privacy_policy.html", shadowOf(webView).getLastLoadedUrl());
        // JavaScript stays off for the policy page, while the home page test below expects it on
        // for the same WebView.
        assertFalse(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void homePageLoadsWithJavaScript()
    {
        assertTrue(shadowOf(activity).clickMenuItem(3));

        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://apli.appworks.example/home/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void unknownItemIsLeftToTheFramework()
    {
        // Id 4 is not in the menu.
        assertFalse(shadowOf(activity).clickMenuItem(4));
        assertFalse(activity.isFinishing());
    }
}
