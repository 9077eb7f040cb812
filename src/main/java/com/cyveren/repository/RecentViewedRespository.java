/*
 * Stores the recently viewed recipe list. saveRecipe reads the file through getRecipes, reorders
 * the list and writes it back whole. getRecipes deserializes the list and removeAll deletes the
 * file, all under one static lock.
 */
package com.cyveren.repository;

import android.content.Context;

import com.cyveren.bean.RecipeList;
import com.cyveren.lib.util.Logger;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The recently viewed recipes, newest first and one entry a recipe (by cook_id), kept across
 * restarts as a serialized list in the app's private file "recent_viewed". Every call reads or
 * writes that file, so nothing is held in memory between calls.
 */
public class RecentViewedRespository {

	private static final String FILE_NAME = "recent_viewed";

	/**
	 * One lock for all instances: saves come from the UI thread, reads from worker threads.
	 */
	private static final Object LOCK = new Object();

	private Context context;

	private RecentViewedRespository(Context context) {
		this.context = context;
	}

	public static RecentViewedRespository getInstance(Context context) {
		// Each call builds a new object, and the objects share only the file and the lock; keeping
		// the application context holds no activity.
		return new RecentViewedRespository(context.getApplicationContext());
	}

	/**
	 * Moves the recipe to the front, dropping its older entry.
	 */
	public void saveRecipe(RecipeList.Recipe recipe) {
		// Reading, changing and writing under one hold of the lock means two saves can't lose each
		// other's entry; getRecipes takes the same lock again, which Java's reentrant monitors
		// allow.
		synchronized (LOCK) {
			ArrayList<RecipeList.Recipe> recipes = getRecipes();
			for (int i = 0; i < recipes.size(); i++) {
				if (recipes.get(i).cook_id == recipe.cook_id) {
					recipes.remove(i);
					break;
				}
			}
			// Saving B into [A, B, C] gives [B, A, C]; saving a new D into [A, B, C] gives [D, A,
			// B, C].
			recipes.add(0, recipe);
			try {
				ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
				out.writeObject(recipes);
				out.close();
			} catch (Exception e) {
				Logger.w(e);
			}
		}
	}

	/**
	 * Empty when nothing was saved or the file can't be read.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<RecipeList.Recipe> getRecipes() {
		synchronized (LOCK) {
			try {
				ObjectInputStream in = new ObjectInputStream(context.openFileInput(FILE_NAME));
				ArrayList<RecipeList.Recipe> recipes = (ArrayList<RecipeList.Recipe>) in.readObject();
				in.close();
				return recipes;
			} catch (FileNotFoundException e) {
				// A missing file just means nothing was saved yet, so it isn't logged.
				return new ArrayList<RecipeList.Recipe>();
			} catch (Exception e) {
				Logger.w(e);
				return new ArrayList<RecipeList.Recipe>();
			}
		}
	}

	public void removeAll() {
		synchronized (LOCK) {
			// The next getRecipes then finds no file and returns an empty list.
			context.deleteFile(FILE_NAME);
		}
	}
}
