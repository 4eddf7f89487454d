// Stand-in for com.pixplicity.sharp (the Sharp SVG library, not served by the Maven repo): the
// drawable that scales a recorded SVG Picture to its bounds.
package com.pixplicity.sharp;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.PictureDrawable;

public class SharpDrawable extends PictureDrawable {

    public SharpDrawable(Picture picture) {
        super(picture);
    }

    /** Hook for subclasses: runs with the canvas moved to the bounds' origin, before the picture is scaled to them. */
    protected void onBeforeScaleAndDraw(Canvas canvas, Picture picture, Rect bounds) {
    }

    @Override
    public void draw(Canvas canvas) {
        Picture picture = getPicture();
        Rect bounds = getBounds();
        if (picture == null || bounds.isEmpty())
            return;
        canvas.save();
        canvas.clipRect(bounds);
        canvas.translate(bounds.left, bounds.top);
        onBeforeScaleAndDraw(canvas, picture, bounds);
        if (picture.getWidth() > 0 && picture.getHeight() > 0)
            canvas.scale(bounds.width() / (float) picture.getWidth(), bounds.height() / (float) picture.getHeight());
        canvas.drawPicture(picture);
        canvas.restore();
    }
}
