// Stand-in for com.pixplicity.sharp (the Sharp SVG library, not served by the Maven repo): a parsed
// SVG as a recorded Picture with its view box (bounds) and the extent of what it draws (limits).
package com.pixplicity.sharp;

import android.graphics.Picture;
import android.graphics.RectF;

public class SharpPicture {
    private final Picture picture;
    private final RectF bounds;
    private final RectF limits;

    SharpPicture(Picture picture, RectF bounds, RectF limits) {
        this.picture = picture;
        this.bounds = bounds;
        this.limits = limits;
    }

    public Picture getPicture() {
        return picture;
    }

    /** The SVG's view box (or its width and height), in picture units; null when it gives neither. */
    public RectF getBounds() {
        return bounds;
    }

    /** The smallest rectangle that holds every shape drawn, in picture units. */
    public RectF getLimits() {
        return limits;
    }

    public SharpDrawable getDrawable() {
        return new SharpDrawable(picture);
    }
}
