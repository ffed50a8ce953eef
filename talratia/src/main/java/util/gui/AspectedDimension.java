/*
 * Makes a java.awt.Dimension whose height follows from a width and a preset width-to-height ratio
 * held in a private Aspect. Static factories pair one ratio with the given width. horizontal and
 * vertical rebuild the dimension with the ratio turned so the wider or the taller side comes
 * first, keeping the width.
 */
package util.gui;

import java.awt.Dimension;

public class AspectedDimension extends Dimension {

    private static Aspect ratio11 = new Aspect(1, 1);
    private static Aspect ratio45 = new Aspect(4, 5);
    private static Aspect ratio43 = new Aspect(4, 3);
    private static Aspect ratio33 = new Aspect(3, 3);
    private static Aspect ratio53 = new Aspect(5, 3);
    private static Aspect ratio56 = new Aspect(5, 6);
    private static Aspect ratio169 = new Aspect(16, 9);
    private static Aspect ratio129 = new Aspect(12, 9);
    private static Aspect ratio139 = new Aspect(13, 9);

    private static class Aspect {

        private final int w;

        private final int h;

        public Aspect(int w, int h) {
            this.w = w;
            this.h = h;
        }

        public int w() {
            return w;
        }

        public int h() {
            return h;
        }

        /**
         * Height is width times h over w, truncated. For 16:9 and width 400 that is 9/16*400 =
         * 225; for 4:3 and width 100 it is 0.75*100 = 75.
         */
        public int h(int width) {
            double dw = w;
            double dh = h;
            return (int) (dh / dw * width);
        }

        /**
         * Returns this when already at least as wide as tall, otherwise swaps the sides: 4:5
         * becomes 5:4, while 1:1 stays itself.
         */
        public Aspect horizontal() {
            Aspect horizontal = null;
            if (w >= h) {
                horizontal = this;
            } else {
                horizontal = new Aspect(h, w);
            }
            return horizontal;
        }

        /**
         * Mirror of horizontal: 4:3 becomes 3:4, and taller or square ratios come back unchanged.
         */
        public Aspect vertical() {
            Aspect vertical = null;
            if (w <= h) {
                vertical = this;
            } else {
                vertical = new Aspect(h, w);
            }
            return vertical;
        }
    }

    private final Aspect aspect;

    /**
     * Height is derived once here from the ratio and stored in the inherited height field.
     */
    public AspectedDimension(int width, Aspect aspect) {
        super(width, aspect.h(width));
        this.aspect = aspect;
    }

    /**
     * Keeps the width and recomputes the height. dim45(100) is 100x125, and its horizontal() gives
     * 100x80.
     */
    public AspectedDimension horizontal() {
        return new AspectedDimension(width, aspect.horizontal());
    }

    public AspectedDimension vertical() {
        return new AspectedDimension(width, aspect.vertical());
    }

    public static AspectedDimension dim11(int w) {
        return new AspectedDimension(w, ratio11);
    }

    public static AspectedDimension dim45(int w) {
        return new AspectedDimension(w, ratio45);
    }

    public static AspectedDimension dim43(int w) {
        return new AspectedDimension(w, ratio43);
    }

    public static AspectedDimension dim33(int w) {
        return new AspectedDimension(w, ratio33);
    }

    public static AspectedDimension dim53(int w) {
        return new AspectedDimension(w, ratio53);
    }

    public static AspectedDimension dim56(int w) {
        return new AspectedDimension(w, ratio56);
    }

    public static AspectedDimension dim169(int w) {
        return new AspectedDimension(w, ratio169);
    }

    public static AspectedDimension dim139(int w) {
        return new AspectedDimension(w, ratio139);
    }
}
