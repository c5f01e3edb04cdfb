package com.tornerix.editor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner adapter of the text dialog's styles: each row's tvType holds the style name, drawn in
 * the typeface and style that its TextModel carries. The typeface and size adapters extend it.
 */
public class CustomStyleAdapter extends ArrayAdapter<TextModel> {
	private LayoutInflater mInflater = null;
	private int mRowLayout;
	private Resources mResources = null;

	public CustomStyleAdapter(Context context, int rowLayout, ArrayList<TextModel> objects, Resources resources) {
		super(context, rowLayout, objects);
		mInflater = LayoutInflater.from(context);
		mRowLayout = rowLayout;
		mResources = resources;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, parent);
	}

	private View getCustomView(int position, ViewGroup parent) {
		View row = mInflater.inflate(mRowLayout, parent, false);
		TextModel model = getItem(position);
		TextView label = (TextView) row.findViewById(getLabelId());
		label.setText(getLabel(model));
		// A null or "Default" typeface is the system default; any other is a file under assets/fonts.
		Typeface typeface = Typeface.DEFAULT;
		if (model.getTypeface() != null && !model.getTypeface().equals("Default")) {
			typeface = Typeface.createFromAsset(mResources.getAssets(), "fonts/" + model.getTypeface());
		}
		label.setTypeface(typeface, Math.max(model.getStyleType(), Typeface.NORMAL));
		return row;
	}

	protected int getLabelId() {
		return R.id.tvType;
	}

	protected String getLabel(TextModel model) {
		return model.getStyleName();
	}
}
