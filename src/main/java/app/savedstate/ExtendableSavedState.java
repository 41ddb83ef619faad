/*
 * Holds a view's saved state as the superclass state plus a map from string keys to Bundles, so
 * that several parts of a view can each store their own Bundle under a key. writeToParcel writes
 * the superclass state, the entry count, all keys as one string array, then all Bundles as one
 * typed array in the same index order. The private constructor, reached through CREATOR, reads
 * these back in exactly that order and rebuilds the map pair by pair.
 */
package app.savedstate;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ExtendableSavedState extends AbsSavedState {

    public final SimpleArrayMap<String, Bundle> states;

    private ExtendableSavedState(Parcel parcel, ClassLoader loader) {
        super(parcel, loader);

        // Standard read of parcel.
        final int n = parcel.readInt();
        // Both arrays are sized to the written count before reading, because readStringArray and
        // readTypedArray fill an existing array and expect its length to match what was written.
        final String[] keys = new String[n];
        parcel.readStringArray(keys);
        final Bundle[] savedStates = new Bundle[n];
        parcel.readTypedArray(savedStates, Bundle.CREATOR);

        states = new SimpleArrayMap<>(n);
        for (int i = 0; i < n; i++) {
            states.put(keys[i], savedStates[i]);
        }
    }

    /**
     * Constructor called by derived classes when creating their ExtendableSavedState objects
     *
     * @param superState The state of the superclass of this view
     */
    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        states = new SimpleArrayMap<>();
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states + "}";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        final int n = states.size();
        out.writeInt(n);
        final String[] keys = new String[n];
        final Bundle[] savedStates = new Bundle[n];
        for (int i = 0; i < n; i++) {
            keys[i] = states.keyAt(i);
            savedStates[i] = states.valueAt(i);
        }
        out.writeStringArray(keys);
        out.writeTypedArray(savedStates, 0);
    }

    /**
     * The ClassLoaderCreator overload passes the given class loader on to the superclass state;
     * the plain overload passes null.
     */
    public static final Creator<ExtendableSavedState> CREATOR
            = new ClassLoaderCreator<ExtendableSavedState>() {

        @Override
        public ExtendableSavedState createFromParcel(Parcel source) {
            return new ExtendableSavedState(source, null);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel source, ClassLoader loader) {
            return new ExtendableSavedState(source, loader);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };
}
