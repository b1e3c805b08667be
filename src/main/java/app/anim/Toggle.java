/*
 * Base for animations that run only while an on/off flag is set; subclasses check isActive and
 * clear the flag with deactivate when done.
 */
package app.anim;

import app.ui.Fixed;

public abstract class Toggle {
    protected boolean active = false;

    // Fixed-point values of 90, 180, 270 and 360.
    public static final long degrees90 = Fixed.fromInt(90L);
    public static final long degrees180 = Fixed.fromInt(180L);
    public static final long degrees270 = Fixed.fromInt(270L);
    public static final long degrees360 = Fixed.fromInt(360L);

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }
}
