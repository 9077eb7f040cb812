/*
 * Reads an unread-message summary from "result". Its counts are copied by reflection, the nested
 * "message" is built as a MessageBean, and each "unread_detail" element becomes an UnreadDetail
 * holding a type and a count. A missing "result" or "message" fails the whole parse, while errors
 * in the detail array are only logged.
 */
package com.cyveren.bean;

import com.cyveren.lib.util.Logger;
import com.cyveren.lib.util.ReflectionFactory;
import com.cyveren.webapi.bean.Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnreadMessagesBean extends Bean {

	private static final long serialVersionUID = 3508881983847625856L;

	public int unread_count;
	
	public int new_unread_count;
	
	public int message_type;
	
	public int followings_count;
	
	public int followers_count;
	
	public MessageBeans.MessageBean message;
	
	public ArrayList<UnreadDetail> unread_detail = new ArrayList<UnreadMessagesBean.UnreadDetail>();
	
	/**
	 * Starts false and is not set by parsing.
	 */
	public boolean hasShown = false;
	
	@Override
	protected void onParseJson(JSONObject jsonObj) throws Exception {
		JSONObject obj = jsonObj.getJSONObject("result");
		ReflectionFactory.fillProperty(obj, this);
		JSONObject messageObj = obj.getJSONObject("message");
		message = (MessageBeans.MessageBean) ReflectionFactory.create(messageObj, MessageBeans.MessageBean.class);
		// Details come last, so a bad element keeps the counts and message already read, plus any
		// details added before it.
		try {
			JSONArray details = obj.getJSONArray("unread_detail");
			for(int i = 0; i < details.length(); i++){
				JSONObject detailObj = details.getJSONObject(i);
				UnreadDetail unreadDetail = (UnreadDetail) ReflectionFactory.create(detailObj, UnreadDetail.class);
				unread_detail.add(unreadDetail);
			}
		} catch (Exception e) {
			Logger.w(e);
		}
	}

	public static class UnreadDetail extends Bean {

		private static final long serialVersionUID = -2377211008624145622L;
		public int type;
		public int count;

	}
}
