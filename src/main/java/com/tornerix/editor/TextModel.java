/*
 * Holds one piece of text and its display settings as plain mutable fields, with getters and
 * setters that do no checks.
 */
package com.tornerix.editor;

public class TextModel {
	private String mText = "";
	/**
	 * Until a setter runs, the text and style name are empty, the size is 20, the style type is -1
	 * and getTypeface returns null.
	 */
	private float mSize = 20;
	private String mStyleName = "";
	private int mStyleType = -1;
	private String mTypeface = null;

	public String getText() {
		return mText;
	}

	public void setText(String mText) {
		this.mText = mText;
	}

	public float getSize() {
		return mSize;
	}

	public void setSize(float mSize) {
		this.mSize = mSize;
	}

	public String getTypeface() {
		return mTypeface;
	}

	public void setTypeface(String mTypeface) {
		this.mTypeface = mTypeface;
	}

	public String getStyleName() {
		return mStyleName;
	}

	public void setStyleName(String mStyleName) {
		this.mStyleName = mStyleName;
	}

	public int getStyleType() {
		return mStyleType;
	}

	public void setStyleType(int mStyleType) {
		this.mStyleType = mStyleType;
	}

}
