/*
 * Supplies the rows of a list of companies, each row showing one company's name in a single text
 * view inflated from a layout. A null list counts as empty for the count and item lookups. getView
 * keeps the text view in a ViewHolder stored as the row's tag, so recycled rows skip findViewById.
 */
package com.selrilia.dabao.app.main.me.dabaoservice.companychoose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.db.DBCompany;

import java.util.ArrayList;

public class CompanyAdapter extends BaseAdapter {

    private ArrayList<DBCompany> companies;
    private Context context;

    /**
     * Stored as the row view's tag at inflation and read back when that row is recycled.
     */
    class ViewHolder {
        public TextView nameText;
    }

    public CompanyAdapter(ArrayList<DBCompany> list, Context context) {
        this.context = context;
        this.companies = list;
    }

    @Override
    public int getCount() {
        return companies == null ? 0 : companies.size();
    }

    @Override
    public Object getItem(int position) {
        return companies == null ? null : companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow list order rather than which company is
        // shown.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            // attachToRoot is false because the list adds the returned row itself; the parent is
            // passed only so the layout params resolve.
            convertView = LayoutInflater.from(context).inflate(R.layout.bg_company_choose_item, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.companyname_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // No null check is needed here because the list asks only for positions below getCount,
        // and getCount returns 0 for a null list.
        DBCompany company = companies.get(position);
        holder.nameText.setText(company.getName());
        return convertView;
    }

}
