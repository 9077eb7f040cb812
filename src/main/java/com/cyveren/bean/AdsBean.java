/*
 * Parses an ad response's "result" object into one splash ad and five carousel lists, each entry
 * built by reflection into an AdBean and dropped when its expiry time has passed. AdBean also
 * holds checks the display side can combine: whether the ad has started, whether it has expired,
 * and a per-day impression count compared against a cap. The lists start empty and are only
 * appended to, so parsing the same instance twice adds the entries again.
 */
package com.cyveren.bean;

import com.cyveren.lib.util.Logger;
import com.cyveren.lib.util.ReflectionFactory;
import com.cyveren.lib.util.Tools;
import com.cyveren.webapi.bean.Bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsBean extends Bean {
    private static final long serialVersionUID = 8980069753124603423L;

    /**
     * Null when the response has no splash, when its first entry is expired, or when parsing it
     * failed.
     */
    public AdBean splash;

    public ArrayList<AdBean> carousel_home = new ArrayList<AdBean>();

    public ArrayList<AdBean> carousel_list = new ArrayList<AdBean>();

    public ArrayList<AdBean> carousel_detail = new ArrayList<AdBean>();

    public ArrayList<AdBean> carousel_cate = new ArrayList<AdBean>();

    public ArrayList<AdBean> carousel_dishes = new ArrayList<AdBean>();

    @Override
    protected void onParseJson(JSONObject json) throws Exception {

        // A missing "result" object throws here and stops the whole parse.
        JSONObject jResult = json.getJSONObject("result");
        // Only element 0 of the splash array is used, and any error here is just logged, so a bad
        // splash never keeps the carousels from loading.
        try {
            if (jResult.has("splash")) {
                splash = (AdBean) ReflectionFactory.create(jResult.getJSONArray("splash").getJSONObject(0), AdBean.class);
                if (splash.isExpire()) {
                    splash = null;
                }
            }
        } catch (Exception e) {
            Logger.w(e);
        }

        // The five carousel blocks repeat one pattern; unlike the splash, an error inside them
        // propagates out of onParseJson, and the entries keep server order minus the expired ones.
        AdBean tAdBean;
        if (jResult.has("carousel_home")) {
            JSONArray carousel_home_array = jResult.getJSONArray("carousel_home");
            for (int i = 0; i < carousel_home_array.length(); i++) {
                JSONObject jObject = carousel_home_array.getJSONObject(i);
                tAdBean = (AdBean) ReflectionFactory.create(jObject, AdBean.class);
                if (!tAdBean.isExpire())
                    carousel_home.add(tAdBean);
            }
        }

        if (jResult.has("carousel_list")) {
            JSONArray carousel_list_array = jResult.getJSONArray("carousel_list");
            for (int i = 0; i < carousel_list_array.length(); i++) {
                JSONObject jObject = carousel_list_array.getJSONObject(i);
                tAdBean = (AdBean) ReflectionFactory.create(jObject, AdBean.class);
                if (!tAdBean.isExpire())
                    carousel_list.add(tAdBean);
            }
        }

        if (jResult.has("carousel_detail")) {
            JSONArray carousel_detail_array = jResult.getJSONArray("carousel_detail");
            for (int i = 0; i < carousel_detail_array.length(); i++) {
                JSONObject jObject = carousel_detail_array.getJSONObject(i);
                tAdBean = (AdBean) ReflectionFactory.create(jObject, AdBean.class);
                if (!tAdBean.isExpire())
                    carousel_detail.add(tAdBean);
            }
        }

        if (jResult.has("carousel_cate")) {
            JSONArray carousel_cate_array = jResult.getJSONArray("carousel_cate");
            for (int i = 0; i < carousel_cate_array.length(); i++) {
                JSONObject jObject = carousel_cate_array.getJSONObject(i);
                tAdBean = (AdBean) ReflectionFactory.create(jObject, AdBean.class);
                if (!tAdBean.isExpire())
                    carousel_cate.add(tAdBean);
            }
        }

        if (jResult.has("carousel_dishes")) {
            JSONArray carousel_dishes_array = jResult.getJSONArray("carousel_dishes");
            for (int i = 0; i < carousel_dishes_array.length(); i++) {
                JSONObject jObject = carousel_dishes_array.getJSONObject(i);
                tAdBean = (AdBean) ReflectionFactory.create(jObject, AdBean.class);
                if (!tAdBean.isExpire())
                    carousel_dishes.add(tAdBean);
            }
        }
    }

    public static class AdBean extends Bean {

        private static final long serialVersionUID = -4368173148637651790L;

        public String image_url;

        public String thumb_url;

        public String showDate;

        public String jump_url;

        public String title;

        public String des;

        public String expire_date;

        public String effect_date;

        public int id;

        public long duration;

        public int max_exp;

        /**
         * Impressions counted for the day held in showDate; showTimes resets it when the day
         * changes.
         */
        public int d_exp = 0;


        @Override
        protected void onParseJson(JSONObject json) throws Exception {
            super.onParseJson(json);


        }

        /**
         * An empty expire_date means never expiring and an unparseable one counts as already
         * expired; otherwise the current clock is compared with the parsed time in the device's
         * default time zone.
         */
        public boolean isExpire() {
            if (!Tools.isEmptyString(expire_date)) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault());

                Date destDate = null;
                try {
                    destDate = formatter.parse(expire_date);
                } catch (ParseException e) {
                    Logger.w(e);
                    return true;
                }

                if (System.currentTimeMillis() > destDate.getTime()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Mirror of isExpire for the start time: an empty or unparseable effect_date counts as
         * already in effect, and otherwise the ad is in effect only once the current time is
         * strictly past effect_date.
         */
        public boolean isEffect() {
            if (!Tools.isEmptyString(effect_date)) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault());

                Date destDate = null;
                try {
                    destDate = formatter.parse(effect_date);
                } catch (ParseException e) {
                    Logger.w(e);
                    return true;
                }
                if (System.currentTimeMillis() <= destDate.getTime()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * A max_exp of zero or less means no cap; with max_exp 3 the ad is exceeded as soon as
         * d_exp reaches 3.
         */
        public boolean isExceed() {
            if (max_exp > 0 && d_exp >= max_exp)
                return true;
            return false;
        }

        /**
         * Adds times to today's count and starts over when showDate holds another day: with d_exp
         * 4 from an earlier day, showTimes(1) sets d_exp to 1 and showDate to today, while the
         * very first call just records today and adds.
         */
        public void showTimes(int times) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String ts = sdf.format(Calendar.getInstance().getTime());
            if (Tools.isEmptyString(showDate)) {
                showDate = ts;
                d_exp += times;
            } else if (!showDate.equals(ts)) {
                showDate = ts;
                d_exp = times;
            } else {
                d_exp += times;
            }
        }
    }


}
