package hk.alvanor.printerdemo;

/**
 * The app's declared view attributes, as CircularProgressBar reads them.
 */
public final class ViewAttrs {

    public static final class Styleable {
        public static final int[] CircularProgressBar = R.styleable.CircularProgressBar;
    }
}
