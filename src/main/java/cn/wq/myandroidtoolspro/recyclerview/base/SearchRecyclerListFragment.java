/*
 * Adds a search action to a RecyclerListFragment and forwards each change of the query text to the
 * adapter's filter. The search menu item is added only when isSearchEnabled returns true, and
 * subclasses can override it. searchView and searchMenuItem stay null until onCreateOptionsMenu
 * runs, so setQueryHint and expandSearchView do nothing before that.
 */
package cn.wq.myandroidtoolspro.recyclerview.base;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Filterable;

import cn.wq.myandroidtoolspro.R;

public class SearchRecyclerListFragment extends RecyclerListFragment
        implements SearchView.OnQueryTextListener {
    protected SearchView searchView;
    private MenuItem searchMenuItem;

    protected void setQueryHint(String queryHintText) {
        // A hint set before the menu exists is dropped, and onCreateOptionsMenu then applies the
        // default hint.
        if (searchView != null) {
            searchView.setQueryHint(queryHintText);
        }
    }

    protected void expandSearchView() {
        // Does nothing before the menu is created or when the item is already expanded.
        if (null != searchMenuItem && !MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
            MenuItemCompat.expandActionView(searchMenuItem);
        }
    }

    protected boolean isSearchEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has bound the empty view, so the text reaches it.
        setEmptyText(getString(R.string.empty));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Search is offered only when isSearchEnabled returns true.
        setHasOptionsMenu(isSearchEnabled());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);
        searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // Sets the default hint; setQueryHint can replace it afterwards.
        searchView.setQueryHint(getString(R.string.hint_app_search));
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onQueryTextChange(String s) {
        RecyclerView.Adapter adapter = getAdapter();
        // Adapters that do not implement Filterable ignore the query.
        if (adapter != null && adapter instanceof Filterable) {
            ((Filterable) adapter).getFilter().filter(s);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Filtering already happens on every text change, so submit only consumes the event.
        return true;
    }
}
