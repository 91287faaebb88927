/*
 * Shows a wall of stories in a RecyclerView, loaded by StoryWallRequest with the current
 * filterType and searchKeyword, as a 3-column grid, or as a linear list while a search is active.
 * onActivityCreated wires everything once: the host activity as AppCallback, the
 * StoryWallController and StoryExecuteView with their Action objects, the adapter with its click
 * handler, the search, close, refresh, touch and filter listeners, and a first reloadStories.
 * reloadStories is the single load path: it clears the list, sets the layout and enqueues the
 * request, and its listener appends the results and resets isLoading, which blocks overlapping
 * loads. Views come from findCachedView, whose cache onDestroyView clears.
 */
package app.story.execute;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.eltenia.android.AppCallback;
import com.eltenia.android.Background.Enums.ActivityResultEnum;
import com.eltenia.android.Background.Enums.AnimEnum;
import com.eltenia.android.Background.Enums.FragmentEnum;
import com.eltenia.android.Background.Models.ModelStoryWall;
import com.eltenia.android.Libs.SearchViewEditText;
import com.eltenia.android.Libs.TextViewWithFont;

import app.main.ViewIds;
import app.story.shower.StoryShowerFragment;
import app.messagedetail.MessageDetailFragment;
import app.ui.userdetail.UserDetailFragment;
import app.billing.StoreFragment;
import app.ui.filter.FilterFragment;
import app.config.AppUtils;
import app.state.AppState;
import app.network.request.StoryWallRequest;
import app.network.request.StoryWallCallback;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class StoryWallFragment extends Fragment {
    public static final int INITIAL_TYPE = 0;
    /**
     * Maps view ids to views found in the current fragment view; it is created lazily by
     * findCachedView and emptied in onDestroyView.
     */
    public HashMap cachedViews;
    /**
     * Sent with every StoryWallRequest; the filter callback sets it from FilterFragment, and
     * FilterFragment is opened with the current value.
     */
    public byte filterType;
    /**
     * True only between a submitted search of at least three characters and its clearing; it picks
     * the linear layout, search mode in the adapter, and the flag passed to the story viewer.
     */
    public boolean isSearching;
    public StoryWallAdapter adapter;
    public AppCallback appCallback;
    public StoryWallController storyWallAction;
    public StoryExecuteView storyWallExecute;
    /**
     * Set when a reload starts and cleared only in the request listener, so reloadStories ignores
     * calls while a request is in flight.
     */
    public boolean isLoading;
    /**
     * Holds the url-encoded search text while searching and the empty string otherwise; it goes
     * unchanged into StoryWallRequest.
     */
    public String searchKeyword = "";

    /**
     * Linear scan of the adapter's stories for the first whose getModId equals itemId; returns its
     * index, or -1 when none matches. Example: ids 7, 3, 9 and itemId 9 return 2; with duplicates
     * the earliest wins.
     */
    public final int findPosition(int itemId) {
        int index;
        StoryWallAdapter storyWallAdapter = this.adapter;
        if (storyWallAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        index = 0;
        for (ModelStoryWall item : storyWallAdapter.stories) {
            if (item.getModId() == itemId) {
                return index;
            }

            index++;
        }

        return -1;
    }

    /**
     * Showing the filter button shows the create button too, but only while no own story is live
     * (createdTime, its end, not after currentTime, as in Action). Hiding hides both.
     */
    public static final void setFilterVisibility(StoryWallFragment fragment, boolean isVisible) {
        int isVisibleInt;
        if (isVisible) {
            TextViewWithFont textViewWithFont = (TextViewWithFont) fragment.findCachedView(ViewIds.storyWallFilterButtonView);
            Intrinsics.checkNotNullExpressionValue(textViewWithFont, "storyWallFilterButtonView");
            textViewWithFont.setVisibility(View.VISIBLE);
            AppState appState = AppState.INSTANCE;
            // While the own story is live, the create button stays hidden (its panel is shown).
            if (AppState.createdTime > AppState.currentTime) {
                return;
            }
            // The chosen visibility is carried to the shared step below, so the create button
            // always follows the filter button except in the live-story return above.
            isVisibleInt = View.VISIBLE;
        } else {
            TextViewWithFont textViewWithFont = (TextViewWithFont) fragment.findCachedView(ViewIds.storyWallFilterButtonView);
            Intrinsics.checkNotNullExpressionValue(textViewWithFont, "storyWallFilterButtonView");
            textViewWithFont.setVisibility(View.GONE);
            isVisibleInt = View.GONE;
        }
        FrameLayout frameLayout = (FrameLayout) fragment.findCachedView(ViewIds.storyWallCreateStoryButtonView);
        Intrinsics.checkNotNullExpressionValue(frameLayout, "storyWallCreateStoryButtonView");
        frameLayout.setVisibility(isVisibleInt);
    }

    public final void reloadStories() {
        // A call made while isLoading is true returns at once, so a swipe, search or filter change
        // during a load starts no second request.
        if (!this.isLoading) {
            this.isLoading = true;
            setLoaderVisible(true);
            StoryWallAdapter storyWallAdapter = this.adapter;
            if (storyWallAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            // Clearing and notifying before the request makes the old items disappear at once; the
            // listener later appends the new items after whatever the list then holds.
            storyWallAdapter.stories.clear();
            RecyclerView.Adapter adapter = this.adapter;
            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            adapter.notifyDataSetChanged();
            StoryWallAdapter storyWallAdapter2 = this.adapter;
            if (storyWallAdapter2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            // isSearchMode must be set before the layout manager changes, because search results use
            // the linear layout and everything else uses the grid.
            storyWallAdapter2.isSearchMode = this.isSearching;
            setListLayout(this.isSearching);

            // Runs when the request reports back; every path through it that reaches the end or
            // finds no view clears isLoading so the next reload can start.
            Function2 callback = new StoryWallListener(StoryWallFragment.this) {

                public Object invoke(Object var1, Object var2) {
                    this.invoke(((Boolean) var1).booleanValue(), (List) var2);
                    return Unit.INSTANCE;
                }

                public void invoke(boolean isSuccess, List items) {
                    // A result that arrives after the view is gone is dropped.
                    View v = getView();
                    if (v != null) {
                        if (isSuccess) {
                            Integer itemCount;
                            if (items != null) {
                                // A successful result with a null list turns itemCount null and
                                // throws a NullPointerException; an empty list adds nothing but
                                // still updates the empty view below.
                                itemCount = items.size();
                            } else {
                                itemCount = null;
                            }
                            if (itemCount == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            }

                            if (itemCount > 0) {
                                StoryWallAdapter adapter = getAdapter();
                                // Insert position for the new block. Example: with 5 stories
                                // already held and 12 arriving, lastPosition is 5 and the new
                                // items take indexes 5 to 16.
                                int lastPosition = adapter.stories.size();
                                adapter.stories.addAll(items);

                                NotifyItemsInsertedTask notify = new NotifyItemsInsertedTask(getAdapter(), lastPosition, this, items);
                                RecyclerView container = (RecyclerView) findCachedView(ViewIds.storyWallRecyclerView);
                                // Posted to the RecyclerView's message queue so the insert
                                // notification runs on the UI thread after the list has grown.
                                container.post(notify);
                            }
                        } else {
                            // On failure the list stays as cleared and the host shows the
                            // later_error_text popup through AppCallback.onPopupMessage with
                            // false.
                            AppCallback appCallback = getAppCallback(StoryWallFragment.this);

                            String errorText = getString(com.eltenia.android.R.string.later_error_text);
                            Intrinsics.checkNotNullExpressionValue(errorText, "getString(R.string.later_error_text)");
                            appCallback.onPopupMessage(false, errorText);
                        }

                        Activity activity = getActivity();
                        if (activity != null) {
                            // The empty-view update runs on the UI thread for both success and
                            // failure before isLoading is reset.
                            activity.runOnUiThread(new UpdateEmptyViewTask(this));
                            isLoading = false;
                            return;
                        }

                        Intrinsics.throwNpe();
                        throw null;
                    } else {
                        isLoading = false;
                    }
                }
            };

            // The request is built from the keyword, filter and listener held at call time, so
            // later changes to these fields only affect the next reload.
            StoryWallRequest request = new StoryWallRequest(searchKeyword, filterType, callback);
            request.call.enqueue(new StoryWallCallback(request));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            Intrinsics.checkNotNullParameter(inflater, "inflater");
            throw null;
        } else {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(com.eltenia.android.R.layout.layout_story_wall, container, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.cachedViews != null) {
            // Cached views belong to the destroyed hierarchy; clearing them makes findCachedView
            // look them up again in the view that is created next.
            this.cachedViews.clear();
        }
    }

    /**
     * Static accessor used by the listeners; it throws an uninitialized-property exception if
     * called before onActivityCreated has stored the callback.
     */
    public static final AppCallback getAppCallback(StoryWallFragment fragment) {
        AppCallback appCallback = fragment.appCallback;
        if (appCallback == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appCallback");
            throw null;
        } else {
            return appCallback;
        }
    }

    /**
     * On a cache miss the view is looked up in getView and stored; when the fragment has no view
     * it returns null and caches nothing. A null lookup result is stored too, but reads as a miss
     * and is looked up again next time.
     */
    public View findCachedView(int viewId) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }

        View view = (View) this.cachedViews.get(viewId);
        if (view == null) {
            view = this.getView();
            if (view == null) {
                return null;
            } else {
                view = view.findViewById(viewId);
                this.cachedViews.put(viewId, view);
                return view;
            }
        } else {
            return view;
        }
    }

    /**
     * Throws an uninitialized-property exception if used before onActivityCreated creates the
     * adapter, for example from a listener fired early.
     */
    public final StoryWallAdapter getAdapter() {
        StoryWallAdapter adapter = this.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        } else {
            return adapter;
        }
    }

    /**
     * Only reloadStories shows the loader; no code in this file hides it.
     */
    public final void setLoaderVisible(boolean isVisible) {
        View view;
        if (isVisible) {
            view = this.findCachedView(ViewIds.storyWallLoaderView);
            Intrinsics.checkNotNullExpressionValue(view, "storyWallLoaderView");
            view.setVisibility(View.VISIBLE);
        } else {
            view = this.findCachedView(ViewIds.storyWallLoaderView);
            Intrinsics.checkNotNullExpressionValue(view, "storyWallLoaderView");
            view.setVisibility(View.GONE);
        }
    }

    /**
     * A new layout manager is built on every call: a 3-column GridLayoutManager for false, a
     * LinearLayoutManager for true; a missing context throws a NullPointerException.
     */
    public final void setListLayout(boolean isLinearLayout) {
        LinearLayoutManager manager;
        if (!isLinearLayout) {
            Context context = this.getContext();
            if (context == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            manager = new GridLayoutManager(context, 3);
        } else {
            Context context = this.getContext();
            if (context == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            manager = new LinearLayoutManager(context);
        }

        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.storyWallRecyclerView);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "storyWallRecyclerView");
        recyclerView.setLayoutManager(manager);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = this.getContext();
        if (context == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            // The host activity must implement AppCallback, or this cast throws a
            // ClassCastException.
            this.appCallback = (AppCallback) context;
            context = getContext();
            if (context != null) {
                Context context1 = context;
                Intrinsics.checkNotNullExpressionValue(context1, "context!!");
                AppCallback callback = this.appCallback;
                if (callback == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appCallback");
                    throw null;
                }

                // The controller must exist before the type-1 Action can run, because that Action
                // reads storyWallAction; creating it here first keeps that order.
                Function0 action = new Action(0, this);
                this.storyWallAction = new StoryWallController(context1, callback, action);
                Context ctx = getContext();
                if (ctx != null) {
                    Context ctx1 = ctx;
                    Intrinsics.checkNotNullExpressionValue(ctx1, "context!!");
                    action = new Action(1, this);
                    this.storyWallExecute = new StoryExecuteView(ctx1, action);
                    Context ctx2 = getContext();
                    if (ctx2 != null) {
                        Context ctx3 = ctx2;
                        Intrinsics.checkNotNullExpressionValue(ctx3, "context!!");

                        // Reads stories by clickedPosition from the adapter's current list, so a
                        // position from before a reload can point at another story or fall outside
                        // the list.
                        Function2 clickCallback = new StoryWallListener(this) {

                            public Object invoke(Object var1, Object var2) {
                                this.invoke(((Number) var1).byteValue(), ((Number) var2).intValue());
                                return Unit.INSTANCE;
                            }

                            // actionCode 0 opens the story viewer, 1 the user detail, 2 runs
                            // ModActionTask and then opens the message detail. Any other value
                            // does nothing. clickedPosition must be a valid index into the
                            // adapter's stories.
                            public void invoke(byte actionCode, int clickedPosition) {
                                if (actionCode != 0) {
                                    if (actionCode != 1) {
                                        if (actionCode == 2) {
                                            ModActionTask modTask = new ModActionTask(this, clickedPosition);
                                            Thread thread = new Thread(modTask);
                                            thread.run();
                                            AppCallback appCallback = getAppCallback(StoryWallFragment.this);
                                            // The clicked story's id, username and image build the
                                            // MessageDetailFragment that the host then shows with
                                            // right-side animations.
                                            int modId = StoryWallFragment.this.getAdapter().stories.get(clickedPosition).getModId();
                                            String modUsername = StoryWallFragment.this.getAdapter().stories.get(clickedPosition).getModUsername();
                                            short modImage = StoryWallFragment.this.getAdapter().stories.get(clickedPosition).getModImage();

                                            MessageDetailFragment msgFrag = new MessageDetailFragment(modId, modUsername, modImage);
                                            AnimEnum enterAnim = AnimEnum.ENTER_RIGHT;
                                            AnimEnum exitAnim = AnimEnum.EXIT_RIGHT;
                                            appCallback.onShowFragment(msgFrag, true, true, enterAnim, exitAnim, FragmentEnum.MESSAGE_DETAIL_FRAGMENT);
                                        }
                                    } else {
                                        AppCallback appCallback = getAppCallback(StoryWallFragment.this);
                                        int modId = StoryWallFragment.this.getAdapter().stories.get(clickedPosition).getModId();
                                        String modUsername = StoryWallFragment.this.getAdapter().stories.get(clickedPosition).getModUsername();
                                        short modImage = StoryWallFragment.this.getAdapter().stories.get(clickedPosition).getModImage();

                                        // The user detail screen gets the clicked story's id,
                                        // username and image, and null as its last argument.
                                        UserDetailFragment userFrag = new UserDetailFragment(modId, modUsername, modImage, null);
                                        AnimEnum enterAnim = AnimEnum.ENTER_BOTTOM;
                                        AnimEnum exitAnim = AnimEnum.EXIT_BOTTOM;
                                        appCallback.onShowFragment(userFrag, true, false, enterAnim, exitAnim, FragmentEnum.USER_DETAIL_FRAGMENT);
                                    }
                                } else {
                                    AppCallback appCallback = getAppCallback(StoryWallFragment.this);
                                    StoryWallFragment wall = StoryWallFragment.this;
                                    ModelStoryWall modStory = wall.getAdapter().stories.get(clickedPosition);
                                    // Search rows are users, not live stories: from a search the viewer shows this one story only.
                                    StoryShowerFragment storyFrag = new StoryShowerFragment(isSearching, true, modStory, null);
                                    AnimEnum enterAnim = AnimEnum.ENTER_BOTTOM;
                                    AnimEnum exitAnim = AnimEnum.EXIT_BOTTOM;
                                    appCallback.onShowFragment(storyFrag, true, false, enterAnim, exitAnim, FragmentEnum.STORY_SHOWER_FRAGMENT);
                                }
                            }
                        };

                        // The adapter is attached and the grid layout set before any data arrives,
                        // so the first reloadStories below only has to fill the list.
                        this.adapter = new StoryWallAdapter(ctx3, clickCallback);
                        RecyclerView recyclerView = (RecyclerView) this.findCachedView(ViewIds.storyWallRecyclerView);
                        Intrinsics.checkNotNullExpressionValue(recyclerView, "storyWallRecyclerView");
                        StoryWallAdapter adapter = this.adapter;
                        if (adapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("adapter");
                            throw null;
                        }
                        recyclerView.setAdapter(adapter);
                        RecyclerView recyclerView2 = (RecyclerView) this.findCachedView(ViewIds.storyWallRecyclerView);
                        Intrinsics.checkNotNullExpressionValue(recyclerView2, "storyWallRecyclerView");
                        recyclerView2.setItemAnimator(new DefaultItemAnimator());
                        this.setListLayout(false);
                        // Receives byte codes from the search field. 0 shows the close button and
                        // hides the filter and create buttons; 1 hides the close button when the
                        // text is empty, calls toggleKeyboard with false and shows the filter
                        // button; 2 clears the text and leaves search mode; 3 submits the search.
                        // Any other code does nothing.
                        Function1 searchCallback = new Function1() {

                            public Object invoke(Object var1) {
                                this.invoke(((Number) var1).byteValue());
                                return Unit.INSTANCE;
                            }

                            public void invoke(byte action) {
                                SearchViewEditText ssv;
                                AppCompatEditText editText;
                                AppUtils utils;
                                StoryWallFragment wall;
                                int fragId;
                                if (action != 0) {
                                    if (action != 1) {
                                        SwipeRefreshLayout refreshLayout;
                                        if (action != 2) {
                                            if (action == 3) {
                                                fragId = ViewIds.storyWallRecyclerView;
                                                RecyclerView recyclerView = (RecyclerView) findCachedView(fragId);
                                                recyclerView.requestFocus();

                                                editText = (SearchViewEditText) findCachedView(ViewIds.searchEditTextView);
                                                Intrinsics.checkNotNullExpressionValue(editText, "searchEditTextView");
                                                // The first check is covered by the second; a submit
                                                // needs at least three characters. Example: "ab" is
                                                // ignored, "abc" is encoded and searched.
                                                if (String.valueOf(editText.getText()).length() > 0) {
                                                    editText = (SearchViewEditText) findCachedView(ViewIds.searchEditTextView);
                                                    Intrinsics.checkNotNullExpressionValue(editText, "searchEditTextView");
                                                    if (String.valueOf(editText.getText()).length() >= 3) {
                                                        isSearching = true;
                                                        refreshLayout = (SwipeRefreshLayout) findCachedView(ViewIds.storyWallSwipeRefleshView);
                                                        Intrinsics.checkNotNullExpressionValue(refreshLayout, "storyWallSwipeRefleshView");
                                                        // Pull-to-refresh is disabled during a search; codes
                                                        // 2 and the close button enable it again when they
                                                        // leave search mode.
                                                        refreshLayout.setEnabled(false);
                                                        utils = AppUtils.INSTANCE;
                                                        fragId = ViewIds.searchEditTextView;
                                                        ssv = (SearchViewEditText) findCachedView(fragId);
                                                        Intrinsics.checkNotNullExpressionValue(ssv, "searchEditTextView");
                                                        // The text is url-encoded with
                                                        // urlEncodeOrDecode(..., true) before it becomes
                                                        // searchKeyword.
                                                        searchKeyword = utils.urlEncodeOrDecode(String.valueOf(ssv.getText()), true);
                                                        wall = StoryWallFragment.this;
                                                        wall.reloadStories();
                                                    }
                                                }
                                            }
                                        } else {
                                            fragId = ViewIds.searchEditTextView;
                                            ssv = (SearchViewEditText) findCachedView(fragId);
                                            String content = "";
                                            ssv.setText(content);
                                            RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.storyWallRecyclerView);
                                            recyclerView.requestFocus();

                                            wall = StoryWallFragment.this;
                                            // Clearing text that was never submitted only empties
                                            // the field; a reload happens only when a search was
                                            // actually active.
                                            if (wall.isSearching) {
                                                wall.isSearching = false;
                                                refreshLayout = (SwipeRefreshLayout) findCachedView(ViewIds.storyWallSwipeRefleshView);
                                                Intrinsics.checkNotNullExpressionValue(refreshLayout, "storyWallSwipeRefleshView");
                                                refreshLayout.setEnabled(true);
                                                wall = StoryWallFragment.this;
                                                wall.searchKeyword = "";
                                                wall.reloadStories();
                                            }
                                        }
                                    } else {
                                        editText = (SearchViewEditText) findCachedView(ViewIds.searchEditTextView);
                                        Intrinsics.checkNotNullExpressionValue(editText, "searchEditTextView");
                                        if (String.valueOf(editText.getText()).length() == 0) {
                                            TextViewWithFont view = (TextViewWithFont) findCachedView(ViewIds.searchCloseButtonView);
                                            Intrinsics.checkNotNullExpressionValue(view, "searchCloseButtonView");
                                            view.setVisibility(View.GONE);
                                        }

                                        utils = AppUtils.INSTANCE;
                                        Context context = getContext();
                                        if (context == null) {
                                            Intrinsics.throwNpe();
                                            throw null;
                                        }

                                        Context context2 = context;
                                        Intrinsics.checkNotNullExpressionValue(context2, "context!!");
                                        fragId = ViewIds.searchEditTextView;
                                        utils.toggleKeyboard(context2, false, (SearchViewEditText) findCachedView(fragId));
                                        setFilterVisibility(StoryWallFragment.this, true);
                                    }
                                } else {
                                    TextViewWithFont view = (TextViewWithFont) findCachedView(ViewIds.searchCloseButtonView);
                                    Intrinsics.checkNotNullExpressionValue(view, "searchCloseButtonView");
                                    view.setVisibility(View.VISIBLE);
                                    setFilterVisibility(StoryWallFragment.this, false);
                                }
                            }
                        };

                        SearchViewEditText view = ((SearchViewEditText) findCachedView(ViewIds.searchEditTextView));
                        view.setCallback(searchCallback);

                        // close
                        TextViewWithFont closeButton = (TextViewWithFont) findCachedView(ViewIds.searchCloseButtonView);
                        // Like search code 2, but focus passes through the edit text before moving
                        // to the list, and leaving search mode resets the keyword and reloads.
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                int fragId = ViewIds.searchEditTextView;
                                SearchViewEditText view1 = (SearchViewEditText) findCachedView(fragId);
                                view1.setText("");
                                view1 = (SearchViewEditText) findCachedView(fragId);
                                view1.requestFocus();
                                RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.storyWallRecyclerView);
                                recyclerView.requestFocus();

                                if (isSearching) {
                                    isSearching = false;
                                    SwipeRefreshLayout layout = (SwipeRefreshLayout) findCachedView(ViewIds.storyWallSwipeRefleshView);
                                    Intrinsics.checkNotNullExpressionValue(layout, "storyWallSwipeRefleshView");
                                    layout.setEnabled(true);
                                    searchKeyword = "";
                                    reloadStories();
                                }
                            }
                        });

                        SwipeRefreshLayout layout = (SwipeRefreshLayout) findCachedView(ViewIds.storyWallSwipeRefleshView);
                        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public final void onRefresh() {
                                // The spinner is stopped right after the reload is requested; if a
                                // load is already running, this reload is ignored and only the
                                // spinner stops.
                                reloadStories();
                                SwipeRefreshLayout layout = (SwipeRefreshLayout) findCachedView(ViewIds.storyWallSwipeRefleshView);
                                Intrinsics.checkNotNullExpressionValue(layout, "storyWallSwipeRefleshView");
                                layout.setRefreshing(false);
                            }
                        });

                        int fragId = ViewIds.storyWallRecyclerView;
                        RecyclerView recyclerView3 = (RecyclerView) findCachedView(fragId);
                        recyclerView3.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public final boolean onTouch(View touchedView, MotionEvent event) {
                                RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.storyWallRecyclerView);
                                recyclerView.requestFocus();
                                return false;
                            }
                        });

                        TextViewWithFont fontView = (TextViewWithFont) findCachedView(ViewIds.storyWallFilterButtonView);
                        fontView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view2) {

                                RecyclerView view3 = (RecyclerView) findCachedView(ViewIds.storyWallRecyclerView);
                                view3.requestFocus();

                                Function2 callback = new Function2() {

                                    public Object invoke(Object var1, Object var2) {
                                        this.invoke(((Number) var1).byteValue(), ((Boolean) var2).booleanValue());
                                        return Unit.INSTANCE;
                                    }

                                    // purchase true opens the store and leaves the filter as it
                                    // is; otherwise the received gender byte becomes filterType
                                    // and the wall reloads with it.
                                    public void invoke(byte gender, boolean purchase) {
                                        if (purchase) {
                                            AppCallback appCallback = getAppCallback(StoryWallFragment.this);
                                            StoreFragment fragment = new StoreFragment();
                                            AnimEnum enterAnim = AnimEnum.ENTER_BOTTOM;
                                            AnimEnum exitAnim = AnimEnum.EXIT_BOTTOM;
                                            appCallback.onShowFragment(fragment, true, true, enterAnim, exitAnim, FragmentEnum.STORE_FRAGMENT);
                                        } else {
                                            filterType = gender;
                                            reloadStories();
                                        }

                                    }
                                };

                                AppCallback appCallback = getAppCallback(StoryWallFragment.this);
                                FilterFragment fragment = new FilterFragment(filterType, callback);
                                AnimEnum enterAnim = AnimEnum.ENTER_BOTTOM;
                                AnimEnum exitAnim = AnimEnum.EXIT_BOTTOM;
                                appCallback.onShowFragment(fragment, true, true, enterAnim, exitAnim, FragmentEnum.FILTER_FRAGMENT);
                            }
                        });

                        RecyclerView view2 = (RecyclerView) this.findCachedView(ViewIds.storyWallRecyclerView);
                        view2.requestFocus();
                        // The first load runs with the grid layout, no keyword and filterType as
                        // already set, normally 0.
                        this.reloadStories();
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the story maker resets the controller views and the upload
        // state.
        if (resultCode == Activity.RESULT_OK && requestCode == ActivityResultEnum.STORY_MAKER_CALLBACK.getCode()) {
            StoryWallController controller = this.storyWallAction;
            if (controller == null) {
                Intrinsics.throwUninitializedPropertyAccessException("storyWallAction");
                throw null;
            } else {
                controller.resetViews();
                StoryExecuteView executeView = this.storyWallExecute;
                if (executeView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("storyWallExecute");
                    throw null;
                } else {
                    executeView.restoreUploadState();
                }
            }
        }
    }
}
