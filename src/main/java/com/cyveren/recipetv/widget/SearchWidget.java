/*
 * Declares an empty class in the widget package, with no members.
 */
package com.cyveren.recipetv.widget;

public class SearchWidget {

}
