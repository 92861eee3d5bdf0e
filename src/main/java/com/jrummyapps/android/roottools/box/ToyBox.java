/*
 * Represents the toybox multicall binary, whose path UtilityBox resolves from the name "toybox". A
 * single shared instance is created when the class loads. Parcelled copies are rebuilt through
 * CREATOR as separate objects.
 */
package com.jrummyapps.android.roottools.box;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Helper class which represents the ToyBox utility.
 */
public class ToyBox extends UtilityBox {

    private static final ToyBox INSTANCE = new ToyBox();

    private ToyBox() {
        super("toybox");
    }

    /**
     * @return the shared {@link ToyBox} instance.
     */
    public static ToyBox getInstance() {
        return INSTANCE;
    }

    /**
     * Instances rebuilt here are not INSTANCE, so comparing by identity fails for them.
     */
    protected ToyBox(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ToyBox> CREATOR = new Parcelable.Creator<ToyBox>() {
        public ToyBox createFromParcel(Parcel source) {return new ToyBox(source);}

        public ToyBox[] newArray(int size) {return new ToyBox[size];}
    };
}
