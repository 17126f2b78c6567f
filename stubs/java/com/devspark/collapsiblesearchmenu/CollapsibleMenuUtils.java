/*
 * Stand-in for the CollapsibleSearchMenu library (no registry serves it), written from the app's
 * calls: a search item in the action bar that opens a text field. Each change of the text goes to
 * onQueryTextChange; the keyboard's search action hands "true,<text>" to onQueryTextSubmit.
 */
package com.devspark.collapsiblesearchmenu;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class CollapsibleMenuUtils {

	public interface OnQueryTextListener {
		void onQueryTextSubmit(String query);

		void onQueryTextChange(String newText);
	}

	public static MenuItem addSearchMenuItem(Menu menu, boolean isLightTheme, final OnQueryTextListener listener) {
		MenuItem item = menu.add(Menu.NONE, R.id.collapsible_search_menu_item, Menu.NONE, "Search");
		item.setActionView(R.layout.collapsible_menu_search);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		final EditText field = (EditText) item.getActionView();
		field.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				listener.onQueryTextChange(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				listener.onQueryTextSubmit("true," + v.getText());
				return true;
			}
		});
		return item;
	}
}
