/*
 * A prompt background that dims the whole screen in black behind the circle, with the dim's
 * opacity following the prompt's animation. prepare sizes the dim to the full screen, update sets
 * its alpha, and draw paints it before the circle so the circle lies on top.
 */
package com.weldarel.examenescazador.UI.Utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import uk.co.samuelwall.materialtaptargetprompt.extras.PromptOptions;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.CirclePromptBackground;

public class CircleDimmedPromptBackground extends CirclePromptBackground
{
    @NonNull
    private RectF dimBounds = new RectF();
    @NonNull
    private Paint dimPaint = new Paint();

    /**
     * Create an instance of this class.
     */
    public CircleDimmedPromptBackground()
    {
        super();

        // Opaque black at first; the actual opacity is set frame by frame in update.
        dimPaint.setColor(0xff000000);
    }

    @Override
    public void draw(@NonNull Canvas canvas)
    {
        canvas.drawRect(dimBounds, dimPaint);

        super.draw(canvas);
    }

    @Override
    public void prepare(@NonNull PromptOptions promptOptions, boolean topAligned, @NonNull Rect presentPoint)
    {
        super.prepare(promptOptions, topAligned, presentPoint);

        // The system display metrics give the whole screen size in pixels, not the prompt view's
        // size.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        dimBounds.set(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    @Override
    public void update(@NonNull PromptOptions promptOptions, float fractionRadius, float fractionAnimation)
    {
        super.update(promptOptions, fractionRadius, fractionAnimation);

        // Maps animation progress 0 to 1 onto alpha 0 to 200 out of 255. For example, 0.5 gives
        // 100, and full progress leaves the dim about 78% opaque.
        dimPaint.setAlpha((int) (fractionAnimation * 200));
    }
}
