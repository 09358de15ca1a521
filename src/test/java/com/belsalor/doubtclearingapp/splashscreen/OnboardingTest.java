/*
 * Runs the splash and role screens under Robolectric and checks where each one sends the user. The
 * first test starts the splash screen twice, so the preference written by the first run decides
 * what the second run does. The second test taps the student choice on the role screen.
 */
package com.belsalor.doubtclearingapp.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.viewpager2.widget.ViewPager2;

import com.belsalor.doubtclearingapp.AppTest;
import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.login.LoginActivity;

import org.junit.Test;

public class OnboardingTest extends AppTest {

    @Test
    public void pageButtonOpensLoginAndLaterStartsSkipOnboarding() {
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        ViewPager2 pager = splash.findViewById(R.id.view_pager);
        // The onboarding pager is expected to hold exactly three pages.
        assertEquals(3, pager.getAdapter().getItemCount());

        splash.findViewById(R.id.button).performClick();
        follow(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
        // With an empty default, the check fails if the key was never written.
        assertEquals("NO", splash.getSharedPreferences("BELSALOR_DOUBT_CLEARING_APP", Context.MODE_PRIVATE)
                .getString("first_time_app", ""));

        SplashScreenActivity next = start(SplashScreenActivity.class);
        assertTrue(next.isFinishing());
        follow(next, LoginActivity.class);
    }

    @Test
    public void selectRoleOpensLogin() {
        SelectRoleActivity selectRole = start(SelectRoleActivity.class);
        selectRole.findViewById(R.id.linearLayoutStudent).performClick();
        follow(selectRole, LoginActivity.class);
        assertTrue(selectRole.isFinishing());
    }
}
