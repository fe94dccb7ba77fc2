/*
 * Supplies the oven screens' recipe grid from a list of OvenMenuModel. Each cell shows whatever
 * icon the model currently holds in getResId, so switching a model between normal and pressed and
 * then refreshing the grid is what changes the display.
 */
package com.zalravo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalravo.R;
import com.zalravo.model.OvenMenuModel;

import java.util.List;

/**
 * The ovens' recipe grid: one icon a recipe, normal for the chosen one and pressed for the others.
 */
public class OvenMenuAdapter extends BaseAdapter {
	private Context context;
	private List<OvenMenuModel> list;

	public OvenMenuAdapter(Context context, List<OvenMenuModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since the list has no other key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a cell only when no recycled one is given; a recycled cell just gets its image
		// replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.oven_menu_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.menu_img_item)).setImageResource(list.get(position).getResId());
		return convertView;
	}
}
