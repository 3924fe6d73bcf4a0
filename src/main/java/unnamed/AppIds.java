/*
 * Re-exports ids and attributes from the app's R class under nested holders, so other code reaches
 * them through AppIds.
 */
package unnamed;

import com.mg.photo.creator.pro2020.R;

/**
 * The app's resource ids under short names: the promotion heart, the snowfall view, and the attributes of LoadingView.
 */
public final class AppIds {
    /**
     * Holder classes only: their private constructors keep them from being instantiated.
     */
    private AppIds() {
    }

    public static final class id {
        /** The promotion heart (an ImageView of the activity layout). */
        public static final int kc = R.id.kc;
        /** The snowfall behind the heart (a view.snow.SnowfallView of the activity layout). */
        public static final int xd = R.id.xd;

        private id() {
        }
    }

    public static final class attr {
        /**
         * Styleable attributes: the loading colour, animation speed, stroke width and offset.
         */
        public static final int loadingColor = R.attr.loadingColor;
        public static final int speed = R.attr.speed;
        public static final int strokeWidth = R.attr.strokeWidth;
        public static final int offset = R.attr.offset;

        private attr() {
        }
    }
}
