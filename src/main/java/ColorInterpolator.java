/** Colour arithmetic for gradients. */
public class ColorInterpolator {

    /** The colour component that lies step/steps of the way from one value to another. */
    public static int interpolate(int from, int to, int step, int steps) {
        if (from == to) return from;
        if (from < to) return from + step * (to - from) / steps;
        else return from - step * (from - to) / steps;
    }
}
