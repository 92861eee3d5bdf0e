package lib.ui.res;

/** String resources shared by the common UI code. */
public final class StringRes {
    public static final int ok = android.R.string.ok;
}
