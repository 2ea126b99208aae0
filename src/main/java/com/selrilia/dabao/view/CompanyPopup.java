/*
 * Shows a full-screen drop-down list of companies and refills it from the database each time it is
 * shown. setup inflates the layout and binds a CompanyAdapter to the companies list, which the
 * popup and the adapter share. showAt starts loadCompanies, which runs a query on a new thread and
 * hands the result back on the main thread to updateCompanies. updateCompanies copies the result
 * into the shared list in place and notifies the adapter. The drop-down appears at once, so the
 * previous entries stay visible until the query returns.
 */
package com.selrilia.dabao.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.me.dabaoservice.companychoose.CompanyAdapter;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.manager.database.CompanyDBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 单位切换PopupWindow <br/>
 */
public class CompanyPopup extends PopupWindow {
    /**
     * Backing list of the adapter; it is only cleared and refilled, never replaced, so the adapter
     * keeps seeing the same object.
     */
    private ArrayList<DBCompany> companies;
    private CompanyAdapter adapter;
    private Context context;
    private ListView listView;
    /**
     * Collects the subscriptions made by loadCompanies; each showAt adds one more.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;

    public CompanyPopup(Context context) {
        super(context);
        setup(context);
    }

    private void setup(Context context) {
        this.context = context;
        this.disposables = new io.reactivex.disposables.CompositeDisposable();
        companies = new ArrayList<>();
        adapter = new CompanyAdapter(companies, context);
        // Full-screen size is the default; on API 24 and up showAsDropDown overrides the height
        // before each show.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(context).inflate(R.layout.bg_company_choose, null);
        setBackgroundDrawable(null);
        setContentView(view);
        listView = (ListView) view.findViewById(R.id.company_listview_choose);
        listView.setAdapter(adapter);

        setOutsideTouchable(true);
    }

    /**
     * A null result is ignored, so the list keeps its previous entries; an empty list clears it.
     */
    private void updateCompanies(List<DBCompany> companyList) {
        if (companyList != null) {
            companies.clear();
            companies.addAll(companyList);
            adapter.notifyDataSetChanged();
        }
    }

    private void loadCompanies() {
        // Flowable.just(1) only serves as a trigger so that the database query in map runs on the
        // newThread scheduler; the emitted value is not used.
        disposables.add(io.reactivex.Flowable.just(1).map(new io.reactivex.functions.Function<Integer, List<DBCompany>>() {
            @Override
            public List<DBCompany> apply(Integer integer) throws Exception {
                // accounts starting with "ldm" use a different company query
                if (Constant.ACCOUNT != null && Constant.ACCOUNT.startsWith("ldm"))
                {
                    return CompanyDBManager.getInstance().queryAllCompanies();
                } else {
                    return CompanyDBManager.getInstance().queryCompaniesOfMembers();
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<List<DBCompany>>() {
            @Override
            public void accept(List<DBCompany> dbCompanies) throws Exception {
                // Runs on the main thread because of observeOn, so the adapter can be notified
                // here.
                updateCompanies(dbCompanies);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failed query leaves the current entries in place.
            }
        }));
    }

    /**
     * Returns the live list, so its contents change whenever a load finishes; positions passed to
     * the item click listener index into it.
     */
    public List<DBCompany> getCompanies() {
        return companies;
    }

    /**
     * Loading starts before the popup is shown, and the list fills in asynchronously afterwards.
     */
    public void showAt(View anchor) {
        loadCompanies();
        showAsDropDown(anchor);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and up the height is cut to the space below the anchor. For example, a
        // 1920-pixel-high screen and an anchor whose visible bottom is at 300 give a height of
        // 1620. Older versions keep the height set earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels -
                    rect.bottom);
        }
        super.showAsDropDown(anchor);
    }

}
