/*
 * Starts the app from the launch intent its package declares and walks the welcome pager. On a
 * first run it shows three pages whose start button, while permissions are missing, only asks for
 * them. Once they are granted, the same button closes the welcome screen and opens login, and
 * later launches show a single page.
 */
package com.newland.wisdomhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.newland.wisdomhome.stub.AppHost;
import com.newland.wisdomhome.ui.activity.LoginActivity;
import com.newland.wisdomhome.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WelcomeTest extends StandInTest {

    @Test
    public void startShowsThreePagesThenLoginOncePermitted() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof HomeApplication);
        // The launch intent comes from the package manager, so this checks which activity the app
        // declares as its launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        ViewPager pager = welcome.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());

        // Passing false jumps to the last page without animation, but its start button is found
        // only once the page is laid out, hence the wait.
        pager.setCurrentItem(2, false);
        waitFor(() -> startButton(pager) != null);
        tap(startButton(pager));
        assertEquals("请先开启权限方可使用！", ShadowToast.getTextOfLatestToast());
        // Without the permissions, the tap starts Android's permission request instead of moving
        // on, and the welcome screen stays open.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(welcome).getNextStartedActivity().getAction());
        assertFalse(welcome.isFinishing());

        // PERMISSIONS lists what the app asks for; granting all of them is what lets the next tap
        // proceed.
        shadowOf(app).grantPermissions(AppHost.PERMISSIONS);
        tap(startButton(pager));
        assertTrue(welcome.isFinishing());
        next(welcome, LoginActivity.class);

        // a later launch shows the one page
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertEquals(1, ((ViewPager) again.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertFalse(again.isFinishing());
    }

    private static View startButton(ViewPager pager) {
        return AppHost.visible(pager, R.id.button_start);
    }
}
