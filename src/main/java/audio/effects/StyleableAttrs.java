package audio.effects;

/**
 * Attribute set read by TimedProgressView.init: the app's generated TimedProgressView styleable,
 * whose indices are 0 height, 1 text, 2 text colour, 3 width (res/values/attrs.xml).
 */
public class StyleableAttrs {
    public static final int[] buttonAttrs = com.minevan.soundsampler.R.styleable.TimedProgressView;
}
