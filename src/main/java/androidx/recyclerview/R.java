package androidx.recyclerview;

public final class R {

    public static final class attr {
    }

    public static final class styleable {
        public static final int[] a = {16842948, 16842987, 16842993, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969410, 2130969768, 2130969846, 2130969867};
    }

    public static final class id {
    }

    public static final class dimen {
    }
}
