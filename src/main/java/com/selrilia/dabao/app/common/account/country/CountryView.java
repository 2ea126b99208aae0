/*
 * Callback through which a presenter hands a country list to the screen.
 */
package com.selrilia.dabao.app.common.account.country;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.Country;

import java.util.List;

public interface CountryView extends BaseView {
    void showCountries(List<Country> countries);
}
