/*
 * Republishes the generated styleable array as a public constant; the private constructor prevents
 * instances.
 */
package app.main;

/**
 * The styleable arrays the app's own views read their XML attributes with.
 */
public final class StyleableRes {

    public static final int[] textviewwithfont_stylesheet = R.styleable.textviewwithfont_stylesheet;

    private StyleableRes() {
    }
}
