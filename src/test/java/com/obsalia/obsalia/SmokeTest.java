package com.obsalia.obsalia;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void start() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = Shadows.shadowOf(c.get()).getNextStartedActivity();
        assertEquals(MainPhoneActivity.class.getName(), next.getComponent().getClassName());
        MainPhoneActivity a = Robolectric.buildActivity(MainPhoneActivity.class, next).setup().get();
        assertNotNull(a.topsView);
    }
}
