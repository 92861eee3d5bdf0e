/*
 * Represents the toolbox multicall binary, whose path UtilityBox resolves from the name "toolbox".
 * A single shared instance is created when the class loads. Parcelled copies are rebuilt through
 * CREATOR as separate objects.
 */
package com.jrummyapps.android.roottools.box;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Helper class which represents the ToolBox utility.
 */
public class ToolBox extends UtilityBox {

    private static final ToolBox INSTANCE = new ToolBox();

    private ToolBox() {
        super("toolbox");
    }

    /**
     * @return the shared {@link ToolBox} instance.
     */
    public static ToolBox getInstance() {
        return INSTANCE;
    }

    /**
     * Instances rebuilt here are not INSTANCE, so comparing by identity fails for them.
     */
    protected ToolBox(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ToolBox> CREATOR = new Parcelable.Creator<ToolBox>() {
        public ToolBox createFromParcel(Parcel source) {return new ToolBox(source);}

        public ToolBox[] newArray(int size) {return new ToolBox[size];}
    };
}
