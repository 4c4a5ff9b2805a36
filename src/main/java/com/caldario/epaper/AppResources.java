package com.caldario.epaper;

/**
 * The resources that the app names through AppResources, as aapt's R numbers them.
 */
public final class AppResources {

    public static final class Anim {
    }

    public static final class ArrayRes {
    }

    public static final class Color {
    }

    public static final class Color2 {
    }

    public static final class ColorRes {
    }

    public static final class Colors {
    }

    public static final class Dimen {
    }

    public static final class Drawable {
    }

    public static final class Drawable2 {
    }

    public static final class DrawableRes {
    }

    public static final class Drawables {
    }

    public static final class ErrorCodeValues {
        public static final int app_name = R.string.app_name;
    }

    public static final class Id {
    }

    public static final class Layout {
    }

    public static final class Layouts {
    }

    public static final class Mipmap {
    }

    public static final class Raw {
    }

    public static final class RawRes {
    }

    public static final class String {
    }

    public static final class StringRes {
    }

    public static final class Strings {
    }

    public static final class Style {
    }

    public static final class Styleable {
    }

    public static final class ViewIds {
    }

    public static final class string {
    }
}
