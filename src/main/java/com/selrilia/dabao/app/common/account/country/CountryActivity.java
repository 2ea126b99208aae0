/*
 * Lets the user pick a country from a list grouped under letter headers and hands the choice back
 * through the activity result. CountryPresenter pushes the full list and later filtered lists into
 * showCountries. The search field sends every edit to presenter.filter, and the letter index
 * scrolls the list through the adapter. The presenter is created in initData, and its onDestroy
 * runs before the activity's own.
 */
package com.selrilia.dabao.app.common.account.country;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.Country;
import com.selrilia.dabao.manager.view.SectionDecoration;
import com.veldevel.lib.view.IndexView;
import com.veldevel.lib.view.refresh.RefreshAdapter;

import java.util.List;

/**
 * Country picker: the sorted list with letter sections, a search field and a letter index. A tap
 * returns RESULT_OK with the Parcelable extra "country".
 */
public class CountryActivity extends BaseActivity implements CountryView {

    private EditText searchEdit;
    private RecyclerView recyclerView;
    private IndexView indexView;
    private LinearLayoutManager layoutManager;
    private CountryAdapter adapter;
    private CountryPresenter presenter;

    /**
     * The caller receives the pick in onActivityResult under its own requestCode; backing out
     * leaves the default cancelled result with no extra.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CountryActivity.class), requestCode);
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_country);
        searchEdit = (EditText) findViewById(R.id.country_search_et);
        recyclerView = (RecyclerView) findViewById(R.id.country_recycler);
        indexView = (IndexView) findViewById(R.id.country_letter_v);
    }

    @Override
    protected void initViews() {
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SectionDecoration(this));
    }

    @Override
    protected void initListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change passes the field's whole current text, not just the edited part;
                // clearing the field passes an empty string.
                presenter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        indexView.setOnLetterTouchChangeListener(new IndexView.OnLetterTouchChangeListener() {
            @Override
            public void onLetterChanged(String letter) {
                // Letters touched before the first list arrives are ignored, and a negative
                // position means no row for that letter, so the list stays where it is.
                if (adapter != null) {
                    int position = adapter.getPositionByLetter(letter);
                    if (position >= 0) {
                        // An offset of 0 puts the letter's first row at the top edge, where plain
                        // scrollToPosition would only scroll until the row is visible.
                        layoutManager.scrollToPositionWithOffset(position, 0);
                    }
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitleRes(R.string.country_title);
        showLoadingDialog();
        presenter = new CountryPresenter(this, this);
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    public void showCountries(List<Country> countries) {
        // The first list creates the adapter and its click listener; later calls, such as filter
        // results, only swap the data and keep both.
        if (adapter == null) {
            adapter = new CountryAdapter(countries);
            adapter.setOnItemClickListener(new RefreshAdapter.OnItemClickListener<Country>() {
                @Override
                public void onItemClick(View view, int position, Country country) {
                    Intent data = new Intent();
                    data.putExtra("country", country);
                    // The chosen Country goes back with RESULT_OK and the activity closes at once,
                    // so one tap ends the pick.
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(countries);
        }
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }
}
