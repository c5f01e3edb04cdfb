package com.tornerix.editor;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

/**
 * Spinner adapter of the text dialog's sizes: each row's tvSizeOf holds the size as a number.
 */
public class CustomSizeAdapter extends CustomStyleAdapter {

	public CustomSizeAdapter(Context context, int rowLayout, ArrayList<TextModel> objects, Resources resources) {
		super(context, rowLayout, objects, resources);
	}

	@Override
	protected int getLabelId() {
		return R.id.tvSizeOf;
	}

	@Override
	protected String getLabel(TextModel model) {
		return String.valueOf(model.getSize());
	}
}
