/*
 * Represents the busybox multicall binary, whose path UtilityBox resolves from the name "busybox".
 * A single shared instance is created when the class loads. Parcelled copies are rebuilt through
 * CREATOR as separate objects.
 */
package com.jrummyapps.android.roottools.box;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Helper class which represents the BusyBox utility.
 */
public class BusyBox extends UtilityBox {

    private static final BusyBox INSTANCE = new BusyBox();

    private BusyBox() {
        super("busybox");
    }

    /**
     * @return the shared {@link BusyBox} instance.
     */
    public static BusyBox getInstance() {
        return INSTANCE;
    }

    /**
     * Instances rebuilt here are not INSTANCE, so comparing by identity fails for them.
     */
    protected BusyBox(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<BusyBox> CREATOR = new Parcelable.Creator<BusyBox>() {
        public BusyBox createFromParcel(Parcel source) {return new BusyBox(source);}

        public BusyBox[] newArray(int size) {return new BusyBox[size];}
    };
}
