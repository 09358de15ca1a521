/*
 * Walks through the student profile tab and the screens it opens. The picture test chooses a
 * gallery image and writes the cropped file itself in place of the crop screen. It then checks
 * that the picture shows, is uploaded, and shows again in the toolbar after logging out and back
 * in. The other tests check the account details, the about screen, the privacy and terms pages,
 * the FAQ list with its report button, and the points figure after an answer is rated.
 */
package com.belsalor.doubtclearingapp.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.belsalor.doubtclearingapp.R;
import com.belsalor.doubtclearingapp.datamodel.CachedData;
import com.belsalor.doubtclearingapp.login.LoginActivity;
import com.belsalor.doubtclearingapp.student.homepage.HomePageActivity;
import com.belsalor.doubtclearingapp.student.homepage.profile.AboutUsActivity;
import com.belsalor.doubtclearingapp.student.homepage.profile.AccountActivity;
import com.belsalor.doubtclearingapp.student.homepage.profile.ProfileFragment;
import com.belsalor.doubtclearingapp.student.homepage.profile.faq.FaqActivity;
import com.belsalor.doubtclearingapp.student.homepage.profile.points.MyPointsActivity;
import com.belsalor.doubtclearingapp.webview.PrivacyActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ProfileTest extends StudentTest {

    @Test
    public void profilePictureFromGalleryThroughCropShowsAndComesBackAtNextLogin() throws Exception {
        HomePageActivity home = home("meera@example.com", "meera123");
        View profile = tab(home, R.id.navigation_profile, ProfileFragment.class);
        profile.findViewById(R.id.relativeLayout).performClick();
        // The tap opens a dialog that offers a source for the picture, and buttonGallery leads to
        // the gallery request that chooseFromGallery answers.
        latestDialog().findViewById(R.id.buttonGallery).performClick();
        chooseFromGallery(home, Color.BLUE);

        // chooseFromGallery has already taken the gallery request, so the next activity started
        // for a result is the crop.
        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The gallery picture was blue, so writing a green square to the crop's output means any
        // green seen later proves the shown image is the cropped file.
        try (OutputStream out = new FileOutputStream(new File(cropped.getPath()))) {
            Bitmap square = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
            square.eraseColor(Color.GREEN);
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        ImageView picture = profile.findViewById(R.id.imageViewProfilePic);
        waitFor(picture::isShown);
        // Once a picture shows, the text view that stood in its place is hidden.
        assertFalse(profile.findViewById(R.id.textViewProfilePic).isShown());
        assertTrue(near(shown(picture), Color.GREEN));

        profile.findViewById(R.id.buttonLogout).performClick();
        LoginActivity login = follow(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.editTextEmail)).setText("meera@example.com");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("meera123");
        login.findViewById(R.id.buttonLogin).performClick();
        // The cached user is checked only once the login screen is finishing, so the login has
        // completed by then.
        waitFor(login::isFinishing);
        // A picture path on the local test server shows that the cropped picture was uploaded and
        // is now served from there.
        assertTrue(CachedData.getInstance().getLoggedInUser().getPicturePath().startsWith("http://127.0.0.1:"));
        HomePageActivity again = follow(login, HomePageActivity.class);
        ImageView toolbarPicture = again.findViewById(R.id.imageViewToolBarProfilePic);
        waitFor(toolbarPicture::isShown);
        // After the new login the toolbar shows the same green, so it loads the uploaded picture.
        assertTrue(near(shown(toolbarPicture), Color.GREEN));
    }

    @Test
    public void accountShowsTheStudentsDetails() {
        HomePageActivity home = home("ravi@example.com", "ravi123");
        tab(home, R.id.navigation_profile, ProfileFragment.class).findViewById(R.id.linearLayoutAccount).performClick();
        AccountActivity account = follow(home, AccountActivity.class);
        View root = account.findViewById(android.R.id.content);
        assertEquals("Ravi Kumar", text(root, R.id.editTextName));
        assertEquals("ravi@example.com", text(root, R.id.editTextEmail));
        // The student's batches appear joined with a comma and a space.
        assertEquals("Morning Batch, Weekend Batch", text(root, R.id.editTextBatches));
        assertEquals("10", text(root, R.id.editTextClass));
    }

    @Test
    public void aboutPrivacyPolicyAndTermsOpenFromTheProfile() {
        HomePageActivity home = home("meera@example.com", "meera123");
        View profile = tab(home, R.id.navigation_profile, ProfileFragment.class);
        profile.findViewById(R.id.linearLayoutAbout).performClick();
        AboutUsActivity about = follow(home, AboutUsActivity.class);
        assertEquals("Version 1.1", text(about.findViewById(android.R.id.content), R.id.textViewVersion));

        profile.findViewById(R.id.textViewPrivacy).performClick();
        // Privacy and terms open the same activity, told apart by the toolbar title and by the
        // asset page it loads.
        assertPage(follow(home, PrivacyActivity.class), "Privacy Policy", "privacy.html");
        profile.findViewById(R.id.textViewTc).performClick();
        assertPage(follow(home, PrivacyActivity.class), "Terms & Conditions", "tc.html");
    }

    @Test
    public void faqFromTheProfileExpandsAndReportDials() {
        HomePageActivity home = home("asha@example.com", "asha123");
        tab(home, R.id.navigation_profile, ProfileFragment.class).findViewById(R.id.linearLayoutFaq).performClick();
        FaqActivity faq = follow(home, FaqActivity.class);
        View root = faq.findViewById(android.R.id.content);
        // The FAQ list has four entries, and its first answer starts collapsed.
        waitForRows(root, 4);
        View first = row(root, 0);
        assertEquals("How do I ask a doubt?", text(first, R.id.textViewQuestionText));
        assertFalse(first.findViewById(R.id.textViewAnswer).isShown());
        first.findViewById(R.id.linearLayoutQuestion).performClick();
        assertTrue(first.findViewById(R.id.textViewAnswer).isShown());
        assertEquals("Open My Doubts, tap + and choose the kind of doubt.", text(first, R.id.textViewAnswer));
        // The help line number is polled for, since it fills in after the screen opens.
        waitFor(() -> text(root, R.id.textViewHelpLineNo).equals("+918040001234"));

        root.findViewById(R.id.buttonReport).performClick();
        // The dial intent may start after the click returns, so the test waits for it before
        // taking it.
        waitFor(() -> shadowOf(faq).peekNextStartedActivity() != null);
        Intent dial = shadowOf(faq).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number the report button dials is the one shown as the help line.
        assertEquals("+918040001234", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void pointsFromTheProfileShowTheServersPoints() throws Exception {
        Api asha = new Api("asha@example.com", "asha123");
        int rated = ask(asha, 1, 12, "How many diagonals does a hexagon have?");
        ask(asha, 1, 13, "What is sin 30?");
        int response = answer(new Api("vikram@example.com", "vikram123"), rated, "<p>Nine.</p>", null);
        // The answer is marked useful and rated 4 through the server before the screen opens, so
        // the figure checked below has to come from what the server holds.
        asha.call("SUBMIT_RESPONSE_FEEDBACK", "response_seq", "" + response, "is_useful", "YES", "feedback", "");
        asha.call("SUBMIT_RESPONSE_RATING", "response_seq", "" + response, "rating", "4", "comments", "");

        HomePageActivity home = home("asha@example.com", "asha123");
        tab(home, R.id.navigation_profile, ProfileFragment.class).findViewById(R.id.linearLayoutPoints).performClick();
        MyPointsActivity points = follow(home, MyPointsActivity.class);
        // The earned points are polled until the value loaded for this student arrives.
        waitFor(() -> text(points.findViewById(android.R.id.content), R.id.textViewPointsEarned).equals("9"));
    }

    /**
     * Checks a page opened from the profile by its toolbar title and by the asset URL its WebView
     * last loaded.
     */
    private static void assertPage(Activity page, String title, String file) {
        assertEquals(title, ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        WebView web = page.findViewById(R.id.webView);
        assertEquals("file:///android_asset/" + file, shadowOf(web).getLastLoadedUrl());
    }
}
