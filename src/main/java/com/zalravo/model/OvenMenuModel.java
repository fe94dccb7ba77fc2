/*
 * Describes one oven recipe by its 1-based index and looks up its preset values in a fixed table.
 * Drawables are found by name from the index, so every recipe needs drawables named
 * oven_menu_N_normal, oven_menu_N_pressed and oven_type_N. The grid icon is the only state that
 * changes: the screens switch it between normal and pressed, and OvenMenuAdapter shows whichever
 * is current.
 */
package com.zalravo.model;

import android.content.Context;

/**
 * One of the ovens' 20 recipes (index 1..20, the menu number the device knows): its type image,
 * its grid icon (normal or pressed) and its presets in Celsius and in Fahrenheit.
 */
public class OvenMenuModel {
	/**
	 * One row a recipe, in index order: Celsius preset minutes, degrees, fan level, then the same in
	 * Fahrenheit. The degrees are entries of the screens' cTemper1 and fTemper1 tables.
	 */
	private static final int[][] RECIPES = {
		{ 20, 200, 3, 20, 390, 3 }, // 1 fries
		{ 25, 180, 3, 25, 360, 3 }, // 2 wings
		{ 40, 190, 2, 40, 380, 2 }, // 3 chicken
		{ 12, 200, 2, 12, 390, 2 }, // 4 steak
		{ 15, 160, 2, 15, 320, 2 }, // 5 fish
		{ 10, 160, 2, 10, 320, 2 }, // 6 shrimp
		{ 15, 180, 2, 15, 360, 2 }, // 7 pizza
		{ 35, 150, 1, 35, 300, 1 }, // 8 cake
		{ 12, 160, 1, 12, 320, 1 }, // 9 cookies
		{ 30, 170, 1, 30, 340, 1 }, // 10 bread
		{ 5, 230, 1, 5, 450, 1 }, // 11 toast
		{ 10, 180, 2, 10, 360, 2 }, // 12 bacon
		{ 15, 170, 2, 15, 340, 2 }, // 13 vegetables
		{ 60, 190, 2, 60, 380, 2 }, // 14 roast
		{ 60, 200, 3, 60, 390, 3 }, // 15 rotisserie
		{ 8, 150, 1, 8, 300, 1 }, // 16 reheat
		{ 90, 60, 1, 90, 140, 1 }, // 17 dehydrate
		{ 30, 50, 1, 30, 120, 1 }, // 18 defrost
		{ 30, 80, 1, 30, 180, 1 }, // 19 keep warm
		{ 25, 170, 1, 25, 340, 1 }, // 20 bake
	};

	/**
	 * 1-based; the getters read row index - 1, so an index outside 1..20 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int index;
	private Context context;
	private int resId;

	public OvenMenuModel(int index, Context context) {
		this.index = index;
		this.context = context;
		// Starts as not chosen, with the pressed icon.
		setPressedResId(index);
	}

	public int getIndex() {
		return index;
	}

	/** The grid icon the adapter shows. */
	public int getResId() {
		return resId;
	}

	/** Shows recipe index's normal (chosen) icon. */
	public void setNormalResId(int index) {
		resId = drawable("oven_menu_" + index + "_normal");
	}

	/** Shows recipe index's pressed (not chosen) icon. */
	public void setPressedResId(int index) {
		resId = drawable("oven_menu_" + index + "_pressed");
	}

	public int getType_res_id() {
		return drawable("oven_type_" + index);
	}

	public int getC_preset_time() {
		// Example: index 4 reads row 3, giving 12 minutes, 200 degrees and fan level 2, or 390
		// degrees on the Fahrenheit side.
		return RECIPES[index - 1][0];
	}

	public int getcTemper() {
		return RECIPES[index - 1][1];
	}

	public int getC_speed_level() {
		return RECIPES[index - 1][2];
	}

	public int getF_preset_time() {
		return RECIPES[index - 1][3];
	}

	public int getfTemper() {
		return RECIPES[index - 1][4];
	}

	public int getF_speed_level() {
		return RECIPES[index - 1][5];
	}

	private int drawable(String name) {
		// getIdentifier returns 0 when no drawable has that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
