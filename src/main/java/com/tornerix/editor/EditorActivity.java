package com.tornerix.editor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;


/**
 * The activity is its own listener for clicks, touches, seek bars, pager image picks and spinner
 * selections. onClick dispatches by view id, while onTouch dispatches by the plain Integer tag of
 * the touched view: 0 to 4 for layer image views, 5 to 9 for layer text views, and resource ids
 * for the draggable popups.
 */
@TargetApi(11)
public class EditorActivity extends Activity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, OnSetImage, AdapterView.OnItemSelectedListener {

	/**
	 * Result panel, looked up in resultModeTurnOn; it stays null until the first save, and
	 * switchOffResult runs only after mResultMode has been set there.
	 */
	private View mInclResult = null;

	private static final int NONE = 0; // Touch states
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	/**
	 * Opaque white in ARGB. paintClicked replaces it with the color parsed from the tapped
	 * swatch's tag, and it is reapplied whenever a new drawPaint is built.
	 */
	private int paintColor = 0xFFFFFFFF;
	private Path drawPath;
	private Paint drawPaint, canvasPaint;
	private Canvas drawCanvas;
	/**
	 * Offset between a popup's top-left corner and the finger's raw position, taken on ACTION_DOWN
	 * and added back on each ACTION_MOVE so the popup keeps the grab point. The layers, brightness
	 * and opacity popups share this pair.
	 */
	private float mDx;
	private float mDy;
	/**
	 * Cap on the undo list: on the sixth stroke the oldest saved bitmap is dropped before the new
	 * one is appended.
	 */
	private static final int UNDO_SIZE = 5; // undo size
	/**
	 * Widths in screen pixels; each use divides by the layer's scale factor so the stroke looks
	 * this wide on screen. For example BRUSH_MEDIUM 30 on a layer scaled by 1.5 gives a 20 px
	 * stroke in the bitmap.
	 */
	private static final int BRUSH_SMALL = 10; // brush sizes
	private static final int BRUSH_MEDIUM = 30;
	private static final int BRUSH_BIG = 60;

	private PagerContainer mContainer = null;
	private View baseView = null;
	private FrameLayout mFlPictures = null;
	private FrameLayout mllPicture = null;
	private LinearLayout mllRoot = null;
	private LinearLayout mLlSmall_brush = null, mLlMedium_brush = null, mLlLarge_brush = null;
	private ImageView mIvBlank = null, mIvTrash = null, mIvGallery = null, mIvOpacity = null, mIvBrightness = null, mIvSave = null, mIvGalleryPic = null,
			mPreviousSlctIVLayer = null, mIvDraw = null, mIvColor = null;
	 private ImageButton mIvColorText=null;
	private ImageView mIvEraser = null, mIvMergeLayers = null, mIvText=null,mIvExit = null;
	private TextView mTvMergeLayers = null, mTvBrush = null, mTvColor = null;

	private boolean mMaxReached = false;
	private SeekBar mSbOpacity = null, mSbBrightness = null;
	private Bitmap mPhoto = null;
	private int mode = NONE;
	private PopupWindow mPopupOpacityWindow = null;
	private View mPopupOpacityView = null;

	private PopupWindow mPopupBrightnessWindow = null;
	private View mPopupBrightnessView = null;

	private PopupWindow mPopupGalleryWindow = null;
	private View mPopupGalleryView = null;

	private PopupWindow mPopupLayersWindow = null;
	private View mPopupLayersView = null;

	private PopupWindow mPopupBrushesWindow = null;
	private View mPopupBrushesView = null;

	private PopupWindow mPopupColorsWindow = null;
	private View mPopupColorsView = null;

	private boolean mPopupOpacityStatus = false;
	private boolean popupBrightnessStatus = false;

	private int brightnessValue = 0;

	/**
	 * Position shared by the brightness and opacity popups; only one of them is open at a time
	 * because opening either closes the other.
	 */
	private int mCurrentX = 0, mCurrentY = 0;
	/**
	 * Index of the selected layer in all four parallel lists and in the layer arrays; -1 until the
	 * first layer is created.
	 */
	private int mSlctImgPos = -1;

	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;

	boolean mIsExit = false;

	/**
	 * The four lists are parallel: index i in each refers to the same layer. They only grow; a
	 * removed layer is hidden and its slot is refilled by createTopLayerImageView.
	 */
	private List<PictureModel> mPictureModelList = new ArrayList<PictureModel>();
	private List<ImageView> mIvLayersList = new ArrayList<ImageView>();
	private List<FrameLayout> mllLayoutsList = new ArrayList<FrameLayout>();
	private List<ImageView> mIVSlctList = new ArrayList<ImageView>();
	/**
	 * Pushed images, normal images and button ids of the five layer buttons, indexed by layer
	 * position; each must have LAYERS_NUM entries.
	 */
	private int mPushedLayersDrawArr[] = { R.drawable.onepush, R.drawable.twopush, R.drawable.threepush, R.drawable.fourpush, R.drawable.fivepush };
	private int mLayersDrawArr[] = { R.drawable.one, R.drawable.two, R.drawable.three, R.drawable.four, R.drawable.five };
	private int mLayersIDArr[] = { R.id.ivLayer1, R.id.ivLayer2, R.id.ivLayer3, R.id.ivLayer4, R.id.ivLayer5 };
	private static final int LAYERS_NUM = 5;

	private int mPopupLayerCurrentX = 0;
	private int mPopupLayerCurrentY = 0;
	private boolean islayerpopup = false;
	/**
	 * Boxed Boolean, unboxed automatically wherever it is tested.
	 */
	private Boolean mEraserPicMode = false;
	private int mEraserRadius = 1;
	/**
	 * rotate turns the bitmap by the difference between these two, then stores the new angle as
	 * the previous one, so each seek bar step applies only its change.
	 */
	private int mRotationAngle = 0;
	private int mPrevRotation = 0;
	/**
	 * True while a drawing layer exists. onDrawMode reuses that layer instead of creating another,
	 * and removeSelectedLayer clears the flag when the drawing layer is removed.
	 */
	boolean mIsDrawViewExists = false;
	private boolean mMergeMode = false;
	/**
	 * Bitmaps as they were before each stroke, newest last. The back key restores them, and the
	 * list is cleared when draw or eraser mode ends and on save.
	 */
	private LinkedList<Bitmap> mUndoEraseBitmapList = new LinkedList<Bitmap>();
	/**
	 * Used as a set of layer indexes that move together in merge mode; every key maps to itself.
	 */
	private HashMap<Integer, Integer> mMergedLayerPositionHash = new HashMap<Integer, Integer>();
	private boolean mDrawPicMode = false;
	private LinearLayout mllDialogRoot =null;
	private ArrayList<TextModel> mStyleValuesArr  = new ArrayList<TextModel>();
	private ArrayList<TextModel> mTypeValuesArr  = new ArrayList<TextModel>();
    private ArrayList<TextModel> mSizeValuesArr  = new ArrayList<TextModel>();
    /**
     * Text size in scaled pixels, since TextView.setTextSize(float) takes sp units.
     */
    private float mSelectedSize=30;
    /**
     * Entries line up with the rows of the size spinner, so a spinner position is an index into
     * this array; index 4 holds 50.
     */
    private float[] mTextSizesArr={10,20,30,40,50,60,70,80,100} ;
    /**
     * setListFontStyleData reads mStyleTypes[i] for each entry of the style string array, so that
     * array may hold at most three entries, in this order.
     */
    final int[] mStyleTypes ={Typeface.NORMAL,Typeface.ITALIC, Typeface.BOLD};
	private CustomStyleAdapter adapterStyle;
	private CustomTypefaceAdapter adapterTypeface;
	private CustomSizeAdapter adapterSize;
	private ArrayList<String> mFontStyleList =  new ArrayList<String>();
	private ArrayList<Typeface> mTypefacesList = new ArrayList<Typeface>();
	private String selectedFileTypeface = null;
	private Spinner mSpinnerStyle = null;
	private Spinner mSpinnerSize = null;
	private Spinner mSpinnerTypeFace = null;
	private int mSelectedStyleInd = 0;
	private View promptsView = null;
	/**
	 * "Default" first, then the file names under assets/fonts, in the same order as mTypefacesList
	 * and mTypeValuesArr, so one spinner position indexes all three.
	 */
	private ArrayList<String> mTypeList = new ArrayList<String>();
	private EditText mUserInput = null;
	private android.app.AlertDialog.Builder alertDialogBuilder = null;
	private android.app.AlertDialog alertDialog = null;
	private Typeface selectedTypeface = null;
	/**
	 * Text view of the layer being edited or dragged; when present it is always child 1 of the
	 * layer's frame, after the image view.
	 */
	private TextView mResultText = null;
	/**
	 * Distance from the raw touch point to the text view's left and top margins, taken on
	 * ACTION_DOWN so dragging keeps the grab point.
	 */
	private int mXText = 0;
	private int mYText = 0;
	private boolean mTextMode=false;
	private	boolean mIsPictureFromGallery =false;
	private int mPopupBrushesCurrentX=0;
	private int mPopupBrushesCurrentY=0;
	/**
	 * These flags tell onBackPressed which full-screen panel is showing and should be closed
	 * first.
	 */
	private boolean statusGallerySelection =false;
	private View mInclGallerySelection=null;
	private View mInclGallery=null;
	private boolean statusGallery=false;
	private float mBrushesDx=0;
	private float mBrushesDy=0;
	/**
	 * Last flattened result at half size; mergeImagesAndSave recycles it before capturing a new
	 * one.
	 */
	Bitmap resbitmap=null;
	private ImageView mIvCancelRes =null;
	private TextView mTvUploadRes =null;
	private ImageView mIvSaveRes =null;
	private ImageView mIvResult =null;
	private boolean mResultMode=false;
	/**
	 * Kept in a field because the scanner callbacks call scanFile and disconnect on this same
	 * connection.
	 */
	private MediaScannerConnection msConn = null;

