/*
 * Static integer constants that identify the card view's background and shadow color resources,
 * looked up through Android resources.
 */
package android.support.v7.cardview;

public final class R$color {
    public static final int cardview_dark_background = 2131623954;
    public static final int cardview_light_background = 2131623955;
    public static final int cardview_shadow_end_color = 2131623956;
    public static final int cardview_shadow_start_color = 2131623957;
}
