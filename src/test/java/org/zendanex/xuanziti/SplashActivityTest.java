package org.zendanex.xuanziti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.zendanex.xuanziti.activity.MainActivity;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void firstStartShowsGuideThenMain() {
        Activity splash = launch();
        View pager = splash.findViewById(R.id.help_viewpager);
        assertEquals(View.GONE, pager.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(4, ((ViewPager) pager).getAdapter().getCount());
        ((ViewPager) pager).setCurrentItem(3);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.start_imageview).getVisibility());
        splash.findViewById(R.id.splash_buttom_layout).performClick();
        assertTrue(splash.isFinishing());
        Activity main = next(splash);
        assertTrue(main instanceof MainActivity);
    }
}
