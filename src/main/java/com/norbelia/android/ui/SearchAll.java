/*
 * Reads type, isSelect, leagueId and teamId from the intent into a SearchAllFragment kept in a
 * field. It then replaces the action bar title with an EditText whose search action calls that
 * fragment's searchAll.
 */
package com.norbelia.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norbelia.android.BaseActivity;
import com.norbelia.android.BaseService;
import com.norbelia.android.R;
import com.norbelia.android.fragments.SearchAllFragment;

/**
 * Search (type 1 courts, 2 games, 3 leagues, 4 teams, 5 players). The search box in the action bar
 * hands its text to the fragment on the keyboard's search key.
 */
public class SearchAll extends BaseActivity {
	private static final String TAG = SearchAll.class.getSimpleName();
	/**
	 * Kept so the editor listener can reach the fragment that was added in onCreate.
	 */
	private SearchAllFragment searchAllFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseService.addActivity(this, TAG);
		// Defaults when an extra is missing: type 2, isSelect false, leagueId and teamId 0.
		searchAllFragment = SearchAllFragment.newInstance(getIntent().getIntExtra("type", 2),
				getIntent().getBooleanExtra("isSelect", false), getIntent().getLongExtra("leagueId", 0),
				getIntent().getLongExtra("teamId", 0));
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragment_container, searchAllFragment);
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		getBaseActionBar().setDisplayShowTitleEnabled(false);
		getBaseActionBar().setDisplayHomeAsUpEnabled(true);
		getBaseActionBar().setDisplayShowCustomEnabled(true);
		// Inflated against activity_ly with attachToRoot false, so the layout params are resolved
		// but the view is not added there; the action bar takes it below.
		EditText search = (EditText) LayoutInflater.from(this).inflate(R.layout.extra_actionbar_search,
				(ViewGroup) findViewById(R.id.activity_ly), false);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The keyboard is closed first, then the trimmed text, possibly empty, is
					// searched.
					closeInputMethod();
					searchAllFragment.searchAll(v.getText().toString().trim());
					return true;
				}
				// Returning false leaves other editor actions to the default handling.
				return false;
			}
		});
		// MATCH_PARENT lets the search box fill the space beside the up arrow.
		getBaseActionBar().setCustomView(search, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
