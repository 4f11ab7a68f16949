/*
 * Launch screen that sets up the image disk cache, the SunPostHTMLMakeupman resources and
 * DeviceInfo's display data before other screens use them. On resume it opens the tablet or phone
 * main activity, depending on AppUtil.isTablet, and then finishes itself.
 */
package com.obsalia.obsalia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.v7.app.AppCompatActivity;

import com.obsalia.obsalia.kernel.DeviceInfo;
import com.obsalia.obsalia.kernel.SunImagesDiskCache;
import com.obsalia.obsalia.util.AppUtil;
import com.obsalia.obsalia.util.SunPostHTMLMakeupman;

@UiThread
public final class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SunImagesDiskCache.getInstance().initForCacheDir(getCacheDir());
        SunPostHTMLMakeupman.getInstance().initWithResources(getResources());
        DeviceInfo.getInstance().initWith(getWindowManager().getDefaultDisplay());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ( AppUtil.isTablet(this) ) {
            startTabletActivity();
        } else {
            startPhoneActivity();
        }
        // Finishing after starting the next activity removes the splash, so Back does not return
        // to it.
        finish();
    }

    private void startPhoneActivity() {
        Intent i = new Intent(this, MainPhoneActivity.class);
        startActivity(i);
    }

    private void startTabletActivity() {
        Intent i = new Intent(this, MainTabletActivity.class);
        startActivity(i);
    }
}
