/*
 * Loads, sorts and shows the country list for a CountryView, and filters it by a keyword. The
 * two-argument constructor starts the load at once. The list is built and sorted on an io thread,
 * then handed to the main thread, where onNext stores it in countries and onComplete shows it and
 * ends the loading. filter reads that stored list, so a non-empty keyword changes nothing until
 * the load has finished. filter puts its matches in one reused filteredCountries list.
 */
package com.selrilia.dabao.app.common.account.country;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.Country;
import com.selrilia.dabao.util.CountryUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryPresenter extends BasePresenter {
    private CountryView view;
    private List<Country> countries;
    private List<Country> filteredCountries;

    public CountryPresenter(Context context) {
        super(context);
    }

    public CountryPresenter(Context context, CountryView view) {
        this(context);
        this.view = view;
        // The load starts while the presenter is being constructed, so the view must already be
        // able to take showCountries and dismissLoading.
        loadCountries();
    }

    private void loadCountries() {
        // The emitted 1 only triggers the map step, and its value is ignored.
        Flowable.just(1)
                .map(new Function<Integer, List<Country>>() {
                    @Override
                    public List<Country> apply(Integer integer) throws Exception {
                        List<Country> list = CountryUtil.getCountries(context);
                        if (list != null) {
                            // The sort runs on the io thread before the list reaches the view, so
                            // every display shows the CountryComparator order.
                            Collections.sort(list, new CountryUtil.CountryComparator());
                        }
                        // In RxJava 2 a null returned from map is signalled as an error, so a null
                        // list ends in onError rather than onNext.
                        return list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Country>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Only a single list is emitted
                        s.request(1L);
                    }

                    @Override
                    public void onNext(List<Country> list) {
                        handleCountries(list);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // After an error, onComplete never runs, so the list is not shown and
                        // countries stays null.
                        view.showToastResId(R.string.qh_loss_of_data);
                    }

                    @Override
                    public void onComplete() {
                        // This runs after onNext has stored the single list, so it shows what was
                        // just loaded.
                        view.showCountries(countries);
                        view.dismissLoading();
                    }
                });
    }

    public void filter(final String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            view.showCountries(countries);
        } else {
            if (filteredCountries == null) {
                filteredCountries = new ArrayList<>();
            }
            // The same list instance is cleared and refilled on every call, so a list given to the
            // view earlier changes with it.
            filteredCountries.clear();
            String temp = keyword.toLowerCase();
            if (countries != null) {
                for (Country country : countries) {
                    String name = country.getName();
                    int code = country.getCode();
                    String pyin = country.getPinyin();
                    // Only the name is lowercased before matching. The code is matched as its
                    // decimal text, so keyword "86" matches code 86 and also 886. The pinyin is
                    // matched as stored, without lowercasing.
                    if ((name != null && name.toLowerCase().contains(temp)) || String.valueOf(code).contains(temp) || (pyin != null && pyin.contains(temp))) {
                        filteredCountries.add(country);
                    }
                }
                view.showCountries(filteredCountries);
            }
        }
    }

    private void handleCountries(List<Country> list) {
        countries = list;
    }
}
