package lib.res.main;

import com.jrummyapps.rominstaller.R;

public final class Strings {
    public static final int batch_option_first = R.string.batch_option_first;
    public static final int batch_option_second = R.string.batch_option_second;
    public static final int batch_option_third = R.string.batch_option_third;
    public static final int batch_option_fourth = R.string.batch_option_fourth;
    public static final int batch_option_fifth = R.string.batch_option_fifth;
    public static final int batch_option_sixth = R.string.batch_option_sixth;
    public static final int batch_option_seventh = R.string.batch_option_seventh;
    public static final int batch_option_eighth = R.string.batch_option_eighth;
    public static final int batch_option_ninth = R.string.batch_option_ninth;
    public static final int batch_option_locked = R.string.batch_option_locked;
}
