/*
 * Shows a list of Country entries as RecyclerView rows with a name and a dialing code, and gives
 * each row's letter to a SectionDecoration as its section title. The rows and the lookups read the
 * inherited datas list. getPositionByLetter lets a caller scroll to the first row of a letter. A
 * click on a row passes its current position and item to the inherited itemClickListener.
 */
package com.selrilia.dabao.app.common.account.country;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.Country;
import com.selrilia.dabao.manager.view.SectionDecoration;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.view.refresh.RefreshAdapter;

import java.util.List;
import java.util.Locale;

public class CountryAdapter extends RefreshAdapter<Country> implements SectionDecoration.SectionTitleProvider {

    public CountryAdapter(List<Country> datas) {
        super(datas);
    }

    // First position whose letter matches, -1 if none matches, 0 for an empty letter or no data
    public int getPositionByLetter(String letter) {
        int position = 0;
        if (!TextUtils.isEmpty(letter) && datas != null) {
            int size = datas.size();
            for (int i = 0; i < size; i++) {
                // The match ignores case, and the scan runs in list order, so the first country
                // with that letter wins.
                if (letter.compareToIgnoreCase(datas.get(i).getLetter()) == 0) {
                    return i;
                }
            }
            position = -1;
        }
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.logInfo("CountryAdapter", "position=" + position);
        Country country = datas.get(position);
        CountryViewHolder countryViewHolder = (CountryViewHolder) holder;
        countryViewHolder.nameView.setText(country.getName());
        // The code is printed with a leading plus, so code 86 shows as "+86".
        countryViewHolder.codeView.setText(String.format(Locale.getDefault(), "+%d", country.getCode()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CountryViewHolder(inflate(parent, R.layout.item_country));
    }

    @Override
    public String getTitle(int position) {
        Country country = getItem(position);
        // A null item gives an empty title instead of null.
        return country != null ? country.getLetter() : "";
    }

    private class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView codeView;

        private CountryViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_country_name_tv);
            codeView = (TextView) itemView.findViewById(R.id.item_country_code_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is read at click time rather than at bind time, so it
                        // reflects any change to the list since the row was bound.
                        itemClickListener.onItemClick(v, getAdapterPosition(), datas.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
}
