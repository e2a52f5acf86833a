package com.jallalio.moree.tvApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    @Test
    public void startsWithItsFieldsAndButtons() {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        assertNotNull(login.findViewById(R.id.userName));
        assertNotNull(login.findViewById(R.id.usePass));
        assertEquals("Login", ((Button) login.findViewById(R.id.btnLogin)).getText().toString());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.Loadin).getVisibility());
    }
}
