/*
 * Registers a recent-query suggestion provider under AUTHORITY that stores only the queries
 * themselves (DATABASE_MODE_QUERIES).
 */
package com.cyveren.recipetv;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	public final static String AUTHORITY = "com.cyveren.recipetv.SuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;
	
    public SearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
    
}
