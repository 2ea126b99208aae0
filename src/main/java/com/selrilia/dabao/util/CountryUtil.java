/*
 * Reads the country list from the bundled text file once into a static cache and serves it. load
 * skips empty and '#' lines, splits the rest on '|', picks the English or Chinese name by the
 * current language and derives an upper-case index letter. getCountries and getCountryByCode both
 * call load first, so the file is read on first use. CountryComparator orders countries by that
 * letter and then by pinyin or name.
 */
package com.selrilia.dabao.util;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.entity.Country;
import com.veldevel.lib.util.CharUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The country list shipped as assets/country.txt (code|area code|English name|Chinese name|pinyin).
 * Names follow the app language; DataManager clears the cache and loads again when the locale
 * changes.
 */
public class CountryUtil {

    /**
     * Null means not loaded; setting it back to null makes the next load read the file again.
     */
    public static List<Country> cache;

    public static synchronized void load(Context context) {
        if (cache != null) {
            return;
        }
        // Only the language code is tested, so every Chinese locale picks the Chinese names.
        boolean zh = "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
        List<Country> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("country.txt"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (TextUtils.isEmpty(line) || line.startsWith("#")) {
                    continue;
                }
                // parts[4] is read on every line, so each line must carry all five fields.
                String[] parts = line.split("\\|");
                String name = zh ? parts[3] : parts[2];
                String pinyin = parts[4];
                // Chinese names are indexed by the first pinyin letter and others by their own
                // first letter, e.g. pinyin "zhongguo" gives "Z".
                String letter = (zh ? pinyin : name).substring(0, 1).toUpperCase(Locale.ENGLISH);
                list.add(new Country(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), name, letter, pinyin));
            }
        } catch (IOException e) {
            Logger.error("CountryUtil", "load: " + e);
        }
        // After a read error the lines parsed so far are still cached, so later calls do not read
        // the file again.
        cache = list;
    }

    public static List<Country> getCountries(Context context) {
        load(context);
        // Callers get a copy, so sorting or editing it leaves the cache unchanged.
        return new ArrayList<>(cache);
    }

    /**
     * The first country with this dialling code, or null.
     */
    public static Country getCountryByCode(int code) {
        load(QHApplication.getInstance());
        for (Country country : cache) {
            if (country.getCode() == code) {
                return country;
            }
        }
        return null;
    }

    /**
     * Orders by index letter, then by pinyin (Chinese) or name.
     */
    public static class CountryComparator implements Comparator<Country> {
        /**
         * The language is read once when the comparator is created, using CharUtils rather than
         * the locale test in load.
         */
        private final boolean zh = CharUtils.isChineseLanguage(QHApplication.getInstance());

        @Override
        public int compare(Country a, Country b) {
            // The letter decides first; the pinyin or name breaks ties.
            int result = a.getLetter().compareTo(b.getLetter());
            if (result == 0) {
                result = zh ? a.getPinyin().compareTo(b.getPinyin()) : a.getName().compareTo(b.getName());
            }
            return result;
        }
    }
}
