/*
 * Hosts a RecyclerListView with a vertical LinearLayoutManager and dividers. It switches between a
 * progress container and a list container. An adapter may be set before the view exists: it is
 * kept in the adapter field and applied when ensureListView binds the views after onViewCreated.
 * The first adapter on a fresh view reveals the list, fading it in if the view is attached to a
 * window. A theme preference read in onCreate swaps in a dark progress drawable.
 */
package cn.wq.myandroidtoolspro.recyclerview.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.wq.myandroidtoolspro.R;


public class RecyclerListFragment extends Fragment {
    private RecyclerListView listView;
    private View listContainer;
    private ProgressBar progressBar;
    private View progressContainer;
    /**
     * True once the list container is visible instead of the progress container.
     */
    private boolean listShown;
    protected RecyclerView.Adapter adapter;
    private Context context;
    /**
     * Set in onCreate, so it is known before ensureListView checks it.
     */
    private boolean darkTheme;

    /**
     * Binds the view references once per view; it does nothing if the views are already bound or
     * getView is still null. It is called from onViewCreated and again at the start of
     * setListShown.
     */
    private void ensureListView() {
        if (listView == null) {
            View root = getView();
            if (root == null) {
                return;
            }
            progressContainer = root.findViewById(R.id.progressContainer);
            listContainer = root.findViewById(R.id.listContainer);
            emptyView = (TextView) root.findViewById(android.R.id.empty);
            listView = (RecyclerListView) root.findViewById(android.R.id.list);
            progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
            if(progressBar != null && darkTheme){
                progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progress_dark));
            }
            // Assumes the layout has a RecyclerListView with id android.R.id.list, because it is
            // used here without a null check.
            listView.setLayoutManager(new LinearLayoutManager(root.getContext()));
            listView.addItemDecoration(new ListDividerDecoration(root.getContext()));
            if (emptyView != null) {
                listView.setEmptyView(emptyView);
            }

            // Clears the field before calling setAdapter, so setAdapter sees no previous adapter
            // and reveals the list. Without an adapter the progress state is shown at once without
            // animation.
            if (adapter != null) {
                RecyclerView.Adapter a = adapter;
                adapter = null;

                setAdapter(a);
            } else {
                // We are starting without an adapter, so assume we won't
                // have our data right away and start with the progress indicator.
                setListShown(false, false);
            }
        }
    }
    private TextView emptyView;

    public RecyclerListView getListView() {
        return listView;
    }

    public void scrollToPosition(int position) {
        if (listView != null) {
            listView.scrollToPosition(position);
        }
    }

    /**
     * Before the view exists the adapter is only stored. Only a first adapter reveals the list,
     * and it animates only when the view has a window token.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        boolean hadAdapter = this.adapter != null;
        this.adapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
            if (!listShown && !hadAdapter) {
                setListShown(true, getView().getWindowToken() != null);
            }
        }
    }

    public void setEmptyText(CharSequence text) {
        if (emptyView != null) {
            emptyView.setText(text);
        }
    }

    /**
     * Does nothing if the state is unchanged or the layout has no list container. It assumes
     * progressContainer exists whenever listContainer does.
     */
    public void setListShown(boolean shown, boolean animate) {
        ensureListView();
        if (shown == listShown) {
            return;
        }
        if (listContainer == null) {
            return;
        }
        listShown = shown;
        if (shown) {
            if (animate) {
                // Fades use the context saved in onAttach.
                progressContainer.startAnimation(AnimationUtils.loadAnimation(
                        context, android.R.anim.fade_out));
                listContainer.startAnimation(AnimationUtils.loadAnimation(
                        context, android.R.anim.fade_in));
            } else {
                progressContainer.clearAnimation();
                listContainer.clearAnimation();
            }
            progressContainer.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(
                        context, android.R.anim.fade_in));
                listContainer.startAnimation(AnimationUtils.loadAnimation(
                        context, android.R.anim.fade_out));
            } else {
                progressContainer.clearAnimation();
                listContainer.clearAnimation();
            }
            progressContainer.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A missing "theme" preference counts as 0, meaning light; any positive value selects the
        // dark progress drawable.
        int mode = sharedPreferences.getInt("theme", 0);
        darkTheme = (mode > 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_list_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        // Drops view references and resets listShown, so the next view runs ensureListView again
        // and starts from the progress state. adapter is kept and reapplied then; the old list
        // lets go of it first, so the adapter no longer holds that view.
        if (listView != null) {
            listView.setAdapter(null);
        }
        emptyView = null;
        listContainer = progressContainer = null;
        progressBar = null;
        listView = null;
        listShown = false;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureListView();
    }
}