	/**
	 * Sets up the screen in a fixed order: display size first, because the photo decoding, the
	 * popups and the layer scaling all read it, then the optional starting photo, the popups and
	 * the text dialog.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editorlayout);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		mDisplayWidth = size.x;
		mDisplayHeight = size.y;

		// Button interaction
		mFlPictures = (FrameLayout) findViewById(R.id.flPictures);
		mIvBlank = (ImageView) findViewById(R.id.ivBlank);

		mIvGallery = (ImageView) findViewById(R.id.ivGallery);
		mIvGallery.setOnClickListener(this);

		mIvOpacity = (ImageView) findViewById(R.id.ivOpacity);
		mIvOpacity.setOnClickListener(this);

		mIvBrightness = (ImageView) findViewById(R.id.ivBrightness);
		mIvBrightness.setOnClickListener(this);

		mIvDraw = (ImageView) findViewById(R.id.ivDraw);
		mIvDraw.setOnClickListener(this);

		mIvEraser = (ImageView) findViewById(R.id.ivEraser);
		mIvEraser.setOnClickListener(this);

		mIvSave = (ImageView) findViewById(R.id.ivSave);
		mIvSave.setOnClickListener(this);
		
		mIvText = (ImageView) findViewById(R.id.ivText);
		mIvText.setOnClickListener(this);

		mllRoot = (LinearLayout) findViewById(R.id.root);

		mIvTrash = (ImageView) findViewById(R.id.ivTrash);
		mIvTrash.setOnClickListener(this);
		
		mIvExit  = (ImageView) findViewById(R.id.ivExit);
		mIvExit.setOnClickListener(this);

		// When a new photo is chosen
		String photoPath = this.getIntent().getStringExtra("photo");

		// Without a "photo" extra no starting layer is created, and the user begins with the
		// gallery or draw buttons.
		if (photoPath != null) {

			int rotation = display.getRotation();

			setPhoto(photoPath, rotation, 1);
		}

		// Must run before createTopLayerImageView and setPictureLayer, since setPictureLayer finds
		// the layer buttons inside mPopupLayersView and toggles mIvMergeLayers.
		popupsDefiner();

		mPopupLayersView.setOnTouchListener(this);

		if (mPhoto != null) {
			// Scaling 1 for the start photo; createTopLayerImageView switches it to 0.7 when the
			// photo is taller than half the screen.
			float paintScaling=1;
			createTopLayerImageView(mPhoto, false,paintScaling);
			setPictureLayer(false);
		}
		spinnersTextDefiner();

	}

	
	
	/**
	 * Builds the text dialog once: its view, the three spinners with their models, and the dialog
	 * builder. getTypesListFromAssets must run before setListFontTypefaceData, which reads
	 * mTypeList.
	 */
	private void spinnersTextDefiner() {
		
		LayoutInflater li = LayoutInflater.from(this);
		promptsView = li.inflate(R.layout.prompts, null);
		mIvColorText = (ImageButton)promptsView.findViewById(R.id.ivColorText);
		mIvColorText.setOnClickListener(this);
		mllDialogRoot = (LinearLayout) promptsView.findViewById(R.id.rootdialog);
		mSpinnerStyle = (Spinner)  promptsView.findViewById(R.id.spStyle);
		mSpinnerTypeFace = (Spinner)  promptsView.findViewById(R.id.spTypeface);
		mSpinnerSize  = (Spinner)  promptsView.findViewById(R.id.spSize);

		String[] styleArr =getResources().getStringArray(R.array.fontstyle_array);
		for(int i=0;i<styleArr.length;i++)
		{
			mFontStyleList.add(styleArr[i]);
		}
		getTypesListFromAssets("fonts");
		setListFontStyleData();
		setListSizeData();
		setListFontTypefaceData();
		Resources res = getResources();

		adapterStyle = new CustomStyleAdapter(EditorActivity.this, R.layout.spinner_rows_style, mStyleValuesArr, res);
		mSpinnerStyle.setAdapter(adapterStyle);
		mSpinnerStyle.setOnItemSelectedListener(this);
		adapterTypeface = new CustomTypefaceAdapter(EditorActivity.this, R.layout.spinner_rows_typeface, mTypeValuesArr, res);
		mSpinnerTypeFace.setAdapter(adapterTypeface);
		mSpinnerTypeFace.setOnItemSelectedListener(this);
		adapterSize = new CustomSizeAdapter(EditorActivity.this, R.layout.spinner_rows_size, mSizeValuesArr, res);
		mSpinnerSize.setAdapter(adapterSize);
		mSpinnerSize.setOnItemSelectedListener(this);

		// Inflates a second color popup and replaces the one popupsDefiner made, so every later
		// show and dismiss acts on this instance.
		mPopupColorsView = li.inflate(R.layout.popup_color, null);
		mPopupColorsView.setTag(R.layout.popup_color);
		mPopupColorsWindow = new PopupWindow(mPopupColorsView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		alertDialogBuilder = new android.app.AlertDialog.Builder(EditorActivity.this);
		alertDialogBuilder.setView(promptsView);
		mUserInput = (EditText) promptsView
				.findViewById(R.id.editTextDialogUserInput);


	}


	/**
	 * One row per entry of mTextSizesArr, each carrying the current style (index 0 at start) and
	 * selectedFileTypeface, which is still null when this runs from spinnersTextDefiner.
	 */
	private void setListSizeData() {

		for (int i = 0; i < mTextSizesArr.length; i++) {
			TextModel textModel = new TextModel();

			textModel.setSize(mTextSizesArr[i]);
			textModel.setStyleType(mStyleTypes[mSelectedStyleInd]);
			textModel.setTypeface(selectedFileTypeface);
			mSizeValuesArr.add(textModel);

		}
	}

	/**
	 * Builds typeface rows and mTypefacesList in step with mTypeList: "Default" maps to
	 * Typeface.DEFAULT, every other name is loaded from assets under fonts/ by its file name.
	 * Position i of the spinner therefore matches mTypefacesList.get(i), which turnOnOffTextWindow
	 * relies on.
	 */
	public void setListFontTypefaceData() {

		for (int i = 0; i < mTypeList.size(); i++) {
			TextModel textModel = new TextModel();

			textModel.setStyleName(mTypeList.get(i));
			textModel.setStyleType(mStyleTypes[mSelectedStyleInd]);
			textModel.setTypeface(mTypeList.get(i));
			Typeface tf =null;
			if(mTypeList.get(i).equals("Default")){
				tf =Typeface.DEFAULT;
				mTypefacesList.add(tf);
			}
			else{
				tf=Typeface.createFromAsset(EditorActivity.this.getAssets(),	"fonts/"+mTypeList.get(i));
				mTypefacesList.add(tf);
			}
			mTypeValuesArr.add(textModel);

		}
	}

	/**
	 * Row i takes style mStyleTypes[i], so the style string order must be normal, italic, bold.
	 */
	public void setListFontStyleData() {

		for (int i = 0; i < mFontStyleList.size(); i++) {
			TextModel textModel = new TextModel();

			textModel.setStyleName(mFontStyleList.get(i));
			textModel.setStyleType(mStyleTypes[i]);
			textModel.setTypeface(selectedFileTypeface);
			mStyleValuesArr.add(textModel);
		}
	}

	/**
	 * Appends "Default" and then every asset name in the folder to mTypeList; if listing throws,
	 * only "Default" is added. A second call appends the same names again.
	 */
	private ArrayList<String> getTypesListFromAssets(String folderName) {
		String[] typeNamesList = new String[0];
		try {
			typeNamesList = getAssets().list(folderName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mTypeList.add("Default");
		for (int i = 0; i < typeNamesList.length; i++) {
			mTypeList.add(typeNamesList[i]);
		}

		return mTypeList;
	}

	/**
	 * Decodes in two passes: bounds only, then a subsampled decode. The scale argument is
	 * overwritten in both branches below. A failed file open leaves mPhoto null, and onCreate then
	 * creates no layer.
	 */
	private void setPhoto(String photoPath, int rotation, int scale) {

		try {
			// Read only the image bounds first
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			FileInputStream boundsStream = new FileInputStream(new File(photoPath));
			BitmapFactory.decodeStream(boundsStream, null, options);
			boundsStream.close();
			int height = options.outHeight;
			// Use BitmapFactory to decode it into a Bitmap
			BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
			scaledOptions.inSampleSize = scale;

			// Example: a 4000 px tall photo on a 1920 px display gives 2.08, rounded up to an
			// inSampleSize of 3, so the bitmap decodes about 1333 px tall; images no taller than
			// the display decode at full size.
			float temp = (float) height / mDisplayHeight;
			if (height > mDisplayHeight) {
				scaledOptions.inSampleSize = (int) Math.ceil(temp);

			} else {
				scaledOptions.inSampleSize = 1;
			}

			File file = new File(photoPath);

			FileInputStream photoStream = new FileInputStream(file);
			mPhoto = BitmapFactory.decodeStream(photoStream, null, scaledOptions);
			photoStream.close();

			int orientation = 0;
			try {

				orientation = new ExifInterface(photoPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

				Display display = getWindowManager().getDefaultDisplay();
				display.getRotation();

			} catch (IOException e) {
				e.printStackTrace();
			}

			// getAttributeInt returns ORIENTATION_NORMAL when the tag is absent; such photos are
			// upright and turned by 0. If reading EXIF throws, orientation stays 0 and no branch
			// matches.
			if (orientation == ExifInterface.ORIENTATION_NORMAL) {

				mPhoto = RotateBitmap(mPhoto, 0);

			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {

				mPhoto = RotateBitmap(mPhoto, 90);

			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				mPhoto = RotateBitmap(mPhoto, 270);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Makes a new bitmap through a rotation matrix; at 90 or 270 degrees width and height swap,
	 * and filtering smooths the resampled pixels.
	 */
	public static Bitmap RotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Inflates each floating panel once. The tags set here pick the onTouch branch: the brushes
	 * view's tag is set twice and the R.drawable.v_kras value is the one onTouch matches, and
	 * popupLayers likewise replaces the layers view's tag with R.drawable.layers_pressed. The
	 * gallery and color popups get no touch listener and cannot be dragged.
	 */
	private void popupsDefiner() {
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		mPopupOpacityView = layoutInflater.inflate(R.layout.popup_opacity, null);
		mPopupOpacityView.setTag(R.layout.popup_opacity);
		mPopupOpacityWindow = new PopupWindow(mPopupOpacityView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupOpacityView.setOnTouchListener(this);

		mPopupBrightnessView = layoutInflater.inflate(R.layout.popup_brightness, null);
		mPopupBrightnessView.setTag(R.layout.popup_brightness);
		mPopupBrightnessWindow = new PopupWindow(mPopupBrightnessView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupBrightnessView.setOnTouchListener(this);

		mPopupGalleryView = layoutInflater.inflate(R.layout.popup_gallery, null);
		mPopupGalleryWindow = new PopupWindow(mPopupGalleryView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		mPopupLayersView = layoutInflater.inflate(R.layout.popup_layers, null);
		mPopupLayersView.setTag(R.layout.popup_layers);
		mPopupLayersWindow = new PopupWindow(mPopupLayersView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mIvMergeLayers = (ImageView) mPopupLayersView.findViewById(R.id.ivMergeLayers);
		mIvMergeLayers.setOnClickListener(this);
		mTvMergeLayers = (TextView) mPopupLayersView.findViewById(R.id.tvMergeLayers);
		// Called after mIvMergeLayers and mTvMergeLayers are found, so the layers popup is shown
		// with its merge controls in place.
		popupLayers();

		mPopupBrushesView = layoutInflater.inflate(R.layout.popup_brushes, null);
		mPopupBrushesView.setTag(R.layout.popup_brushes);
		mPopupBrushesWindow = new PopupWindow(mPopupBrushesView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mIvColor = (ImageView) mPopupBrushesView.findViewById(R.id.ivColor);
		mIvColor.setOnClickListener(this);
		mTvBrush = (TextView) mPopupBrushesView.findViewById(R.id.tvBrush);
		mTvColor = (TextView) mPopupBrushesView.findViewById(R.id.tvColor);
		mLlSmall_brush = (LinearLayout) mPopupBrushesView.findViewById(R.id.llSmall_brush);
		mLlMedium_brush = (LinearLayout) mPopupBrushesView.findViewById(R.id.llMedium_brush);
		mLlLarge_brush = (LinearLayout) mPopupBrushesView.findViewById(R.id.llLarge_brush);
		mPopupBrushesView.setTag(R.drawable.v_kras);
		mPopupBrushesView.setOnTouchListener(this);

		mPopupColorsView = layoutInflater.inflate(R.layout.popup_color, null);
		mPopupColorsView.setTag(R.layout.popup_color);

		mPopupColorsWindow = new PopupWindow(mPopupColorsView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	}

	/**
	 * Converts dp to pixels with the display density, e.g. 120 dp at density 2.0 gives 240 px.
	 */
	public float dipToPixels(float dipValue) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}

	/**
	 * Takes the smaller of the rounded height and width ratios so neither side is shrunk below the
	 * request. Example: 4000 tall by 3000 wide against 1000 by 1000 gives ratios 4 and 3, so 3; an
	 * image within both limits gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;

		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height / reqHeight);
			final int widthRatio = Math.round((float) width / reqWidth);

			if (heightRatio < widthRatio)

				inSampleSize = heightRatio;

			else

				inSampleSize = widthRatio;

		}

		return inSampleSize;
	}

	/**
	 * mMaxReached is cleared on every click and recomputed only by the gallery and draw cases,
	 * where it is true when no hidden slot is left and all five layers exist. Most editing actions
	 * are refused with a toast while merge mode is on.
	 */
	@Override
	public void onClick(final View v) {
		mMaxReached = false;
		switch (v.getId()) {

		case R.id.ivCancelGal:
			mPopupGalleryWindow.dismiss();
			break;

		// Both asset gallery buttons hide the selection panel and open goToMyGallery on a
		// different assets folder.
		case R.id.ivFrameGallery:
			mllRoot.setVisibility(View.VISIBLE);
			mInclGallerySelection.setVisibility(View.GONE);
			statusGallerySelection=false;
			goToMyGallery("frames");
				break;
					
		case R.id.ivMyGal:
			mllRoot.setVisibility(View.VISIBLE);
			mInclGallerySelection.setVisibility(View.GONE);
			statusGallerySelection=false;
			goToMyGallery("myimages");
			break;
			
		case R.id.ivPhoneGallery:

			// Request code 1 is the one onActivityResult looks for.
			Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 1);

			break;


		case R.id.ivSelectGal:

			// Takes the bitmap shown in the preview; the preview must hold a BitmapDrawable.
			// mIsPictureFromGallery is true only around the layer creation, so
			// createTopLayerImageView skips its shrink to half the screen height.
			Bitmap bmp = ((BitmapDrawable) mIvGalleryPic.getDrawable()).getBitmap();
			if (bmp != null) {
				mIsPictureFromGallery=true;
				float paintScaling=1;
				createTopLayerImageView(bmp, false,paintScaling);
				setPictureLayer(false);
				mIsPictureFromGallery=false;
			}
			switchOffGallery();
			break;
		case R.id.ivGallery:
			
			if (getPositionOfGonePicture() == -1 && mIVSlctList.size() == LAYERS_NUM) {
				mMaxReached = true;
			}
			if (mMaxReached){
				Toast.makeText(getApplicationContext(), R.string.reached_layers_limit, Toast.LENGTH_LONG).show();
				
			}
			else {
				if (!mMergeMode) {
					gallerySelection();
				}
				else
					Toast.makeText(getApplicationContext(), R.string.remove_picture_merge_alert, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.ivText:
		
			if(!mMergeMode)
			turnOnOffTextWindow(v);
			else
				Toast.makeText(getApplicationContext(), R.string.remove_picture_merge_alert, Toast.LENGTH_LONG).show();	
			break;
		case R.id.ivEraser:
			// The eraser works on the selected layer's bitmap, so it needs a layer to exist.
			if(mSlctImgPos>=0){
				
			if (!mMergeMode)
				onEraser();
			else
				Toast.makeText(getApplicationContext(), R.string.remove_picture_merge_alert, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.ivOpacity:
			if(!mMergeMode){
			turnOnOffOpacityWindow(v);
			}
			else
				Toast.makeText(getApplicationContext(), R.string.remove_picture_merge_alert, Toast.LENGTH_LONG).show();
			break;
		case R.id.ivBrightness:
			if(!mMergeMode)
			turnOnOffBrightnessWindow(v);
			else
				Toast.makeText(getApplicationContext(), R.string.remove_picture_merge_alert, Toast.LENGTH_LONG).show();			
			break;
		case R.id.ivDraw:

			// Computes mMaxReached for onDrawMode, which refuses only when no drawing layer exists
			// yet; an existing drawing layer can still be reused at the limit.
			if (getPositionOfGonePicture() == -1 && mIVSlctList.size() == LAYERS_NUM) {
				mMaxReached = true;
			}
			// case for turn on Draw mode
			if(!mMergeMode){
			onDrawMode();
			}
			else
				Toast.makeText(getApplicationContext(), R.string.remove_picture_merge_alert, Toast.LENGTH_LONG).show();
			break;
		case R.id.ivTrash:
			if(!mMergeMode){
			// Removal is refused while any mode is active; the nesting order decides which toast
			// appears: merge, then draw, eraser, opacity and brightness.
			if(!mDrawPicMode)// case when in draw mode
			{
				if(!mEraserPicMode){ // case when in erase Mode
					if(!mPopupOpacityStatus){ // case when opacity is on
						if(!popupBrightnessStatus) // case when brightness is on
						{
			if(mSlctImgPos>=0)
			removeSelectedLayer();
						}else
							Toast.makeText(getApplicationContext(), R.string.remove_picture_brightness_alert, Toast.LENGTH_LONG).show();
					}else Toast.makeText(getApplicationContext(), R.string.remove_picture_opacity_alert, Toast.LENGTH_LONG).show();
				}else Toast.makeText(getApplicationContext(), R.string.remove_picture_eraser_alert, Toast.LENGTH_LONG).show();
			}else Toast.makeText(getApplicationContext(), R.string.remove_picture_paint_alert, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(getApplicationContext(), R.string.remove_picture_merge_alert, Toast.LENGTH_LONG).show();
			break;
		case R.id.ivSave:
			// Saving is refused while draw mode is on.
			if(!mDrawPicMode)
			mergeImagesAndSave();
			else
				Toast.makeText(getApplicationContext(), R.string.turnOffdrawmode_save, Toast.LENGTH_LONG).show();
			break;
			
		case R.id.ivExit:
			onExit();
			
			break;	
		case R.id.ivColor:
			turnOnOffColorsWindow();
			break;
		// The five layer cases share one pattern: outside merge mode a tap selects the layer
		// unless it is already selected; in merge mode it adds or removes the layer from the moved
		// set.
		case R.id.ivLayer1:
			if (!mMergeMode) {

				if (mSlctImgPos != 0) {
					selectChoosenLayer(0);

				}
			} else {
				addIndexPositionToSet(0);
			}
			break;
		case R.id.ivLayer2:
			if (!mMergeMode) {

				if (mSlctImgPos != 1) {
					selectChoosenLayer(1);

				}
			} else
				addIndexPositionToSet(1);
			break;
		case R.id.ivLayer3:
			if (!mMergeMode) {

				if (mSlctImgPos != 2) {
					selectChoosenLayer(2);

				}
			} else
				addIndexPositionToSet(2);
			break;
		case R.id.ivLayer4:
			if (!mMergeMode) {

				if (mSlctImgPos != 3) {
					selectChoosenLayer(3);

				}
			} else
				addIndexPositionToSet(3);
			break;
		case R.id.ivLayer5:
			if (!mMergeMode) {
				if (mSlctImgPos != 4) {
					selectChoosenLayer(4);

				}
			} else
				addIndexPositionToSet(4);		
			break;
		case R.id.ivMergeLayers:
			addLayerToSet();
			break;
		case R.id.ivColorText:
			turnOnOffColorsWindow();
			break;
		default:
			break;
		}

	}
	/**
	 * Asks for confirmation, then hides the selected layer instead of deleting it: its image is
	 * blanked, its text view removed, its frame and button set GONE and its slot marked empty, so
	 * getPositionOfGonePicture can offer that index to the next new layer. Selection then moves to
	 * the previous index, or from index 0 to the first visible frame.
	 */
	private void removeSelectedLayer(){
		TextView myMsg = new TextView(EditorActivity.this);
		int heights=Math.round(dipToPixels(100));
		LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, heights);
		myMsg.setLayoutParams(params);
		myMsg.setText(R.string.alertremove);
				
		myMsg.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		new AlertDialog.Builder(EditorActivity.this).setView(myMsg)
		.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

					mIVSlctList.get(mSlctImgPos).setImageResource(R.drawable.blankdot);
					if(mllLayoutsList.get(mSlctImgPos).getChildCount()>1){
					mResultText =(TextView)  mllLayoutsList.get(mSlctImgPos).getChildAt(1);
					mllLayoutsList.get(mSlctImgPos).removeView(mResultText);
					
					}
					
					mllLayoutsList.get(mSlctImgPos).setVisibility(View.GONE);					
					// counterVisiblePictures counts frames whose tag is true, so false marks this
					// slot as empty.
					mllLayoutsList.get(mSlctImgPos).setTag(R.id.incl_result,false);
					mIvLayersList.get(mSlctImgPos).setVisibility(View.GONE);
					PictureModel picmodel = mPictureModelList.get(mSlctImgPos);
					if (picmodel.getIsDrawing()) {
						mIsDrawViewExists = false;
						picmodel.setIsDrawing(mIsDrawViewExists);
					}
					mPictureModelList.set(mSlctImgPos, picmodel);
					
					if (mSlctImgPos != 0) {
						mSlctImgPos = mSlctImgPos - 1;
						// Clearing the previous button first keeps selectChoosenLayer from giving
						// the hidden button back its normal image.
						mPreviousSlctIVLayer = null;
						selectChoosenLayer(mSlctImgPos);
						
					} else {
						if (!mIVSlctList.isEmpty()) {
							mSlctImgPos=getPositionOfVisiblePicture();
							
							mPreviousSlctIVLayer = null;
							if(mSlctImgPos>=0)
								selectChoosenLayer(mSlctImgPos);
						}
					}
					// Merging needs at least two layers, so the merge controls hide below that
					// count.
					if(counterVisiblePictures()<2){
						mIvMergeLayers.setVisibility(View.GONE);
						mTvMergeLayers.setVisibility(View.GONE);
						
					}
			}
		}).setNegativeButton(R.string.No, null).show();
					
	}
	
	/**
	 * Index of the first frame that is VISIBLE, or -1 when all are hidden or none exist.
	 */
	private int getPositionOfVisiblePicture() {
		
		 int index=-1;
		 for(int i=0;i<mllLayoutsList.size();i++){
		  if(mllLayoutsList.get(i).getVisibility() == View.VISIBLE)
		  {
			  index =i;
		   break;
		  }
		 }
		
		 return index;
	}
	/**
	 * Counts slots tagged true under R.id.incl_result; every frame gets that tag when created, so
	 * the Boolean cast always finds a value.
	 */
	private int counterVisiblePictures() {
		int counter=0;
		for(int i=0;i<mllLayoutsList.size();i++){
			if( (Boolean) mllLayoutsList.get(i).getTag(R.id.incl_result)){
				counter++;
			}
		}
		return counter;
	}
	
	/**
	 * First layer button that is GONE, i.e. a removed slot ready for reuse; -1 when every button
	 * shows or none exist yet.
	 */
	private int getPositionOfGonePicture() {
		int index=-1;
		for(int i=0;i<mIvLayersList.size();i++){
			if(mIvLayersList.get(i).getVisibility() == View.GONE)
			{
				index =i;
				break;
			}
		}

		return index;
	}
	/**
	 * Opens the text dialog for the selected layer and needs a layer to be selected. An existing text
	 * view, child 1 of the layer frame, loads its size, typeface and style into the spinners;
	 * otherwise a new empty one is added at size 50.
	 */
	private void turnOnOffTextWindow(View v) {
	
		// Closes the other panels and modes first so a touch on the layer reaches the text view
		// rather than a brush.
		switchOFFBrightnessWindow();
		switchOFFOpacityWindow();
		if(mDrawPicMode)
			switchOffDrawer();
		if(mEraserPicMode)
			switchOffEraser();
		mIvText.setImageResource(R.drawable.textpush);	
		if(mSlctImgPos>=0)
		{
			if(mllLayoutsList.get(mSlctImgPos).getChildCount()>1){
				TextView resultText =(TextView)mllLayoutsList.get(mSlctImgPos).getChildAt(1);
				resultText.setOnTouchListener(this);
				// getTextSize returns pixels, so dividing by scaledDensity recovers the sp value
				// set earlier. Example: 60 px at scaledDensity 2.0 gives 30, selecting index 2; a
				// size not exactly in the array leaves the spinner unchanged.
				float size=resultText.getTextSize()/getResources().getDisplayMetrics().scaledDensity;
				for(int i=0;i<mTextSizesArr.length;i++){
					if(mTextSizesArr[i]==size){
						mSpinnerSize.setSelection(i);
					}
				}
				Typeface tf =resultText.getTypeface();
				// Typefaces are matched by equals against mTypefacesList, which holds the
				// instances built in setListFontTypefaceData.
				for(int i=0;i<mTypefacesList.size();i++){
					if(mTypefacesList.get(i).equals(tf)){
						mSpinnerTypeFace.setSelection(i);
					}
				}
				int style =resultText.getTypeface().getStyle();
				for(int i=0;i<mStyleTypes.length;i++){
					if(mStyleTypes[i]==style){
						mSpinnerStyle.setSelection(i);
					}
				}
				mUserInput.setText(resultText.getText());
				mResultText =resultText;
			}
			else {
				TextView resultText = new TextView(getBaseContext());
				// Tag 5 to 9 routes this view's touches in onTouch to movingTextView instead of
				// the picture gestures.
				resultText.setTag(mSlctImgPos + 5);
				resultText.setOnTouchListener(this);
				resultText.setTypeface(Typeface.DEFAULT);			
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				mllLayoutsList.get(mSlctImgPos).addView(resultText, params);
				mUserInput.setText("");
				mResultText =resultText;
				// A new text starts at 50, index 4 of mTextSizesArr.
				mSpinnerSize.setSelection(4);
			}
		// set dialog message
			mTextMode=true;
		alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton("OK",
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
			    	// get user input and set it to result
			    	// edit text
			    	String textresult =mUserInput.getText().toString();
			    	mResultText.setText(textresult);
		    		// The text color is read from the color button's background, which must be a
		    		// ColorDrawable; paintClicked sets it when a swatch is tapped.
		    		ColorDrawable buttonColor = (ColorDrawable) mIvColorText.getBackground();
			        int colorId = buttonColor.getColor();
			    	mResultText.setTextColor(colorId);
					mResultText.setTextSize(mSelectedSize);
					mTextMode=false;
					mIvText.setImageResource(R.drawable.text);
						
			    }
			  })
			.setNegativeButton("Cancel",
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
			    	dialog.cancel();
			    	alertDialog.dismiss();
			    	mTextMode=false;
			    	mIvText.setImageResource(R.drawable.text);
			    }
			  });
	 
			// create alert dialog		
			if(alertDialog==null){
			alertDialog = alertDialogBuilder.create();
			}
			// show it
			alertDialog.show();
		
		
	}
		else Toast.makeText(getApplicationContext(), R.string.add_picture, Toast.LENGTH_LONG).show();
	}

	/**
	 * Toggles merge mode. Entering closes the opacity and brightness popups and the eraser, seeds
	 * the set with the selected layer and detaches the text view's drag so touches move the
	 * pictures.
	 */
	private void addLayerToSet() {
		if (!mMergeMode) {
			switchOFFOpacityWindow();
			switchOFFBrightnessWindow();
			if(mEraserPicMode)
				switchOffEraser();
			mIvMergeLayers.setImageResource(R.drawable.plus_pushed);
			mMergeMode = true;
			addIndexPositionToSet(mSlctImgPos);
			if(mResultText!=null)
			mResultText.setOnTouchListener(null);
			
	
		} else {
			switchOffMergeMode();
		}

	}


	/**
	 * Leaves merge mode: gives each merged button back its normal image, copies each model's
	 * matrix into a fresh Matrix for its view, leaves only the selected layer's image view and
	 * text view listening to touches, and empties the set.
	 */
	private void switchOffMergeMode() {
		mMergeMode = false;
		mIvMergeLayers.setImageResource(R.drawable.plus);
		mIvGallery.setOnClickListener(this);
		mIvOpacity.setOnClickListener(this);
		mIvBrightness.setOnClickListener(this);
		mIvDraw.setOnClickListener(this);
		mIvColor.setOnClickListener(this);
		mIvEraser.setOnClickListener(this);

		Collection<Integer> c = mMergedLayerPositionHash.keySet();
		Iterator<Integer> itr = c.iterator();
		int i;
		while (itr.hasNext()) {
			i = itr.next();

			// Keys equal values, so this looks up the same index as the key.
			mIvLayersList.get(mMergedLayerPositionHash.get(i)).setImageResource(mLayersDrawArr[i]);
		}
		for (i = 0; i < mPictureModelList.size(); i++) {
			redefineIVMatrix(mPictureModelList.get(i), i);
			mIVSlctList.get(i).setOnTouchListener(null);
		}
		mIvLayersList.get(mSlctImgPos).setImageResource(mPushedLayersDrawArr[mSlctImgPos]);
		mIVSlctList.get(mSlctImgPos).setOnTouchListener(this);

		mPreviousSlctIVLayer = mIvLayersList.get(mSlctImgPos);
		mMergedLayerPositionHash.clear();
		if(mllLayoutsList.get(mSlctImgPos).getChildCount()>1){
			mResultText =(TextView)  mllLayoutsList.get(mSlctImgPos).getChildAt(1);
			mResultText.setOnTouchListener(this);
		}
	}

	/**
	 * Moves touch handling to layer i: other image views and the old layer's text view lose their
	 * listener, the new layer's gain it, and the buttons swap pushed and normal images. Refused in
	 * eraser mode.
	 */
	private void selectChoosenLayer(int i) {

		if (!mEraserPicMode) {

			for (int index = 0; index < mIVSlctList.size(); index++) {

				if (index != i) {
					mIVSlctList.get(index).setOnTouchListener(null);
				}
			}
			if(mllLayoutsList.get(mSlctImgPos).getChildCount()>1){
			mResultText =(TextView)  mllLayoutsList.get(mSlctImgPos).getChildAt(1);
			if(mResultText!=null)
				mResultText.setOnTouchListener(null);
			}
			mIvLayersList.get(i).setImageResource(mPushedLayersDrawArr[i]);
			mSlctImgPos = i;
			if(mllLayoutsList.get(mSlctImgPos).getChildCount()>1){
				mResultText =(TextView)  mllLayoutsList.get(mSlctImgPos).getChildAt(1);
				mResultText.setOnTouchListener(this);
				}			
			mIVSlctList.get(mSlctImgPos).setOnTouchListener(this);
			if (mPreviousSlctIVLayer != null)
				mPreviousSlctIVLayer.setImageResource((Integer) mPreviousSlctIVLayer.getTag());
			// mSlctImgPos is already updated, so a changed seek bar fires onProgressChanged on the
			// new layer. Progress 255 means full opacity and a brightness offset of 0.
			if (mSbBrightness != null)
				mSbBrightness.setProgress(255);
			if (mSbOpacity != null)
				mSbOpacity.setProgress(255);
			mPreviousSlctIVLayer = mIvLayersList.get(i);

		} else {
			Toast.makeText(getApplicationContext(), R.string.switch_layers_eraser_alert, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Toggles one layer in the merged set and reapplies every layer's matrix. The last remaining
	 * layer cannot be removed, because removal requires more than one member. Refused in eraser
	 * mode.
	 */
	private void addIndexPositionToSet(int pos) {

		if (!mEraserPicMode) {

			if (!mMergedLayerPositionHash.containsKey(pos)) {
				mIvLayersList.get(pos).setImageResource(mPushedLayersDrawArr[pos]);
				mMergedLayerPositionHash.put(pos, pos);
				for (int i = 0; i < mPictureModelList.size(); i++) {
					mIVSlctList.get(i).setImageMatrix(mPictureModelList.get(i).getMatrix());
				}

			} else if (mMergedLayerPositionHash.size() > 1) {
				mIvLayersList.get(pos).setImageResource(mLayersDrawArr[pos]);
				mIVSlctList.get(pos).setImageMatrix(mPictureModelList.get(pos).getMatrix());
				mMergedLayerPositionHash.remove(pos);
				for (int i = 0; i < mPictureModelList.size(); i++) {
					mIVSlctList.get(i).setImageMatrix(mPictureModelList.get(i).getMatrix());
				}

			}
		} else {

			Toast.makeText(getApplicationContext(), R.string.switch_layers_eraser_alert, Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * Turns the eraser on, or off when it is already on. The brush popup opens at the left edge at
	 * mIvBlank's height with the color controls hidden. Its paint uses CLEAR, so stroked pixels
	 * become transparent, at a medium width divided by the layer's scale.
	 */
	private void onEraser()
	{

		if (!mEraserPicMode) {
			int[] posXY = new int[2];
			switchOFFOpacityWindow();
			switchOFFBrightnessWindow();
			if (mDrawPicMode)
				switchOffDrawer();
			mIvBlank.getLocationOnScreen(posXY);
			mPopupBrushesCurrentX=0;
			mPopupBrushesCurrentY=posXY[1];
			mPopupBrushesWindow.showAtLocation(mllRoot, Gravity.NO_GRAVITY, mPopupBrushesCurrentX,mPopupBrushesCurrentY);
			mIvColor.setVisibility(View.GONE);
			mTvBrush.setText(R.string.erasersize);
			mTvColor.setVisibility(View.GONE);
			drawPath = new Path();
			drawPaint = new Paint();
			drawPaint.setAntiAlias(true);
			drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			drawPaint.setColor(paintColor);
			mLlSmall_brush.setBackgroundColor(Color.TRANSPARENT);
			mLlMedium_brush.setBackgroundColor(Color.GREEN);
			mLlLarge_brush.setBackgroundColor(Color.TRANSPARENT);
			drawPaint.setStrokeWidth(BRUSH_MEDIUM / mPictureModelList
					.get(mSlctImgPos).getScaleFactorX());
			drawPaint.setStyle(Paint.Style.STROKE);
			drawPaint.setStrokeJoin(Paint.Join.ROUND);
			drawPaint.setStrokeCap(Paint.Cap.ROUND);
			canvasPaint = new Paint(Paint.DITHER_FLAG);
			mIvEraser.setImageResource(R.drawable.v_lastik);
			mEraserPicMode = true;
			mEraserRadius = BRUSH_MEDIUM;
		} else {
			switchOffEraser();
		}

	}

	/**
	 * Restores the eraser button and the click listeners, dismisses the brush popup and drops the
	 * undo history, so the back key cannot undo erasing after this.
	 */
	private void switchOffEraser() {
		mIvColor.setVisibility(View.VISIBLE);
		mPopupBrushesWindow.dismiss();
		mIvDraw.setOnClickListener(this);
		mIvOpacity.setOnClickListener(this);
		mIvBrightness.setOnClickListener(this);
		mIvGallery.setOnClickListener(this);
		mIvDraw.setOnClickListener(this);
		mIvMergeLayers.setOnClickListener(this);
		mIvEraser.setImageResource(R.drawable.lastik);
		mUndoEraseBitmapList.clear();
		mEraserPicMode = false;
	}

	/**
	 * Toggles draw mode. Turning it on reuses the existing drawing layer, selecting it if needed,
	 * or creates a blank one; it opens the color and brush popups and builds a fresh medium-width
	 * paint in paintColor. The layers popup is hidden during drawing and switchOffDrawer shows it
	 * again.
	 */
	private void onDrawMode() {

		if (mMaxReached && !mIsDrawViewExists) {
			Toast.makeText(getApplicationContext(), R.string.reached_layers_limit, Toast.LENGTH_LONG).show();
		} else {

			if (!mDrawPicMode) // turn on draw mode
			{

				mPopupColorsWindow.showAtLocation(mllRoot, Gravity.CENTER, 0, 0);
				if (mEraserPicMode)
					switchOffEraser();
				switchOFFOpacityWindow();
				switchOFFBrightnessWindow();

				if (mIsDrawViewExists) {
					for (int i = 0; i < mPictureModelList.size(); i++) {

						if (mPictureModelList.get(i).getIsDrawing()) {
							if (i != mSlctImgPos) {
								mSlctImgPos = i;
								selectChoosenLayer(i);
							}
							break;
						}

					}

				} else {
					// A transparent ARGB_8888 canvas half the display in each direction, e.g. 540
					// by 960 on a 1080 by 1920 screen.
					Bitmap bmp = Bitmap.createBitmap(mDisplayWidth / 2, mDisplayHeight / 2, Bitmap.Config.ARGB_8888);
					mIsDrawViewExists = true;
					float paintScaling=1;
					createTopLayerImageView(bmp, mIsDrawViewExists,paintScaling);
					setPictureLayer(mIsDrawViewExists);
				}

				int[] posXY = new int[2];
				mIvBlank.getLocationOnScreen(posXY);
				// Only the first opening aligns the popup with mIvBlank; after that it reopens
				// where the user last dragged it.
				if(mPopupBrushesCurrentY==0){
					mPopupBrushesCurrentY=posXY[1];
				}
				mPopupBrushesWindow.showAtLocation(mllRoot, Gravity.NO_GRAVITY,	mPopupBrushesCurrentX, mPopupBrushesCurrentY);
				mTvBrush.setText(R.string.brushsize);
				mTvColor.setVisibility(View.VISIBLE);
				mPopupLayersWindow.dismiss();

				mIvColor.setVisibility(View.VISIBLE);

				drawPath = new Path();
				drawPaint = new Paint();
				drawPaint.setColor(paintColor);

				drawPaint.setAntiAlias(true);
				mLlSmall_brush.setBackgroundColor(Color.TRANSPARENT);
				mLlMedium_brush.setBackgroundColor(Color.GREEN);
				mLlLarge_brush.setBackgroundColor(Color.TRANSPARENT);
				drawPaint.setStrokeWidth(BRUSH_MEDIUM / mPictureModelList.get(mSlctImgPos).getScaleFactorX());
				drawPaint.setStyle(Paint.Style.STROKE);
				drawPaint.setStrokeJoin(Paint.Join.ROUND);
				drawPaint.setStrokeCap(Paint.Cap.ROUND);
				canvasPaint = new Paint(Paint.DITHER_FLAG);
				mIvDraw.setImageResource(R.drawable.v_kras);
				mDrawPicMode = true;
				mEraserRadius = BRUSH_MEDIUM;
			} else // turn offDrawMode
			{
				switchOffDrawer();
			}
		}
	}

	/**
	 * Result has the background's size and config; the foreground is drawn at the origin on top,
	 * and parts of it beyond the background's bounds are cut off.
	 */
	private Bitmap combineTwoBitmaps(Bitmap background, Bitmap foreground) {

		Bitmap combinedBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
		Canvas canvas = new Canvas(combinedBitmap);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(background, 0, 0, paint);
		canvas.drawBitmap(foreground, 0, 0, paint);

		return combinedBitmap;
	}

	private void switchOffDrawer() {
		mPopupColorsWindow.dismiss();
		mPopupBrushesWindow.dismiss();
		mDrawPicMode = false;
		// Also ends an active eraser and removes its CLEAR mode, so the shared drawPaint paints
		// normally afterwards.
		if (mEraserPicMode) {
			mIvEraser.setImageResource(R.drawable.lastik);
			drawPaint.setColor(paintColor);
			mEraserPicMode = false;
			drawPaint.setXfermode(null);
		}
		mIvDraw.setImageResource(R.drawable.kraski);
		mUndoEraseBitmapList.clear();
		mPopupLayersWindow.showAtLocation(mllRoot, Gravity.NO_GRAVITY, mPopupLayerCurrentX, mPopupLayerCurrentY);
	}

	/**
	 * Both the row and its inner view select a size. Each width is divided by the layer's
	 * horizontal scale, e.g. BRUSH_BIG 60 at scale 2 gives a 30 px stroke in the bitmap.
	 */
	public void onSetBrushes(View v) {

		switch (v.getId()) {
		case R.id.llSmall_brush:
		case R.id.small_brush:
			mLlSmall_brush.setBackgroundColor(Color.GREEN);
			mLlMedium_brush.setBackgroundColor(Color.TRANSPARENT);
			mLlLarge_brush.setBackgroundColor(Color.TRANSPARENT);
			drawPaint.setStrokeWidth(BRUSH_SMALL / mPictureModelList.get(mSlctImgPos).getScaleFactorX());
			break;
		case R.id.llMedium_brush:
		case R.id.medium_brush:
			mLlSmall_brush.setBackgroundColor(Color.TRANSPARENT);
			mLlMedium_brush.setBackgroundColor(Color.GREEN);
			mLlLarge_brush.setBackgroundColor(Color.TRANSPARENT);
			drawPaint.setStrokeWidth(BRUSH_MEDIUM / mPictureModelList.get(mSlctImgPos).getScaleFactorX());
			break;
		case R.id.llLarge_brush:
		case R.id.large_brush:
			mLlSmall_brush.setBackgroundColor(Color.TRANSPARENT);
			mLlMedium_brush.setBackgroundColor(Color.TRANSPARENT);
			mLlLarge_brush.setBackgroundColor(Color.GREEN);
			drawPaint.setStrokeWidth(BRUSH_BIG / mPictureModelList.get(mSlctImgPos).getScaleFactorX());
			break;
		default:
			break;
		}

	}

	/**
	 * Opens a new PopupWindow around the same brightness view each time, 120 dp above the bottom
	 * of the display at the left edge, after closing the opacity popup, draw mode and eraser.
	 */
	private void turnOnOffBrightnessWindow(View v) {
		if (!popupBrightnessStatus) { // turn on window popup of brightness
			switchOFFOpacityWindow();
			if (mDrawPicMode)
				switchOffDrawer();
			if (mEraserPicMode)
				switchOffEraser();
			mIvBrightness.setImageResource(R.drawable.v_yrkost);
			popupBrightnessStatus = true;

			mPopupBrightnessWindow = new PopupWindow(mPopupBrightnessView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mSbBrightness = (SeekBar) mPopupBrightnessView.findViewById(R.id.sbBrightness);
			mSbBrightness.setOnSeekBarChangeListener(this);
			mCurrentX = 0;
			mCurrentY = getPopupY();
			mPopupBrightnessWindow.showAtLocation(mllRoot, Gravity.NO_GRAVITY, mCurrentX, mCurrentY);
		} else if (popupBrightnessStatus) {
			switchOFFBrightnessWindow();
		}
	}

	private void turnOnOffOpacityWindow(View v) {
		if (!mPopupOpacityStatus) { // turn on window popup of opacity
			switchOFFBrightnessWindow();
			if (mDrawPicMode)
				switchOffDrawer();
			if (mEraserPicMode)
				switchOffEraser();
			mIvOpacity.setImageResource(R.drawable.v_prozr);
			mPopupOpacityStatus = true;

			mPopupOpacityWindow = new PopupWindow(mPopupOpacityView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mSbOpacity = (SeekBar) mPopupOpacityView.findViewById(R.id.sbOpacity);
			mSbOpacity.setOnSeekBarChangeListener(this);
			mCurrentX = 0;
			mCurrentY = getPopupY();
			mPopupOpacityWindow.showAtLocation(mllRoot, Gravity.NO_GRAVITY, mCurrentX, mCurrentY);
		} else if (mPopupOpacityStatus) {
			switchOFFOpacityWindow();
		}
	}

	/**
	 * Does nothing while the popup is closed, so callers invoke it without checking first.
	 */
	private void switchOFFOpacityWindow() {
		if (mPopupOpacityStatus) {
			mIvOpacity.setImageResource(R.drawable.prozr);
			mPopupOpacityWindow.dismiss();
			mPopupOpacityStatus = false;
		}

	}

	private void switchOFFBrightnessWindow() {
		if (popupBrightnessStatus) {
			mIvBrightness.setImageResource(R.drawable.yrkost);
			mPopupBrightnessWindow.dismiss();
			popupBrightnessStatus = false;
		}

	}

	/**
	 * A swatch carries its color twice: the tag is parsed with Color.parseColor for the brush, and
	 * its ColorDrawable background colors the buttons and, in text mode, the text.
	 */
	@SuppressLint("ResourceAsColor")
	public void paintClicked(View view) {

		ColorDrawable buttonColor = (ColorDrawable) view.getBackground();
		int colorId = buttonColor.getColor();
		if(!mTextMode){
		paintColor = Color.parseColor(String.valueOf(view.getTag()));
		drawPaint.setColor(paintColor);
		mIvColor.setBackgroundColor(colorId);
		}
		else{
		mIvColorText.setBackgroundColor(colorId);
		mUserInput.setTextColor(colorId);
		mResultText.setTextColor(colorId);
		}
		mPopupColorsWindow.dismiss();
	}

	/**
	 * Shows the button for mSlctImgPos and makes it the pushed one. The keyed tag stores whether
	 * the layer is a drawing, and the merge controls appear once two or more slots are filled.
	 */
	private void setPictureLayer(boolean isDraw) {

		ImageView ivLayer = (ImageView) mPopupLayersView.findViewById(mLayersIDArr[mSlctImgPos]);
		ivLayer.setVisibility(View.VISIBLE);
		// A refilled slot already has its button in the list; set below puts it in place.
		if (mIvLayersList.size() == mSlctImgPos)
			mIvLayersList.add(ivLayer);

		ivLayer.setTag(R.drawable.one, isDraw);

		ivLayer = setPictureLayerCase(ivLayer);

		ivLayer.setOnClickListener(this);
		mIvLayersList.set(mSlctImgPos, ivLayer);
		mPreviousSlctIVLayer = ivLayer;
		if(counterVisiblePictures()>1){
			mIvMergeLayers.setVisibility(View.VISIBLE);
			mTvMergeLayers.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Gives the previous button its normal image back from its plain tag, marks this one pushed,
	 * stores its normal image id in its tag for the next switch, and removes the touch listener
	 * from every other layer.
	 */
	private ImageView setPictureLayerCase(ImageView ivLayer) {
		if (mPreviousSlctIVLayer != null) {
			mPreviousSlctIVLayer.setImageResource((Integer) mPreviousSlctIVLayer.getTag());
		}

		ivLayer.setImageResource(mPushedLayersDrawArr[mSlctImgPos]);
		ivLayer.setTag(mLayersDrawArr[mSlctImgPos]);

		for (int i = 0; i < mIVSlctList.size(); i++) {
			if (mIVSlctList.get(i) != null) {
				if (i != mSlctImgPos)
					mIVSlctList.get(i).setOnTouchListener(null);
			}
		}

		return ivLayer;
	}

	/**
	 * Runs once. The popup starts at the display's right edge; the position is computed in a
	 * posted Runnable so mllRoot has been laid out and reports its real screen location, with Y
	 * set 20 dp below its top.
	 */
	private void popupLayers() {

		if (!islayerpopup) {
			islayerpopup = true;
			mPopupLayerCurrentX = mDisplayWidth;
			mPopupLayersWindow = new PopupWindow(mPopupLayersView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mllRoot.post(new Runnable() {
				public void run() {
					
					int[] posXY = new int[2];
					mllRoot.getLocationOnScreen(posXY);
					
					mPopupLayerCurrentY =posXY[1]+ Math.round(dipToPixels(20));
					 mPopupLayersWindow.showAtLocation(mllRoot, Gravity.NO_GRAVITY, mPopupLayerCurrentX, mPopupLayerCurrentY);
				}
			});
			mPopupLayersView.setTag(R.drawable.layers_pressed);
			mPopupLayersView.setOnTouchListener(this);

		}

	}

	/**
	 * Example: a 1920 px display at density 2.0 gives 1920 − 240 = 1680.
	 */
	private int getPopupY() {

		return mDisplayHeight - Math.round(dipToPixels(120));
	}

	/**
	 * In text mode the popup is anchored to the dialog's root view so it appears over the text
	 * dialog rather than behind it.
	 */
	private void turnOnOffColorsWindow() {
		if(!mTextMode){
		mPopupColorsWindow.showAtLocation(mllRoot, Gravity.CENTER, 0, 0);
		mPopupColorsWindow.setOutsideTouchable(false);
		}
		else{
			mPopupColorsWindow.showAtLocation(mllDialogRoot, Gravity.CENTER, 0, 0);
			mPopupColorsWindow.setOutsideTouchable(false);
		}
		

	}

	/**
	 * Closes every popup and mode, hides the editor and shows the selection panel; its three
	 * source buttons are wired here, each time it opens.
	 */
	private void gallerySelection() {
			
		mPopupColorsWindow.dismiss();

		mPopupLayersWindow.dismiss();
		switchOFFOpacityWindow();
		switchOFFBrightnessWindow();
		if (mDrawPicMode)
			switchOffDrawer();
		if (mEraserPicMode)
			switchOffEraser();

		mInclGallerySelection = findViewById(R.id.incl_gallery_selection);
		mllRoot.setVisibility(View.GONE);
		mInclGallerySelection.setVisibility(View.VISIBLE);	
		statusGallerySelection=true;				
		ImageView ivSelectMyGallery = (ImageView) findViewById(R.id.ivMyGal);
		ivSelectMyGallery.setOnClickListener(this);

		ImageView ivSelectPhoneGallery = (ImageView) findViewById(R.id.ivPhoneGallery);
		ivSelectPhoneGallery.setOnClickListener(this);
		ImageView ivSelectFrameGallery = (ImageView) findViewById(R.id.ivFrameGallery);
		ivSelectFrameGallery.setOnClickListener(this);

		ImageView btnCancel = (ImageView) findViewById(R.id.ivCancelSelectionGal);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				switchOffGallerySelection();

			}
		});

	}

	/**
	 * Shows the pager for one assets folder, with its first picture in the preview; the folder
	 * must hold at least one picture, because index 0 is read. The offscreen limit equals the page
	 * count so every page stays created, and the adapter reports taps through setImage.
	 */
	private void goToMyGallery(String folderName) {
		
		mInclGallery = findViewById(R.id.incl_gallery);
		mllRoot.setVisibility(View.GONE);
		mInclGallery.setVisibility(View.VISIBLE);	
		statusGallery=true;		
		ImageView ivSelect = (ImageView) findViewById(R.id.ivSelectGal);
		ivSelect.setOnClickListener(this);

		ImageView btnCancel = (ImageView) findViewById(R.id.ivCancelGal);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchOffGallery();
			}
					});

		mIvGalleryPic = (ImageView) findViewById(R.id.ivPic);
	
		mContainer = (PagerContainer) findViewById(R.id.pager_container);
		ViewPager pager = mContainer.getViewPager();

		List<Bitmap> listBitmap = getBitmapListFromAssets(folderName);
		mIvGalleryPic.setImageBitmap(listBitmap.get(0));
		MyPagerAdapter adapter = new MyPagerAdapter(EditorActivity.this, listBitmap);
		adapter.setOnSetImage(this);
		pager.setAdapter(adapter);
		pager.setOffscreenPageLimit(adapter.getCount());
		pager.setPageMargin(15);
		pager.setClipChildren(false);
		
	}

	/**
	 * Returns an empty list when the folder cannot be listed; otherwise one entry per picture
	 * file, in listing order.
	 */
	private List<Bitmap> getBitmapListFromAssets(String folderName) {
		List<Bitmap> bList = new ArrayList<Bitmap>();
		// get the list of your assets
		String[] imgNamesList = null;
		try {
			imgNamesList = getAssets().list(folderName);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (imgNamesList != null) {
			imgNamesList = getFromListAllPictures(imgNamesList);
			for (int i = 0; i < imgNamesList.length; i++) {
				try {
					bList.add(getBitmapFromAsset(imgNamesList[i], folderName));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return bList;
		} else
			return bList;
	}

	private Bitmap getBitmapFromAsset(String strName, String folderName) throws IOException {

		InputStream input = null;
		Bitmap bitresult = null;
		try {

			input = getAssets().open(folderName + "/" + strName);
			bitresult = BitmapFactory.decodeStream(input);
		} catch (IOException e2) {
			e2.printStackTrace();
		} finally {
			if (input != null) {
				input.close();
			}
		}

		return bitresult;
	}

	/**
	 * The extension test is case-sensitive, so "a.PNG" is skipped.
	 */
	private String[] getFromListAllPictures(String[] list) {
		List<String> reslist = new ArrayList<String>();
		for (int i = 0; i < list.length; i++) {
			if (list[i].endsWith(".png") || list[i].endsWith(".jpg") || list[i].endsWith(".jpeg")) {
				reslist.add(list[i]);
			}
		}

		return reslist.toArray(new String[reslist.size()]);
	}

	/**
	 * Handles the phone gallery pick: resolves the chosen URI to a file path through the DATA
	 * column, decodes a subsampled copy, turns it upright from its EXIF tag and adds it as a new
	 * layer with scaling 1.5.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
						
			if (requestCode == 1) {

				// data gives you the image uri. Try to convert that to bitmap
				Uri selectedImage = data.getData();
				String[] filePath = { MediaStore.Images.Media.DATA };

				Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);

				c.moveToFirst();
				int columnIndex = c.getColumnIndex(filePath[0]);
				String picturePath = c.getString(columnIndex);
				c.close();
		// Decode image size
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(picturePath, options);

				int width = options.outWidth;
				int height = options.outHeight;

				BitmapFactory.Options buffer = new BitmapFactory.Options();

				// Images within half the display in both directions decode at full size; others
				// use twice the rounded-up height ratio. Example: 3000 px tall on a 1920 px
				// display gives 3000 / 960 = 3.125, ceiling 4, sample 8, about 375 px tall.
				float temp = (float) height / (mDisplayHeight / 2);
				if (height <= mDisplayHeight / 2 && width <= mDisplayWidth / 2) {
					buffer.inSampleSize = 1;

				} else {
					int scale = (int) Math.ceil(temp);
					buffer.inSampleSize = scale * 2;
				}
				
				Bitmap bmp = BitmapFactory.decodeFile(picturePath, buffer);
				int orientation = 0;
				try {

					orientation = new ExifInterface(picturePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

				} catch (IOException e) {
					e.printStackTrace();
				}
				if (orientation == ExifInterface.ORIENTATION_NORMAL) {
					bmp = RotateBitmap(bmp, 0);

				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					bmp = RotateBitmap(bmp, 90);

				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					bmp = RotateBitmap(bmp, 270);
				}

				Log.w("path of image from gallery......******************.........", picturePath + "");

				if (bmp != null) {
					mIsPictureFromGallery=true;
					float scalingPlus =1.5f;
					createTopLayerImageView(bmp, false,scalingPlus);
					setPictureLayer(false);
					
					mIsPictureFromGallery=false;
				}
				switchOffGallerySelection();
			}
		}
	}

	/**
	 * Puts bmp into the first hidden slot, or appends a new layer when none is hidden. A new layer
	 * gets its own frame on top of mFlPictures with a matrix-scaled ImageView tagged with its
	 * index; a reused slot has its model reset and its old text removed.
	 */
	@SuppressLint("NewApi")
	private void createTopLayerImageView(Bitmap bmp, boolean isDrawing,float scalingPlus) {
		int index = getPositionOfGonePicture();
		if (index == -1) {

			PictureModel pictureModel = new PictureModel(this);
			
			// Only a new slot that is not from a gallery is shrunk, to half the display height
			// with the aspect kept, and then uses scaling 0.7. Example: 1000 by 2000 on a 1920 px
			// display becomes 480 by 960.
			if(bmp.getHeight()>mDisplayHeight/2 && !mIsPictureFromGallery){
				
				scalingPlus =0.7f;
				float newheight = (mDisplayHeight/2);
				float newwidth = bmp.getWidth() / (bmp.getHeight() / newheight);
				bmp= Bitmap.createScaledBitmap(bmp, Math.round(newwidth),
						Math.round(newheight), true);
				
			}
			
			pictureModel.setBitmap(bmp);
			pictureModel.setIsDrawing(isDrawing);
			baseView = new ImageView(getBaseContext());
			pictureModel.setMatrixScaling(bmp, mDisplayWidth, mDisplayHeight,scalingPlus);

			mllPicture = new FrameLayout(baseView.getContext());

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mFlPictures.addView(mllPicture, params);

			ImageView ivTopImage = new ImageView(baseView.getContext());
			ivTopImage.setScaleType(ImageView.ScaleType.MATRIX);

			LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			mllPicture.addView(ivTopImage, llparams);

			ivTopImage.setOnTouchListener(this);

			// The size is read before the add, so it is exactly the index the new layer gets in
			// every list.
			mSlctImgPos = mIVSlctList.size();

			ivTopImage.setImageMatrix(pictureModel.getMatrix());
			mIVSlctList.add(ivTopImage);
			ivTopImage.setTag(mSlctImgPos);
			mIVSlctList.get(mSlctImgPos).setImageBitmap(bmp);
			mPictureModelList.add(pictureModel);
			mllLayoutsList.add(mllPicture);	
			mllLayoutsList.get(mSlctImgPos).setTag(R.id.incl_result,true);
		} else {
			mSlctImgPos = index;
			mIVSlctList.get(mSlctImgPos).setImageBitmap(bmp);
			PictureModel pictureModel = mPictureModelList.get(mSlctImgPos);
			pictureModel.resetMatrix();
			pictureModel.setIsDrawing(isDrawing);
			pictureModel.setBitmap(bmp);
			pictureModel.setScaleFactorX(1);
			pictureModel.setScaleFactorY(1);
			pictureModel.setRotationDegrees(0);
			// A reused slot clears rotation and scale back to their starting values before
			// setMatrixScaling places the new bitmap.
			pictureModel.setFocusX(4);
			pictureModel.setFocusY(4);
			pictureModel.setMatrixScaling(bmp, mDisplayWidth, mDisplayHeight,scalingPlus);					
			mIVSlctList.get(mSlctImgPos).setImageMatrix(pictureModel.getMatrix());
			mPictureModelList.set(mSlctImgPos, pictureModel);
			mllLayoutsList.get(mSlctImgPos).setVisibility(View.VISIBLE);
			mllLayoutsList.get(mSlctImgPos).setTag(R.id.incl_result,true);		
			mIvLayersList.get(mSlctImgPos).setVisibility(View.VISIBLE);
			
			if(mllLayoutsList.get(mSlctImgPos).getChildCount()>1)
				mllLayoutsList.get(mSlctImgPos).removeView(mllLayoutsList.get(mSlctImgPos).getChildAt(1));
			mIVSlctList.get(mSlctImgPos).setOnTouchListener(this);
		}
	}

	/**
	 * Pager callback: the tapped page's bitmap becomes the preview that ivSelectGal later turns
	 * into a layer.
	 */
	@Override
	public void setImage(Bitmap bmp) {
		mIvGalleryPic.setImageBitmap(bmp);
	}

	/**
	 * Flattens the visible layers into one bitmap. In merge mode only the merged layers' image
	 * views stay visible during the capture and are shown again after. The captured cache is
	 * halved into resbitmap and shown in the result panel; when no cache can be built, the app
	 * clears its cache folder and exits.
	 */
	private void mergeImagesAndSave() { // Merging Layers of Pictures

		switchOFFBrightnessWindow();
		switchOFFOpacityWindow();
		if(!mDrawPicMode)
			switchOffDrawer();
		if(!mEraserPicMode)
			switchOffEraser();
		
		int i;
		if(mMergeMode){			
			Collection<Integer> c = mMergedLayerPositionHash.keySet();
			Iterator<Integer> itr = c.iterator();
		
			for(i=0;i<mIvLayersList.size();i++){
				mIVSlctList.get(i).setVisibility(View.INVISIBLE);
			}
			while(itr.hasNext()){
				int index =itr.next();
				mIVSlctList.get(index).setVisibility(View.VISIBLE);
			}
		}		
		
		
		mFlPictures.setDrawingCacheEnabled(true);
		mFlPictures.layout(0, 0, mFlPictures.getWidth(), mFlPictures.getHeight());
		mFlPictures.buildDrawingCache(true);	
		mUndoEraseBitmapList.clear();
		// The old result is recycled first; it is replaced by the new capture below.
		if(resbitmap!=null){
			resbitmap.recycle();
			resbitmap=null;
		}
		resbitmap = mFlPictures.getDrawingCache();
		if(resbitmap!=null){
			// The scaled copy is a separate bitmap, so it survives destroyDrawingCache below.
			// Example: a 1080 by 1700 capture becomes 540 by 850.
			resbitmap =Bitmap.createScaledBitmap(resbitmap, resbitmap.getWidth() / 2,resbitmap.getHeight() / 2, true) ;
			
			resultModeTurnOn();
			if(mMergeMode){
				for(i=0;i<mIvLayersList.size();i++){
					mIVSlctList.get(i).setVisibility(View.VISIBLE);
				}
				switchOffMergeMode();
			}
					
		}
		else{
			deleteCache(this);
			finish();
			System.exit(0);
		}
		mFlPictures.setDrawingCacheEnabled(false);
		mFlPictures.destroyDrawingCache();		

	}

	/**
	 * Deletes the app cache folder and everything in it, ignoring any exception.
	 */
	public static void deleteCache(Context context) {
		try {

			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) { }
	}

	/**
	 * Deletes depth first and stops at the first child that fails, returning false; a plain file
	 * goes straight to delete.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Returns true for every event so the touched view keeps receiving MOVE and UP. Every view
	 * with this listener must carry an Integer plain tag for the switch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Layer image views carry their index, text views index plus 5; the popup cases use
		// resource ids, which lie far above 9, so they cannot collide.
		switch ((Integer) v.getTag()) {

		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			if ((!mEraserPicMode) && (!mDrawPicMode)) {
				if (!mMergeMode)
				movingAndZoomGestPicture(v, event);
				else movingAndZoomMergedGestPicture(v, event);
			} else {
				if (!mDrawPicMode && mEraserPicMode) {
					drawingPicture(v, event);
				} else if (mDrawPicMode) {
					drawingPicture(v, event);
				}
			}
			break;
			
		case 5: case 6: case 7: case 8: case 9:	
			 movingTextView(v,event);
			 break;

		case R.drawable.layers_pressed:
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				// Example: popup at x 0, finger down at raw x 50 gives mDx −50; moving to 120 puts
				// the popup at 70.
				mDx = mPopupLayerCurrentX - event.getRawX();
				mDy = mPopupLayerCurrentY - event.getRawY();

			} else if (action == MotionEvent.ACTION_MOVE) {
				mPopupLayerCurrentX = (int) (event.getRawX() + mDx);
				mPopupLayerCurrentY = (int) (event.getRawY() + mDy);
				mPopupLayersWindow.update(mPopupLayerCurrentX, mPopupLayerCurrentY, -1, -1);

			}
			break;
		case R.drawable.v_kras:
			action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				mBrushesDx = mPopupBrushesCurrentX - event.getRawX();
				mBrushesDy = mPopupBrushesCurrentY - event.getRawY();

			} else if (action == MotionEvent.ACTION_MOVE) {
				mPopupBrushesCurrentX = (int) (event.getRawX() + mBrushesDx);
				mPopupBrushesCurrentY = (int) (event.getRawY() + mBrushesDy);
				mPopupBrushesWindow.update(mPopupBrushesCurrentX, mPopupBrushesCurrentY, -1, -1);

			}
			break;
		case R.layout.popup_brightness:
			action = event.getAction();

			if (action == MotionEvent.ACTION_DOWN) {
				mDx = mCurrentX - event.getRawX();
				mDy = mCurrentY - event.getRawY();

			} else if (action == MotionEvent.ACTION_MOVE) {
				mCurrentX = (int) (event.getRawX() + mDx);
				mCurrentY = (int) (event.getRawY() + mDy);
				mPopupBrightnessWindow.update(mCurrentX, mCurrentY, -1, -1);

			}
			break;

		case R.layout.popup_opacity:
			action = event.getAction();

			if (action == MotionEvent.ACTION_DOWN) {
				mDx = mCurrentX - event.getRawX();
				mDy = mCurrentY - event.getRawY();

			} else if (action == MotionEvent.ACTION_MOVE) {
				mCurrentX = (int) (event.getRawX() + mDx);
				mCurrentY = (int) (event.getRawY() + mDy);
				mPopupOpacityWindow.update(mCurrentX, mCurrentY, -1, -1);

			}
			break;

		}
		return true;
	}
	/**
	 * Drags a text view by its frame margins. Example: down at raw x 300 with leftMargin 100
	 * stores 200; moving to 350 sets leftMargin 150. The text view must have
	 * FrameLayout.LayoutParams, as set when it was added.
	 */
	private void movingTextView(View v, MotionEvent event) { 
		
		final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            	FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                mXText = X - lParams.leftMargin;
                mYText = Y - lParams.topMargin;
                break;
            case MotionEvent.ACTION_MOVE:                
        		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)v.getLayoutParams();
                layoutParams.leftMargin = X - mXText;
                layoutParams.topMargin = Y - mYText;
                // Negative right and bottom margins give the text 250 px of extra room past those
                // edges, so it keeps its width when dragged toward them.
                layoutParams.rightMargin = -250;
                layoutParams.bottomMargin = -250;
                v.setLayoutParams(layoutParams);
                break;
        }
        mllLayoutsList.get(mSlctImgPos).invalidate();
    }

	/**
	 * Each stroke starts on ACTION_DOWN by saving the current bitmap for undo. On DOWN and MOVE,
	 * OnDraw redraws the whole path gathered since DOWN onto the current bitmap, and the new
	 * bitmap goes to both the view and the model. UP resets the path so the next stroke starts
	 * empty.
	 */
	@SuppressLint("NewApi")
	private void drawingPicture(View v, MotionEvent event) {
		float[] XYValues;
		Bitmap bmp = mPictureModelList.get(mSlctImgPos).getBitmap();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			XYValues = calculXY(event.getX(), event.getY());

			drawPath.moveTo(XYValues[0], XYValues[1]);
			if (mUndoEraseBitmapList.size() < UNDO_SIZE) {
				mUndoEraseBitmapList.addLast(bmp);
			} else {
				mUndoEraseBitmapList.removeFirst();
				mUndoEraseBitmapList.addLast(bmp);
			}
			// OnDraw returns a new bitmap, so the one saved for undo above keeps its pre-stroke
			// pixels.
			bmp = OnDraw(bmp);
			mIVSlctList.get(mSlctImgPos).setImageBitmap(bmp);
			mPictureModelList.get(mSlctImgPos).setBitmap(bmp);

			break;
		case MotionEvent.ACTION_MOVE:

			XYValues = calculXY(event.getX(), event.getY());
			drawPath.lineTo(XYValues[0], XYValues[1]);
			bmp = OnDraw(bmp);
			mIVSlctList.get(mSlctImgPos).setImageBitmap(bmp);
			mPictureModelList.get(mSlctImgPos).setBitmap(bmp);

			break;
		case MotionEvent.ACTION_UP:

			XYValues = calculXY(event.getX(), event.getY());
			drawPath.lineTo(XYValues[0], XYValues[1]);
			Bitmap bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawPath(drawPath, drawPaint);
			drawPath.reset();
			break;

		default:
			break;
		}

	}

	/**
	 * In eraser mode the layer is drawn onto a fresh transparent bitmap and the path, painted with
	 * CLEAR, removes pixels; in draw mode the path is painted onto a mutable copy. Either way
	 * foreground itself is left unchanged.
	 */
	private Bitmap OnDraw(Bitmap foreground) {
		Bitmap bitmap;
		if (mEraserPicMode && !mDrawPicMode)// when eraser "on" and draw "Off" mode
		{
			bitmap = Bitmap.createBitmap(foreground.getWidth(), foreground.getHeight(), Bitmap.Config.ARGB_8888);
		}

		else {
			bitmap = foreground.copy(Bitmap.Config.ARGB_8888, true);
		}
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(foreground, 0, 0, canvasPaint);
		canvas.drawPath(drawPath, drawPaint);
		return bitmap;
	}

	/**
	 * Maps a touch in view coordinates to bitmap coordinates by undoing the layer's rotation and
	 * scale about the bitmap center, shifted by the model's focus point. Both axes are divided by
	 * the horizontal scale factor. Example with no rotation, scale 2, a 200 by 100 bitmap and
	 * focus at its center: touch (140, 70) gives offsets −40, −20 and maps to (120, 60).
	 */
	private float[] calculXY(float X, float Y) {

		PictureModel picmodel = mPictureModelList.get(mSlctImgPos);

		float[] matrixValues = new float[9];
		picmodel.getMatrix().getValues(matrixValues);
		float transX = matrixValues[Matrix.MTRANS_X];
		float transY = matrixValues[Matrix.MTRANS_Y];

		float scaleX = matrixValues[Matrix.MSCALE_X];
		float scaleY = matrixValues[Matrix.MSCALE_Y];

		float skewX = matrixValues[Matrix.MSKEW_X];
		float skewY = matrixValues[Matrix.MSKEW_Y];

		float persp0 = matrixValues[Matrix.MPERSP_0];
		float persp1 = matrixValues[Matrix.MPERSP_1];
		float persp2 = matrixValues[Matrix.MPERSP_2];

		// The rotation angle comes from the matrix, e.g. 0 degrees when skew X is 0 and scale X is
		// positive.
		double angleDeg = Math.toDegrees(Math.atan2(-skewX, scaleX));
		double scalRotDeg = Math.toDegrees(Math.atan2(skewY, scaleY));
		// Integer halving before the float conversion, so a 201 px width gives 100.
		float scaledImageCenterX = (picmodel.getBitmap().getWidth()) / 2;
		float scaledImageCenterY = (picmodel.getBitmap().getHeight()) / 2;
		double tx = (picmodel.getFocusX() - scaledImageCenterX);
		double ty = (picmodel.getFocusY() - scaledImageCenterY);

		double radiusX = scaledImageCenterX - X + tx;
		double radiusY = scaledImageCenterY - Y + ty;

		double pt = getPifagor(radiusX, radiusY);

		double alfa = Math.toDegrees(Math.atan2(radiusY, radiusX));

		double sx = pt * Math.cos(Math.toRadians(alfa - angleDeg));
		double sy = pt * Math.sin(Math.toRadians(alfa - angleDeg));

		double rotx = scaledImageCenterX - (sx / picmodel.getScaleFactorX());
		double roty = scaledImageCenterY - (sy / picmodel.getScaleFactorX());
		
		float[] XYValues = { (float) rotx, (float) roty };

		return XYValues;

	}

	/**
	 * Length of the hypotenuse, e.g. 3 and 4 give 5.
	 */
	public static double getPifagor(double a, double b) {

		return Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
	}

	/**
	 * PictureModel updates its matrix from the gesture; the touched view then shows it.
	 */
	private void movingAndZoomGestPicture(View v, MotionEvent event) {

		PictureModel picmodel = mPictureModelList.get(mSlctImgPos);
		picmodel.movingAndZoomGestPicture(event);
		ImageView view = (ImageView) v;
		view.setImageMatrix(picmodel.getMatrix());
	}

	/**
	 * Applies the same gesture to every merged layer's model and view, so touching one merged
	 * layer moves them all.
	 */
	private void movingAndZoomMergedGestPicture(View v, MotionEvent event) {

		Collection<Integer> c = mMergedLayerPositionHash.keySet();
		Iterator<Integer> itr = c.iterator();
		int index;
		while (itr.hasNext()) {
			index = itr.next();
			PictureModel picmodel = mPictureModelList.get(index);
			picmodel.movingAndZoomGestPicture(event);
			redefineIVMatrix(picmodel, mMergedLayerPositionHash.get(index));	
		}
	}

	/**
	 * Copies the nine matrix values into a new Matrix used by both the view and the model, so they
	 * share one fresh object afterwards.
	 */
	private void redefineIVMatrix(PictureModel picmodel, int index) {

		float[] matrixValues = new float[9];
		picmodel.getMatrix().getValues(matrixValues);

		Matrix matrix = new Matrix();

		matrix.setValues(matrixValues);
		ImageView view = mIVSlctList.get(index);
		view.setImageMatrix(matrix);
		mIVSlctList.set(index, view);
		picmodel.setMatrix(matrix);

	}

	/**
	 * Distance between the first two pointers; the event must hold at least two.
	 */
	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event) { // works when touch with two
		// fingers
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Stores the midpoint of the first two pointers in point.
	 */
	private void midPoint(PointF point, MotionEvent event) { // works when touch
		// with two fingers
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Applies the seek bars to the selected layer. Brightness is always rebuilt from the model's
	 * bitmap, so changes never stack: only the view shows the adjusted image while the model keeps
	 * the unadjusted one.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		switch (seekBar.getId()) {

		case R.id.sbOpacity:

			// ImageView.setAlpha(int) takes 0 for transparent to 255 for opaque.
			int alpha = mSbOpacity.getProgress();
			mIVSlctList.get(mSlctImgPos).setAlpha(alpha);
			break;
		case R.id.sbBrightness:
			// Centers the bar on 255: progress 255 gives 0, 300 gives +45, 200 gives −55.
			brightnessValue = progress - 255;
			mIVSlctList.get(mSlctImgPos).setImageBitmap(processingBitmap_Brightness(mPictureModelList.get(mSlctImgPos).getBitmap()));
			break;
		case R.id.sbRotation:
			mRotationAngle = progress;
			rotate();
			break;

		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		switch (seekBar.getId()) {
		}

	}

	/**
	 * Turns the selected layer's bitmap by the angle change about a point from its size divided by
	 * the model's scale, then crops the rotated result. The model keeps the cropped bitmap, so
	 * each step works on the output of the previous one.
	 */
	private void rotate() {

		Matrix matrix = new Matrix();
		Bitmap bitmap = mPictureModelList.get(mSlctImgPos).getBitmap();

		double rad = Math.toRadians(mRotationAngle - mPrevRotation);
		double sin = Math.abs(Math.sin(rad)), cos = Math.abs(Math.cos(rad));
		int newWidth = (int) (bitmap.getWidth() * cos + bitmap.getHeight() * sin);
		int newHeight = (int) (bitmap.getWidth() * sin + bitmap.getHeight() * cos);
		int dev = (newWidth - bitmap.getWidth()) + 100;
		int devy = (newHeight - bitmap.getHeight()) + 100;
		
		matrix.postRotate(mRotationAngle - mPrevRotation, (bitmap.getWidth() / mPictureModelList.get(mSlctImgPos).getScaleX()) / 2,
				(bitmap.getHeight() / mPictureModelList.get(mSlctImgPos).getScaleY()) / 2);
       
		mPrevRotation = mRotationAngle;

		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		// to avoid bounds whith are appeared after rotation
		Bitmap cropped = Bitmap.createBitmap(rotatedBitmap, devy / 2, devy / 2, rotatedBitmap.getHeight() - devy, rotatedBitmap.getHeight() - devy);

		mPictureModelList.get(mSlctImgPos).setBitmap(cropped);

		mIVSlctList.get(mSlctImgPos).setImageBitmap(mPictureModelList.get(mSlctImgPos).getBitmap());

	}

	/**
	 * Builds a new bitmap of the same size and config with brightness added to red, green and blue
	 * while alpha is kept; results are limited to 0 to 255. Example: offset 40 turns red 100 into
	 * 140 and red 240 into 255.
	 */
	private Bitmap processingBitmap_Brightness(Bitmap src) {

		int width = src.getWidth();
		int height = src.getHeight();

		Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());

		int brightness = brightnessValue;

		ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));

		Canvas canvas = new Canvas(bmOut);
		canvas.drawBitmap(src, 0, 0, paint);

		return bmOut;
	}

	/**
	 * The back key works through a fixed order: undo the last stroke while any is saved, else
	 * close the result panel, the gallery selection or the asset gallery, else ask to exit.
	 */
	@Override
	public void onBackPressed() {

		// Restores the newest saved bitmap to both view and model, then drops it, so repeated
		// presses step back up to five strokes.
		if (!mUndoEraseBitmapList.isEmpty()) {
			mIVSlctList.get(mSlctImgPos).setImageBitmap(mUndoEraseBitmapList.getLast());
			mPictureModelList.get(mSlctImgPos).setBitmap(mUndoEraseBitmapList.getLast());
			mUndoEraseBitmapList.removeLast();
		} else if(mResultMode){
			switchOffResult();
		}else if (statusGallerySelection) {
			switchOffGallerySelection();
		} else if(statusGallery)
		{
			switchOffGallery();
		} else {
			onExit();
		}
	}

	/**
	 * Each switch-off shows the editor again and reopens the layers popup where it was last
	 * dragged.
	 */
	private void switchOffGallerySelection() {
		mllRoot.setVisibility(View.VISIBLE);
		mInclGallerySelection.setVisibility(View.GONE);
		mPopupLayersWindow.showAtLocation(mllRoot,Gravity.NO_GRAVITY,mPopupLayerCurrentX,mPopupLayerCurrentY);
	statusGallerySelection=false;
	}

	private void switchOffResult() {
		mResultMode=false;
		mllRoot.setVisibility(View.VISIBLE);	
		mInclResult.setVisibility(View.GONE);
	mPopupLayersWindow.showAtLocation(mllRoot,Gravity.NO_GRAVITY,mPopupLayerCurrentX,mPopupLayerCurrentY);
	}
	
	private void switchOffGallery() {
		mllRoot.setVisibility(View.VISIBLE);
		mInclGallery.setVisibility(View.GONE);
		mPopupLayersWindow.showAtLocation(mllRoot,Gravity.NO_GRAVITY,mPopupLayerCurrentX,mPopupLayerCurrentY);
		statusGallery=false;

	}

	/**
	 * Closes only after the user confirms; the activity finishes and its cache folder is deleted.
	 */
	public void onExit(){
		final  EditorActivity activity=this;
		
		new AlertDialog.Builder(EditorActivity.this).setMessage(R.string.alertexit).setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {	
				
				finish();
				deleteCache(activity);
			}
		}).setNegativeButton(R.string.No, null).show();
		
	}

	/**
	 * Each spinner change is applied at once to both the dialog's input and the layer's text, so
	 * the text previews live. Style matches the row label against mFontStyleList, typefaces are
	 * reloaded from assets by file name, and the size is parsed from the row text.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parentView, View v, int position,
			long id) {
		switch (parentView.getId()) {

		case R.id.spStyle:

			TextView tv = (TextView) v.findViewById(R.id.tvType);
			String text =tv.getText().toString();
			for(int i=0;i<mFontStyleList.size();i++)
			{				
				if(text.equals(mFontStyleList.get(i))){
					mSelectedStyleInd=i;
				}
			}	   	
			mUserInput.setTypeface(selectedTypeface	,mStyleTypes[mSelectedStyleInd]);
		   	String textresult =mUserInput.getText().toString();
			mResultText.setText(textresult);
			mResultText.setTypeface(selectedTypeface, mStyleTypes[mSelectedStyleInd]);
			mResultText.clearComposingText();
			break;
			
		case R.id.spTypeface:
			selectedFileTypeface = ((TextView) v.findViewById(R.id.tvTypeface)).getText().toString();
			if(selectedFileTypeface.equals("Default")){
				selectedTypeface =Typeface.DEFAULT;
			}
			else
			selectedTypeface=Typeface.createFromAsset(EditorActivity.this.getAssets(),	"fonts/"+selectedFileTypeface);
		   	mUserInput.setTypeface(selectedTypeface,mStyleTypes[mSelectedStyleInd]);
		   	textresult =mUserInput.getText().toString();
		   	mResultText.setText(textresult);
			mResultText.setTypeface(selectedTypeface,mStyleTypes[mSelectedStyleInd]) ;
			mResultText.clearComposingText();
			break;	
			
		case R.id.spSize:
			mSelectedSize = Float.parseFloat(((TextView) v.findViewById(R.id.tvSizeOf)).getText().toString());
		   	mUserInput.setTypeface(selectedTypeface	,mStyleTypes[mSelectedStyleInd]);
		   	mUserInput.setTextSize(mSelectedSize);
			textresult =mUserInput.getText().toString();
		   	mResultText.setText(textresult);
			mResultText.setTypeface(selectedTypeface,mStyleTypes[mSelectedStyleInd]) ;
			mResultText.setTextSize(mSelectedSize);
			
			break;
		}
		
	
	}

	@Override
	public void onNothingSelected(AdapterView<?> parentView) {
		
	}
	/**
	 * Shows the flattened result full screen with the editor and popups hidden. Cancel only
	 * returns to the editor; save writes resbitmap first and then returns.
	 */
	private void resultModeTurnOn() {
		mPopupColorsWindow.dismiss();
		mPopupLayersWindow.dismiss();
		mResultMode=true;
		mllRoot.setVisibility(View.GONE);	
		mInclResult =findViewById(R.id.incl_result);
		mInclResult.setVisibility(View.VISIBLE);
		
		mIvCancelRes =(ImageView)findViewById(R.id.ivCancelRes);
		mIvCancelRes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mResultMode=false;
				mllRoot.setVisibility(View.VISIBLE);	
				mInclResult.setVisibility(View.GONE);
			mPopupLayersWindow.showAtLocation(mllRoot,Gravity.NO_GRAVITY,mPopupLayerCurrentX,mPopupLayerCurrentY);
			
			}
		});
		
		mTvUploadRes =(TextView)findViewById(R.id.tvUpload);
		mTvUploadRes.setVisibility(View.GONE);
				
		mIvResult= (ImageView) findViewById(R.id.ivResult);
		mIvResult.setImageBitmap(resbitmap);
		
		mIvSaveRes =(ImageView)findViewById(R.id.ivSaveRes);
		mIvSaveRes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePhoto(resbitmap);
				mResultMode=false;
				mllRoot.setVisibility(View.VISIBLE);	
				mInclResult.setVisibility(View.GONE);
			mPopupLayersWindow.showAtLocation(mllRoot,Gravity.NO_GRAVITY,mPopupLayerCurrentX,mPopupLayerCurrentY);
			
			}
		});
	}
	
	/**
	 * Writes bmp as a PNG into the PhotoEditor folder of external storage and hands it to the
	 * media scanner. mkdir returns false when the folder already exists, which is ignored. PNG is
	 * lossless, so the quality value has no effect.
	 */
	public void savePhoto(Bitmap bmp) {
				
		File imageFileFolder = new File(Environment.getExternalStorageDirectory(),"PhotoEditor");
		imageFileFolder.mkdir();
		Calendar c = Calendar.getInstance();
		// Month, day, year, hour, minute and second are joined without separators or padding;
		// Calendar.MONTH counts from 0.
		String date =fromInt(c.get(Calendar.MONTH))
				+ fromInt(c.get(Calendar.DAY_OF_MONTH))
				+ fromInt(c.get(Calendar.YEAR))
				+ fromInt(c.get(Calendar.HOUR_OF_DAY))
				+ fromInt(c.get(Calendar.MINUTE))
				+ fromInt(c.get(Calendar.SECOND));
		FileOutputStream out = null;
		File imageFileName = new File(imageFileFolder, date + ".png");
		try {
			out = new FileOutputStream(imageFileName);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();		
			scanPhoto(imageFileName.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Decimal form with no zero padding, e.g. 7 gives "7".
	 */
	public String fromInt(int val) {
		return String.valueOf(val);
	}
	/**
	 * Connects to the media scanner, scans the file once connected, and disconnects when the scan
	 * completes so the connection is released.
	 */
	public void scanPhoto(final String imageFileName) {
		msConn = new MediaScannerConnection(EditorActivity.this,
				new MediaScannerConnection.MediaScannerConnectionClient() {
					public void onMediaScannerConnected() {
						msConn.scanFile(imageFileName, null);
						Log.i("msClient obj  in Photo Utility","connection established");
					}
					public void onScanCompleted(String path, Uri uri) {
						msConn.disconnect();
						Log.i("msClient obj in Photo Utility", "scan completed");
					}
				});
		msConn.connect();
	}
	
}
