/*
 * Drives the Login screen against the seeded server. Each role's credentials lead to that role's
 * home page. A wrong password keeps the screen open with the server's alert. Stored credentials
 * log in again on the next start. The call-us link opens the dialer. A session the server no
 * longer knows returns the user to Login with the cached user cleared.
 */
package com.belsalor.doubtclearingapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.ServerTest;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.student.homepage.HomePageActivity;
import com.belsalor.doubtclearingapp.util.AppUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;

import standin.DoubtServer;

public class LoginTest extends ServerTest {

    @Test
    public void eachRoleReachesItsHome() {
        // Each login is followed by a logout, so the next login starts with no stored user. The
        // last login stays in place so the cached role can be checked.
        AppUtil.logout(follow(login("asha@example.com", "asha123"), HomePageActivity.class));
        AppUtil.logout(follow(login("vikram@example.com", "vikram123"), com.belsalor.doubtclearingapp.mentor.homepage.HomePageActivity.class));
        follow(login("lakshmi@example.com", "lakshmi123"), com.belsalor.doubtclearingapp.mentorcoord.homepage.HomePageActivity.class);
        assertEquals("COORDINATOR", CachedData.getInstance().getLoggedInUser().getUserRoles());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = login("asha@example.com", "wrong");
        assertFalse(login.isFinishing());
        assertTrue(alertMessage(), alertMessage().toLowerCase().contains("password"));
    }

    @Test
    public void storedCredentialsLogInAgainByThemselves() {
        // The first login stores the credentials. The fresh Login screen then finishes with
        // nothing typed and leads to the student home page.
        login("ravi@example.com", "ravi123");
        LoginActivity next = start(LoginActivity.class);
        waitFor(next::isFinishing);
        follow(next, HomePageActivity.class);
        assertEquals("Ravi Kumar", CachedData.getInstance().getLoggedInUser().getName());
    }

    @Test
    public void callUsDialsTheServersNumber() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.textViewCallUs).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent dial = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's data URI is compared by its scheme-specific part, which is the number
        // without its scheme.
        assertEquals("+918040001234", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void unknownSessionLogsOut() throws Exception {
        HomePageActivity home = follow(login("asha@example.com", "asha123"), HomePageActivity.class);
        // Restarting the server from its seed drops the session it issued, so the app's next call
        // carries a session the server does not know.
        stopServer();
        server = DoubtServer.start(port(), Paths.get("stubs/server/seed.json"));
        home.findViewById(R.id.navigation_mydoubt).performClick();
        waitFor(() -> alertMessage() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error!", shadowOf(alert).getTitle().toString());
        // Confirming the Error alert is what sends the app back to Login and clears the cached
        // user.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        follow(home, LoginActivity.class);
        assertEquals(null, CachedData.getInstance().getLoggedInUser());
    }
}
