/*
 * Shows a single-line search box above a scrolling list of map values and narrows the list as the
 * user types, reporting taps and search-key presses to its own OnClickListener. init must run
 * first: it creates the list container, row params and maps, then builds the full list through
 * setData. Each keystroke runs searchData against the original map, which keeps values starting
 * with the lowercased query, caches the result per query and rebuilds the rows through setData.
 */
package com.melsanor.lib.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsanor.lib.ui.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SearchSpinner extends LinearLayout {

	private EditText edit;
	private LinearLayout spinnerLayout;
	private LinearLayout.LayoutParams params;
	private Context context;
	private Map<String, String> dataMap;
	/**
	 * This class's own OnClickListener shadows View.OnClickListener inside the class, which is why
	 * the row listener below names View.OnClickListener in full.
	 */
	private OnClickListener mylistener;
	private Map<String, String> searchMap;
	/**
	 * Results keyed by query; each entry is a separate copy, so clearing searchMap for the next
	 * query leaves cached entries intact.
	 */
	private Map<String, Map<String, String>> cacheMap;
	private Map<String, String> currentMap;
	private boolean isSearch = true;
	private ScrollView spinnerScroll;
	private LinearLayout itemLayout;

	public interface OnClickListener {
		public void onClick(String key, String value);

		public void onEditorAction(String value);
	}

	public SearchSpinner(Context context) {
		super(context);
		this.context = context;
	}

	public SearchSpinner(Context context, AttributeSet attri) {
		super(context, attri);
		this.context = context;
	}

	public void init(Map<String, String> map, String hint) {
		dataMap = map;
		spinnerScroll = new ScrollView(context);
		spinnerLayout = new LinearLayout(context);
		spinnerLayout.setOrientation(LinearLayout.VERTICAL);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 30);
		params.leftMargin = 10;
		params.topMargin = 5;
		params.bottomMargin = 5;

		this.setOrientation(VERTICAL);
		this.setBackgroundResource(R.drawable.spinnerl_frame);

		edit = new EditText(context);
		currentMap = new HashMap<String, String>();
		searchMap = new HashMap<String, String>();
		cacheMap = new HashMap<String, Map<String, String>>();
		setData(dataMap);

		this.addView(edit);
		spinnerScroll.addView(spinnerLayout);
		this.addView(spinnerScroll);

		edit.setHint(hint);
		edit.setSingleLine(true);
		edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		// isSearch may be set through setSearch before init only if edit exists, so this applies
		// the current flag once the box is created.
		if (isSearch) {
			edit.setVisibility(VISIBLE);
		} else {
			edit.setVisibility(GONE);
		}

		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				searchData(dataMap, s.toString().replace("\n", "")
						.toLowerCase());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (mylistener != null) {
						mylistener.onEditorAction(v.getText().toString());
					}
					closeKeyboard(edit);
					// Clearing the text fires onTextChanged with an empty query, which restores
					// the full list and empties the cache.
					edit.setText("");
				}
				// Returning false lets the default editor-action handling run as well.
				return false;
			}
		});
	}

	private void closeKeyboard(EditText edit) {
		// 获取InputMethodManager，隐藏软键盘
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	/**
	 * A null map leaves the rows as they are. Otherwise rows are rebuilt from a copy in HashMap
	 * iteration order, not the caller's order, each followed by a 1 px divider, with the key kept
	 * as the text view's tag.
	 */
	public void setData(Map<String, String> data) {
		if (data == null) {
		} else {
			currentMap.clear();
			spinnerLayout.removeAllViews();

			currentMap.putAll(data);

			Set<String> set = currentMap.keySet();
			Iterator<String> it = set.iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = currentMap.get(key).toString();
				LinearLayout linear = new LinearLayout(context);
				TextView tv = new TextView(context);
				tv.setText(value);
				tv.setTag(key);
				tv.setTextColor(Color.BLACK);
				tv.setTextSize(18f);
				tv.setLayoutParams(params);
				tv.getPaint().setFakeBoldText(false);
				linear.addView(tv);
				linear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only one row stays highlighted: the previous one goes back to white
						// before this one turns yellow.
						if(itemLayout!=null)itemLayout.setBackgroundColor(Color.WHITE);
						v.setBackgroundColor(Color.YELLOW);
						itemLayout = (LinearLayout)v;
						TextView tv = (TextView) ((LinearLayout) v).getChildAt(0);
						if (mylistener != null) {
							mylistener.onClick(tv.getTag().toString(), tv.getText().toString());
						}
					}
				});
				spinnerLayout.addView(linear);
				spinnerLayout.addView(addLineView(getContext()));
			}
		}
	}

	/**
	 * Prefix match on the lowercased value: searching within its first search.length() characters
	 * equals startsWith. Example: query "ab" keeps "Abc" but not "Cab", and values shorter than
	 * the query are skipped. An empty query shows the whole original map and clears the cache.
	 */
	private void searchData(Map<String, String> map, String search) {
		searchMap.clear();
		if (search.equals("")) {
			cacheMap.clear();
			searchMap.putAll(dataMap);
		} else {
			if (cacheMap.get(search) == null) {
				Set<String> set = map.keySet();
				Iterator<String> it = set.iterator();
				while (it.hasNext()) {
					String key = it.next();
					String value = map.get(key).toString().toLowerCase();
					if (search.length() <= value.length()) {
						if (value.substring(0, search.length()).indexOf(search) > -1) {
							searchMap.put(key, map.get(key));
						}
					}

				}
				Map<String, String> m = new HashMap<String, String>();
				m.putAll(searchMap);
				cacheMap.put(search, m);
			} else {
				searchMap.putAll(cacheMap.get(search));
			}
		}
		setData(searchMap);
	}

	public void setOnClickListener(OnClickListener listener) {
		this.mylistener = listener;
	}

	/**
	 * Call only after init, which creates the text box.
	 */
	public void setSearch(boolean isSearch) {
		this.isSearch = isSearch;
		if (isSearch) {
			edit.setVisibility(VISIBLE);
		} else {
			edit.setVisibility(GONE);
		}
	}

	public boolean isSearch() {
		return isSearch;
	}

	public static View addLineView(Context context) {
		LinearLayout.LayoutParams params = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				1);
		View v = new View(context);
		v.setLayoutParams(params);
		v.setBackgroundResource(R.color.gray);
		return v;
	}

	public EditText getEdit() {
		return edit;
	}
}
