/*
 * Round-trips one ExtendableSavedState holding two Bundles through a Parcel. It reads the state
 * back once through the plain Parcelable.Creator and once through ClassLoaderCreator, and checks
 * that both entries come back intact.
 */
package app.savedstate;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtendableSavedStateTest {

    // States survive writeToParcel and CREATOR, with and without a class loader
    @Test
    public void statesSurviveParcel() {
        ExtendableSavedState s = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        Bundle one = new Bundle(), two = new Bundle();
        one.putInt("n", 7);
        two.putString("t", "x");
        s.states.put("a", one);
        s.states.put("b", two);
        for (ClassLoader loader : new ClassLoader[]{null, getClass().getClassLoader()}) {
            Parcel p = Parcel.obtain();
            s.writeToParcel(p, 0);
            // Rewinds so reading starts where writeToParcel began; without it the read would start
            // past the written data.
            p.setDataPosition(0);
            ExtendableSavedState r = loader == null ? ExtendableSavedState.CREATOR.createFromParcel(p)
                    : ((Parcelable.ClassLoaderCreator<ExtendableSavedState>) ExtendableSavedState.CREATOR).createFromParcel(p, loader);
            p.recycle();
            assertEquals(2, r.states.size());
            assertEquals(7, r.states.get("a").getInt("n"));
            assertEquals("x", r.states.get("b").getString("t"));
        }
    }
}
