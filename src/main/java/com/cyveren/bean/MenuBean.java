/*
 * Menu record filled by reflection from a flat JSON object, with the optional nested "author"
 * object built separately into a UserBean.
 */
package com.cyveren.bean;

import com.cyveren.lib.util.ReflectionFactory;
import com.cyveren.webapi.bean.Bean;

import org.json.JSONObject;

public class MenuBean extends Bean {

    private static final long serialVersionUID = 8849671382072898175L;

    public String title;

    public String description;

    public String id;

    public String user_id;

    public int total;

    public String cover_url;

    public String thumb_url;

    public String create_time;

    public UserBean author;

    @Override
    protected void onParseJson(JSONObject json) throws Exception {
        ReflectionFactory.fillProperty(json, this);

        // Without an "author" key the author field stays null.
        if (json.has("author")) {
            JSONObject aJson = json.getJSONObject("author");

            author = (UserBean) ReflectionFactory.create(aJson, UserBean.class);
        }
    }
}
