/*
 * Shows the extensive-reading categories from AShared in a grid and adds a collapsible search item
 * to the options menu. Tapping a cell starts ExtensiveCategoryListCheckAsyncTask with that row's
 * "parent_thema" value. Submitting a search query that carries a "true" flag starts
 * SearchBookAsyncTask with the search text. Each task is started here but not awaited.
 */
package com.quavevik.highlights.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.quavevik.ccmodel.AShared;
import com.quavevik.component.ExtensiveCategoryListCheckAsyncTask;
import com.quavevik.component.SearchBookAsyncTask;
import com.quavevik.highlights.R;
import com.quavevik.highlights.adapter.CategoryAdapter;
import com.devspark.collapsiblesearchmenu.CollapsibleMenuUtils;

import java.util.HashMap;

public class ExtensiveCategoryListFragment extends SherlockFragment
                                        implements View.OnClickListener,
                                                    AdapterView.OnItemClickListener{
    GridView extens;
    /**
     * Last tapped position and its row map, kept between clicks.
     */
    private int pos;
    private HashMap<String, String> rowlist;
    private MenuItem mSearchMenuItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is never called and the search item never appears.
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.fragment_extensive, container, false);
        extens = (GridView) v.findViewById(R.id.Category_GridView);

        // The adapter is given the list held by AShared, with no filtering.
        final CategoryAdapter adapter = new CategoryAdapter(
                getActivity(), R.layout.item_extensive,
                AShared.getInstance().getExtensiveList());

        extens.setAdapter(adapter);
        extens.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mSearchMenuItem = CollapsibleMenuUtils.addSearchMenuItem(menu, false, mOnQueryTextListener);
        AShared.getInstance().setNavitationTitleTypeface();
    }

    /**
     * Built as a field initializer, so it exists before onCreateOptionsMenu hands it to the search
     * item.
     */
    private CollapsibleMenuUtils.OnQueryTextListener mOnQueryTextListener = new CollapsibleMenuUtils.OnQueryTextListener() {
        @Override
        public void onQueryTextSubmit(String query) {
            try {
                // query comes as "<flag>,<search text>"; search only when the flag is "true"
                String[] txt = query.split(",");
                // Only the first two comma-separated parts count, e.g. "true,cat,dog" searches
                // "cat". A query of just "true" has no second part; the
                // ArrayIndexOutOfBoundsException is caught and printed, and no search starts.
                if (txt[0].equals("true")) {
                    new SearchBookAsyncTask(getActivity()).execute(txt[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onQueryTextChange(String newText) {
        }
    };

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        pos = position;
        // The cast expects the adapter's items to be string-to-string maps. A null item starts no
        // task, and a row without "parent_thema" passes null to the task.
        rowlist = (HashMap<String, String>)extens.getItemAtPosition(pos);

        if(rowlist != null){
            new ExtensiveCategoryListCheckAsyncTask().execute(rowlist.get("parent_thema"));
        }
    }
}
