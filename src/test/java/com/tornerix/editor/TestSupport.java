package com.tornerix.editor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * What the tests share: pictures written as the camera or the phone's gallery would, the media store
 * played, touches, and the editor's layers and popups.
 */
final class TestSupport {

	/** A JPEG whose left half is one colour and right half another, tagged upright as a camera's. */
	static void writeJpeg(File file, int width, int height, int left, int right) throws IOException {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setColor(left);
		canvas.drawRect(0, 0, width / 2, height, paint);
		paint.setColor(right);
		canvas.drawRect(width / 2, 0, width, height, paint);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
		exif.saveAttributes();
	}

	/** The image view of layer slot i: the editor adds one frame a slot to flPictures. */
	static ImageView layerView(EditorActivity editor, int i) {
		FrameLayout pictures = (FrameLayout) editor.findViewById(R.id.flPictures);
		return (ImageView) ((ViewGroup) pictures.getChildAt(i)).getChildAt(0);
	}

	/**
	 * Sends a touch to the view as the screen would: each pair of numbers is one finger's x and y,
	 * taken as raw screen coordinates too.
	 */
	static void touch(View view, int action, float... xy) {
		int fingers = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		eventTime += 20;
		MotionEvent event = MotionEvent.obtain(0, eventTime, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static long eventTime = 0;

	/**
	 * Two fingers put down level, radius apart from (x, y) either side, then turned about it
	 * clockwise by the given degrees in steps of five; they stay down.
	 */
	static void turn(View view, float x, float y, float radius, int degrees) {
		touch(view, MotionEvent.ACTION_DOWN, x - radius, y);
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - radius, y, x + radius, y);
		for (int step = 5; step <= degrees; step += 5) {
			double rad = Math.toRadians(step);
			float dx = (float) (radius * Math.cos(rad)), dy = (float) (radius * Math.sin(rad));
			touch(view, MotionEvent.ACTION_MOVE, x - dx, y - dy, x + dx, y + dy);
		}
	}

	/** A private field of the editor: its popups are reached only through them. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Bitmap layerBitmap(EditorActivity editor, int i) {
		return ((BitmapDrawable) layerView(editor, i).getDrawable()).getBitmap();
	}

	/**
	 * Plays the device's media store: every image Uri resolves to the given file in the DATA column.
	 * A scan request, which the platform makes for a camera's file:// output, is noted and answered
	 * with a content Uri for the file.
	 */
	static void playMediaStore(File picked) {
		MediaStoreProvider.picked = picked;
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	public static class MediaStoreProvider extends ContentProvider {
		static File picked;
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), "1"));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picked.getPath() });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
