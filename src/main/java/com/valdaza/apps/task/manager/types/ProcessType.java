/*
 * Lists the four kinds of process a Task can be. Each constant carries a string resource for its
 * display name, and a constant passes through a Parcel as its ordinal.
 */
package com.valdaza.apps.task.manager.types;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.jrummyapps.rominstaller.R;

public enum ProcessType implements Parcelable {

        Active_Application(R.string.task_type_active_application), Inactive_Application(R.string.task_type_inactive_application), Service(R.string.task_type_service), System_Process(R.string.task_type_system_process);

        public static final Parcelable.Creator<ProcessType> CREATOR =
                        new Parcelable.Creator<ProcessType>() {

                                @Override
                                public ProcessType createFromParcel(Parcel in) {
                                        // Reads the ordinal that writeToParcel wrote. Reordering
                                        // the constants changes which type a stored int maps to,
                                        // and an int outside 0 to 3 throws
                                        // ArrayIndexOutOfBoundsException.
                                        return values()[in.readInt()];
                                }

                                @Override
                                public ProcessType[] newArray(int size) {
                                        return new ProcessType[size];
                                }
                        };
        private int labelResId;

        ProcessType(int res) {
                labelResId = res;
        }

        /**
         * The label is resolved through the given context each time, so it follows that context's
         * locale.
         */
        public String getLabel(Context context) {
                return context.getString(labelResId);
        }

        @Override
        public int describeContents() {
                return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.ordinal());
        }

}
