/*
 * Gender filter screen: tapping one of three buttons highlights it, and Done, Cancel or the
 * background closes the screen. selectedGender holds the current choice (0 for none, 1 to 3 for
 * the buttons) and is set only by highlightGender, which runs first with the initial value.
 * Results go out through onGenderSelected as a gender and a flag, and the flag is true only when
 * Done is pressed without premium time left. All view lookups go through a per-fragment cache that
 * onDestroyView empties.
 */
package app.ui.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.eltenia.android.Libs.TextViewWithFont;
import com.eltenia.android.R;

import app.main.ViewIds;
import app.state.AppState;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class FilterFragment extends Fragment implements View.OnClickListener {

  public byte selectedGender;
  /**
   * Created lazily on the first lookup and emptied whenever the view is destroyed.
   */
  public HashMap<Integer, View> viewCache;
  public final byte initialGender;
  public final Function2<Byte, Boolean, Unit> onGenderSelected;

  @SuppressWarnings("unchecked")
  public FilterFragment(byte initialGender, Function2<? super Byte, ? super Boolean, Unit> onGenderSelected) {
    this.initialGender = initialGender;
    this.onGenderSelected = (Function2<Byte, Boolean, Unit>) onGenderSelected;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.layout_filter, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    ((LinearLayout) findCachedViewById(ViewIds.filterBaseView)).setOnClickListener(this);
    ((LinearLayout) findCachedViewById(ViewIds.filterMaleButtonView)).setOnClickListener(this);
    ((LinearLayout) findCachedViewById(ViewIds.filterFemaleButtonView)).setOnClickListener(this);
    ((LinearLayout) findCachedViewById(ViewIds.filterOtherButtonView)).setOnClickListener(this);
    ((CardView) findCachedViewById(ViewIds.filterCancelButtonView)).setOnClickListener(this);
    ((CardView) findCachedViewById(ViewIds.filterDoneButtonView)).setOnClickListener(this);

    // Sets both the highlighted icon and selectedGender, so pressing Done without tapping anything
    // reports the initial value.
    highlightGender(initialGender);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing the cache stops a recreated view from receiving views cached from the old layout.
    HashMap<Integer, View> viewCache = this.viewCache;
    if (viewCache != null) {
      viewCache.clear();
    }
  }

  @Override
  public void onClick(View view) {

    if (view == null) {
      return;
    }
    int id = view.getId();

    if (id == R.id.filterDoneButtonView) {
      // Done with nothing selected does nothing and leaves the screen open.
      if (selectedGender != (byte) 0) {
        // Without premium time left, the callback gets 0 with the flag set and the screen stays
        // open. With it, the chosen gender is sent with the flag cleared and the screen closes.
        if (AppState.premiumUntil <= AppState.currentTime) {
          onGenderSelected.invoke((byte) 0, true);
          return;
        }
        onGenderSelected.invoke(selectedGender, false);
        FragmentActivity activity = getActivity();
        if (activity != null) {
          activity.onBackPressed();
        }
      }
    } else if (id == R.id.filterCancelButtonView) {
      highlightGender((byte) 0);
      // The cleared filter is reported only if one was set before. Starting from 2, Cancel sends
      // (0, false); starting from 0, it sends nothing.
      if (initialGender != (byte) 0) {
        onGenderSelected.invoke((byte) 0, false);
      }
      FragmentActivity activity = getActivity();
      if (activity != null) {
        activity.onBackPressed();
      }
    } else if (id == R.id.filterBaseView) {
      // A background tap closes the screen without reporting any result.
      FragmentActivity activity = getActivity();
      if (activity != null) {
        activity.onBackPressed();
      }
    } else if (id == R.id.filterMaleButtonView) {
      highlightGender((byte) 1);
    } else if (id == R.id.filterFemaleButtonView) {
      highlightGender((byte) 2);
    } else if (id == R.id.filterOtherButtonView) {
      highlightGender((byte) 3);
    }
  }

  /**
   * Returns null without caching anything before the view exists. Once the view exists, results of
   * findViewById are cached by id.
   */
  public View findCachedViewById(int id) {
    if (viewCache == null) {
      viewCache = new HashMap<>();
    }
    View view = viewCache.get(id);
    if (view == null) {
      View rootView = getView();
      if (rootView == null) {
        return null;
      }
      view = rootView.findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }

  public final void highlightGender(byte gender) {

    ((TextViewWithFont) findCachedViewById(ViewIds.filterMaleIconView)).setTextColor(ContextCompat.getColor(getContext(), R.color.black_15));
    ((TextViewWithFont) findCachedViewById(ViewIds.filterFemaleIconView)).setTextColor(ContextCompat.getColor(getContext(), R.color.black_15));
    ((TextViewWithFont) findCachedViewById(ViewIds.filterOtherIconView)).setTextColor(ContextCompat.getColor(getContext(), R.color.black_15));

    switch (gender) {
      case 1:
        ((TextViewWithFont) findCachedViewById(ViewIds.filterMaleIconView)).setTextColor(ContextCompat.getColor(getContext(), R.color.app_color));
        break;
      case 2:
        ((TextViewWithFont) findCachedViewById(ViewIds.filterFemaleIconView)).setTextColor(ContextCompat.getColor(getContext(), R.color.app_color));
        break;
      case 3:
        ((TextViewWithFont) findCachedViewById(ViewIds.filterOtherIconView)).setTextColor(ContextCompat.getColor(getContext(), R.color.app_color));
        break;
    }

    // The value is stored whatever it is, including values outside 1 to 3.
    selectedGender = gender;
  }

}
