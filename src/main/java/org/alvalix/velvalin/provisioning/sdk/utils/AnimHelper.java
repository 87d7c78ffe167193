package org.alvalix.velvalin.provisioning.sdk.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Small view animations used by the provisioning screens.
 */
public class AnimHelper {

    /**
     * Makes the view visible and fades it in from transparent, using the platform's short
     * animation time.
     *
     * @param context     the context used to read the animation time
     * @param view        the view to show
     * @param startOffset delay in milliseconds before the fade starts
     */
    public static void fadeIn(Context context, View view, int startOffset) {
        Animation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
        fade.setStartOffset(startOffset);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(fade);
    }
}
