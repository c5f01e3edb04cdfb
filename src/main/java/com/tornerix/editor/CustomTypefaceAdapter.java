package com.tornerix.editor;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

/**
 * Spinner adapter of the text dialog's typefaces: each row's tvTypeface holds the font's file name
 * under assets/fonts, or "Default".
 */
public class CustomTypefaceAdapter extends CustomStyleAdapter {

	public CustomTypefaceAdapter(Context context, int rowLayout, ArrayList<TextModel> objects, Resources resources) {
		super(context, rowLayout, objects, resources);
	}

	@Override
	protected int getLabelId() {
		return R.id.tvTypeface;
	}

	@Override
	protected String getLabel(TextModel model) {
		return model.getTypeface();
	}
}
