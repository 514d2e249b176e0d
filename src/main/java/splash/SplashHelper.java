/*
 * Covers the given content group with a solid blue view that swallows touches, then removes it on
 * the main thread 1.5 s later.
 */
package splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import handler.HandlerProvider;

// a plain full-screen splash over the content (its art is missing), removed after a short delay
public class SplashHelper {
    private static final long SHOW_MS = 1500;
    private static final SplashHelper instance = new SplashHelper();

    public static SplashHelper getInstance() {
        return instance;
    }

    public void show(Activity activity, final ViewGroup content) {
        final View splash = new View(activity);
        splash.setBackgroundColor(Color.rgb(30, 136, 229));
        // Being clickable makes the view consume taps, so the game underneath gets none while the
        // view is showing.
        splash.setClickable(true);
        content.addView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The delay counts from this call, not from when the view is drawn. Calling show twice
        // adds two views, and each is removed by its own runnable.
        HandlerProvider.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(splash);
            }
        }, SHOW_MS);
    }
}
