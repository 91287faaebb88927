/*
 * Shows the suspend screen layout as this fragment's view, inflated without attaching it to the
 * container; a null inflater throws, and destroying the view does nothing beyond the base class.
 */
package app.suspend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.eltenia.android.R;

import kotlin.jvm.internal.Intrinsics;

public final class SuspendFragment extends Fragment {
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            Intrinsics.checkNotNullParameter(inflater, "inflater");
            throw null;
        } else {
            return inflater.inflate(R.layout.layout_suspend, container, false);
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
    }
}
