/*
 * Checks the Login screen's required-field errors without a server. The login button starts
 * hidden. Enter in the password field marks an empty field with "required" and leaves a filled
 * field without an error.
 */
package com.belsalor.doubtclearingapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.belsalor.doubtclearingapp.AppTest;
import com.belsalor.doubtclearingapp.R;

import org.junit.Test;

public class LoginValidationTest extends AppTest {

    @Test
    public void emptyFieldIsRequired() {
        LoginActivity login = start(LoginActivity.class);
        EditText email = login.findViewById(R.id.editTextEmail);
        EditText password = login.findViewById(R.id.editTextPassword);
        assertEquals(View.GONE, login.findViewById(R.id.buttonLogin).getVisibility());

        email.setText("asha@example.com");
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertNull(email.getError());
        assertEquals("required", password.getError().toString());

        // Clearing the email and filling the password moves the "required" error to the email
        // field.
        email.setText("");
        password.setText("secret");
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("required", email.getError().toString());
    }
}
