/*
 * Turns the "comments" array under "result" into Comment objects filled by reflection, each
 * holding its replies one level deep, with every reply's parentId set to the id of the comment it
 * came from.
 */
package com.cyveren.bean;

import com.cyveren.lib.util.ReflectionFactory;
import com.cyveren.webapi.bean.Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentList extends Bean {

    private static final long serialVersionUID = 438003599843344264L;

    public ArrayList<Comment> comments = new ArrayList<CommentList.Comment>();

    @Override
    protected void onParseJson(JSONObject json) throws Exception {
        JSONObject jResult = json.getJSONObject("result");
        JSONArray commentsArray = jResult.getJSONArray("comments");
        for (int i = 0; i < commentsArray.length(); i++) {
            Comment comment = new Comment();
            JSONObject jc = commentsArray.getJSONObject(i);
            ReflectionFactory.fillProperty(jc, comment);
            // Replies are optional: a missing or malformed "replys" array is swallowed, the
            // comment keeps any replies added before the error, and it is still added to the list.
            try {
                JSONArray reply = jc.getJSONArray("replys");
                for (int j = 0; j < reply.length(); j++) {
                    Comment tComment = new Comment();
                    JSONObject jreply = reply.getJSONObject(j);
                    ReflectionFactory.fillProperty(jreply, tComment);
                    // Set after the reply's own fillProperty, so a parentId in the reply's JSON
                    // cannot override the link to the enclosing comment.
                    tComment.parentId = comment.id;
                    comment.replys.add(tComment);
                }
            } catch (Exception e) {

            }
            comments.add(comment);
        }

    }

    public static class Comment extends Bean {
        private static final long serialVersionUID = 7896050842957151574L;

        public int id;

        public String content;

        public String author_nick;

        public int author_id;

        public String user_photo;

        public String time;

        public int type;

        public int parentId;

        public int author_verified;

        public ArrayList<Comment> replys = new ArrayList<CommentList.Comment>();

    }

}
