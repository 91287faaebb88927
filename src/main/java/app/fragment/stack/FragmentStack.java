/*
 * Keeps a last-in-first-out list of fragment entries that are shown inside one FrameLayout, and
 * mirrors every list change with FragmentManager transactions. push adds a fragment on top unless
 * the top entry already has the same FragmentEnum. pop removes the top entry when it is allowed to
 * go back, and calls a finish callback when the stack is empty. clear removes every entry at once.
 * The container's dim background is set by a push onto an empty stack that asks for it, and is
 * dropped by clear or by the pop that empties the stack.
 */
package app.fragment.stack;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.eltenia.android.Background.Enums.AnimEnum;
import com.eltenia.android.Background.Enums.FragmentEnum;
import com.eltenia.android.Background.Models.ModelFragment;
import com.eltenia.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FragmentStack {

    /**
     * Entries in push order; the last element is the top, and the top is what pop removes.
     */
    public List<ModelFragment> fragments;

    public final FrameLayout container;

    public final FragmentManager manager;

    public FragmentStack(FrameLayout container, FragmentManager manager) {
        this.fragments = new ArrayList();
        this.container = container;
        this.manager = manager;
    }

    /**
     * Push data into Stack and show that fragment
     * can add only one time
     */
    @SuppressLint("CommitTransaction")
    public final void push(Fragment fragment, boolean backAble, boolean background, @NonNull AnimEnum enterAnim, @NonNull AnimEnum exitAnim, @NonNull FragmentEnum fragmentEnum) { // Add Or Replace page
        try {
            // The push is ignored when the top entry has the same FragmentEnum, so pushing one
            // page twice in a row shows it once; an empty stack accepts any push.
            if (fragments.isEmpty() || fragments.get(fragments.size() - 1).getFragmentEnum() != fragmentEnum) {
                boolean needClear = false;

                // Only one message detail page is kept: if one is already anywhere in the stack,
                // the whole stack is cleared and the new one starts a fresh stack.
                if (!fragments.isEmpty() && fragmentEnum == FragmentEnum.MESSAGE_DETAIL_FRAGMENT) {
                    Collection<ModelFragment> filtered = new ArrayList<>();

                    for (ModelFragment element : fragments) {
                        if (element.getFragmentEnum() == FragmentEnum.MESSAGE_DETAIL_FRAGMENT) {
                            filtered.add(element);
                        }
                    }

                    needClear = !filtered.isEmpty();
                }

                if (needClear) {
                    clear();
                }

                // Add background Color
                if (fragments.size() == 0 && background) {
                    // This check comes after the clear above, so a push that follows a clear dims
                    // the container again when background is set.
                    container.setBackgroundResource(R.color.black_25);
                }

                // Add data to stack
                fragments.add(new ModelFragment(fragment, backAble, background, enterAnim, exitAnim, fragmentEnum));

                // Show fragment
                FragmentTransaction transaction = manager.beginTransaction();
                // The add uses only the enter animation; the exit animation stays in the entry
                // until pop uses it.
                transaction.setCustomAnimations(enterAnim.getValue(), 0);
                transaction.add(container.getId(), fragment);
                transaction.commit();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Clear Stack data
     */
    public final void clear() {
        // Each fragment is removed in its own transaction, with no animation. An empty stack does
        // nothing here, not even the background reset.
        if (fragments.size() > 0) {
            try {
                for (ModelFragment model : fragments) {
                    manager.beginTransaction().remove(model.getFragment()).commit();
                }
                fragments.clear();
                container.setBackgroundResource(0);
                container.removeAllViews();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Remove the top page from the Stack,
     * or invoke the finish callback when the Stack is empty
     */
    @SuppressLint("CommitTransaction")
    public final void pop(boolean forceBack, Function0<Unit> finish) {
        if (!fragments.isEmpty()) {
            final ModelFragment top = fragments.get(fragments.size() - 1); // Get top data from Stack

            // force back
            if (forceBack) {
                // Changes the stored entry itself, not just this call.
                top.setBackAble(true);
            }

            // Check is back able ?
            if (top.isBackAble()) {
                // An entry pushed with backAble false stays in place, and finish is not called,
                // because finish is only for an empty stack.
                try {
                    FragmentTransaction transaction = manager.beginTransaction(); // Create transaction
                    transaction.setCustomAnimations(0, top.getExitAnim().getValue());
                    transaction.remove(top.getFragment());
                    transaction.commit(); // Commit

                    // Delay on to clear Stack data
                    new Handler().postDelayed(new Runnable() {
                        // Runs 300 ms later, when the removal below has already happened. It drops
                        // the background and the leftover views only if the stack is still empty
                        // at that time, so a push made in between keeps them.
                        @Override
                        public void run() {
                            // Stack is remove all data
                            if (fragments.size() == 0) {
                                // Delete background color
                                if (top.isBackground()) {
                                    container.setBackgroundResource(0);
                                }

                                // Delete old view
                                container.removeAllViews();
                            }
                        }
                    }, 300);

                    // The entry is removed only after the commit, so a failure above leaves it on
                    // the stack.
                    fragments.remove(fragments.size() - 1); // Delete last data after create transaction
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        } else if (finish != null) {
            // Reached only when the stack is empty.
            finish.invoke();
        }
    }
}
