/*
 * Shows the device's external-storage images in a grid, newest first, and lets the user check up
 * to a caller-given maximum. The checked file paths are returned as a string array with result
 * code 1024. The path list, the checked set and the maximum are static, so the adapter, this
 * activity and the static accessors share them, and onDestroy empties both collections. onCreate
 * reads the intent extras, queries MediaStore and then builds the grid. Checkbox changes update
 * the set and the confirm button's count, and back, confirm or a done result from the preview ends
 * the activity.
 */
package com.peldelia.mobile.client.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.peldelia.emp.client.uitl.ResourceUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Image selector
 */
public class ImageSelectActivity extends Activity implements View.OnClickListener {
	// action name
	public static final String ACTION_NAME = "multiImageSelect";
	/**
	 * maxNumber is read as an int that defaults to 9, canPreview as a boolean that defaults to
	 * false, and selectedImages carries the result array.
	 */
	public static final String KEY_MAX_NUMBER = "maxNumber";
	public static final String KEY_RESULT = "selectedImages";
	public static final String KEY_PREVIEW = "canPreview";
	/**
	 * Passed to setResult only when at least one image is confirmed, so callers must compare
	 * against this value rather than RESULT_OK.
	 */
	public static final int RESULT_CODE = 1024;

	// image loader
	private ImageLoader imageLoader = null;
	// options
	private DisplayImageOptions options = null;
	// all image paths
	private static List<String> allImagePaths = new ArrayList<String>();
	// checked datas
	private static Set<String> checkedList = new HashSet<String>();
	// max selected number
	private static int maxNumber = 9;
	// select confirm button
	private Button confirmButton = null;
	// the grid view instance object
	private GridView mGridview = null;
	// window out metrics
	private DisplayMetrics outMetrics = null;
	//image can preview
	private boolean canPreview = false;
	//image original mode
	private boolean isOriginalMode = false;

	/**
	 * Order matters: extras are read before the grid is built, and initData fills the shared list
	 * before initGallery attaches the adapter that reads it.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getApplicationContext());
		this.imageLoader = ImageLoader.getInstance();
		this.imageLoader.init(config);

		// get current activity's intent
		Intent intent = getIntent();
		// Without an intent, the previous static maximum is kept; its starting value is 9.
		if (intent != null) {
			// get max number
			setMaxNumber(intent.getIntExtra(KEY_MAX_NUMBER, 9));
			// set can preview
			setCanPreview(intent.getBooleanExtra(KEY_PREVIEW, false));
		}
		// get screen display metrics
		this.outMetrics = new DisplayMetrics();
		// The screen width is captured here because getView sizes each thumbnail from it.
		this.getWindowManager().getDefaultDisplay().getMetrics(this.outMetrics);
		// set the content view
		setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "multi_image_grid"));
		// initial data
		initData();
		// initial gallery
		initGallery();
		// find the button
		this.confirmButton = (Button) findViewById(ResourceUtil.getId(getApplicationContext(), "selectConfirmBtn"));
		// set the button text
		this.confirmButton.setText(getFormatTip());
		// add action
		this.confirmButton.setOnClickListener(this);
		// listen to the mode radio and the back button
		findViewById(ResourceUtil.getId(getApplicationContext(), "pictureModeRadio")).setOnClickListener(this);
		findViewById(ResourceUtil.getId(getApplicationContext(), "returnBackBtn")).setOnClickListener(this);
	}

	/**
	 * initial data
	 */
	private void initData() {
		// Only the file path column is read, and rows arrive newest first by DATE_TAKEN.
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
		String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";

		// query all
		ContentResolver resolver = getApplicationContext().getContentResolver();
		Cursor imagecursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				orderBy);
		// If the query returns no cursor, the path list is left as it was.
		if (imagecursor == null) {
			return;
		}

		// find image
		try {
			// Paths are appended rather than replaced, so the static list must be emptied, which
			// onDestroy does, before another instance loads it, or entries would repeat.
			for (int i = 0; i < imagecursor.getCount(); i++) {
				imagecursor.moveToPosition(i);
				int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
				allImagePaths.add(imagecursor.getString(dataColumnIndex));
			}
		} finally {
			imagecursor.close();
		}
	}

	private void initGallery() {
		// One drawable serves as the empty, loading and failure placeholder, memory caching is
		// off, and thumbnails use ImageScaleType.EXACTLY.
		String defaultImageName = "mis_default_error";
		// initial imageloader default image options
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(ResourceUtil.getDrawableId(getApplicationContext(), defaultImageName))
				.showImageOnLoading(ResourceUtil.getDrawableId(getApplicationContext(), defaultImageName))
				.showImageOnFail(ResourceUtil.getDrawableId(getApplicationContext(), defaultImageName))
				.cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY).build();
		// init grid view
		mGridview = (GridView) findViewById(ResourceUtil.getId(getApplicationContext(), "imageSelectGridView"));
		mGridview.setAdapter(new ImageAdapter(this));
	}

	@Override
	protected void onStop() {
		// clear memory cache for image loader
		this.imageLoader.clearMemoryCache();
		// stop imageloader
		this.imageLoader.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Clearing the shared static collections lets the next instance start with an empty list
		// and nothing checked.
		allImagePaths.clear();
		checkedList.clear();
		super.onDestroy();
	}

	/**
	 * Adapter over the static path list. It is also the listener for every cell's checkbox and
	 * enforces the maximum there.
	 */
	class ImageAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
		LayoutInflater mInflater;
		ImageLoadingListener loaderListener = null;

		public ImageAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.loaderListener = new SimpleImageLoadingListener();
		}

		public int getCount() {
			return allImagePaths.size();
		}

		public Object getItem(int position) {
			return allImagePaths.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Cells are recycled, so each per-position value is reset on every call. The thumbnail
		 * height is a third of the screen width minus 10: a 1080 px wide screen gives 350 px.
		 */
		public View getView(int position, View itemUI, ViewGroup parent) {
			if (itemUI == null) {
				itemUI = mInflater.inflate(ResourceUtil.getLayoutId(getApplicationContext(), "multi_image_item"), null);
			}
			// image view
			ImageView imageView = (ImageView) itemUI.findViewById(ResourceUtil.getId(getApplicationContext(), "imageSelectThumb"));
			// remember the position for preview
			imageView.setTag(position);
			// set image view height
			imageView.getLayoutParams().height = outMetrics.widthPixels / 3 - 10;
			// image path
			String imagePath = allImagePaths.get(position);
			// display image
			imageLoader.displayImage("file://" + imagePath, imageView, options, loaderListener);
			//can preview
			if(canPreview){
				// The position stored in the tag is what the preview receives as currentPosition.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
				        Intent intent = new Intent(getApplicationContext(), PreviewGalleryActivity.class);
				        intent.putExtra("currentPosition", Integer.valueOf(view.getTag().toString()));
				        startActivityForResult(intent, PreviewGalleryActivity.REQUEST_PREVIEW);
					}
		        });
			}
			//find check box
			CheckBox mCheckBox = (CheckBox) itemUI.findViewById(ResourceUtil.getId(getApplicationContext(), "isSelectedRadio"));
			// The tag holds the path so the shared listener knows which image changed, and it must
			// be set before setChecked.
			mCheckBox.setTag(imagePath);
			// On a recycled cell the listener is still attached, so this may fire onCheckedChanged
			// with the new path. That only meets an existing entry, which returns early, or
			// removes an absent one.
			mCheckBox.setChecked(checkedList.contains(imagePath));
			mCheckBox.setOnCheckedChangeListener(this);
			return itemUI;
		}

		/**
		 * Limit trace: with a maximum of 9 and 9 already checked, 9 > 8, so the box is unchecked
		 * again and a toast shows. That setChecked(false) re-enters this method and removes a path
		 * that is not in the set.
		 */
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!isChecked) {
				checkedList.remove(buttonView.getTag().toString());
			} else {
				// The tag is the path String, so contains matches the stored entry and a duplicate
				// check changes nothing.
				if (checkedList.contains(buttonView.getTag())) {
					return;
				}
				if (checkedList.size() > getMaxNumber() - 1) {
					// uncheck, the limit is reached
					buttonView.setChecked(false);
					Toast.makeText(getApplicationContext(), "超过了最大可选张数", Toast.LENGTH_SHORT).show();
					return;
				}
				checkedList.add(buttonView.getTag().toString());
			}
			// reset the tip text
			confirmButton.setText(getFormatTip());
		}
	}

	/**
	 * IDs are resolved by name on each click. Back discards the checks and finishes with no
	 * result, confirm returns the selection, and the mode radio toggles.
	 */
	@Override
	public void onClick(View argv) {
		int controlID = argv.getId();
		if (controlID == ResourceUtil.getId(getApplicationContext(), "returnBackBtn")) {
			checkedList.clear();
			finish();
		} else
		if (controlID == ResourceUtil.getId(getApplicationContext(), "selectConfirmBtn")) {
			finishSelect();
		} else
		if (controlID == ResourceUtil.getId(getApplicationContext(), "pictureModeRadio")) {
			// The radio is set from isOriginalMode, so each click flips it whatever state the
			// click itself left it in.
			RadioButton modeRadio = (RadioButton) argv ;
			modeRadio.setChecked(!isOriginalMode);
			isOriginalMode = modeRadio.isChecked();
		}
	}

	/**
	 * Only REQUEST_PREVIEW results are handled. Done finishes with the current selection, and
	 * cancel redraws the count and the cells from the shared set.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (PreviewGalleryActivity.REQUEST_PREVIEW == requestCode && PreviewGalleryActivity.RESULT_DONE == resultCode) {
			finishSelect();
		}else if (PreviewGalleryActivity.REQUEST_PREVIEW == requestCode && resultCode == PreviewGalleryActivity.RESULT_CANCEL) {
			//reset the tip text
			confirmButton.setText(getFormatTip());
			mGridview.invalidateViews();
		}
	}

	/**
	 * return the selected images to the caller
	 */
	private void finishSelect() {
		// select nothing to return
		if (checkedList.isEmpty()) {
			// An empty selection never finishes the activity, so the user stays on the grid.
			Toast.makeText(getApplicationContext(), "请至少选择一张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		// The array order follows HashSet iteration, which is not the order in which images were
		// checked.
		intent.putExtra(KEY_RESULT, checkedList.toArray(new String[0]));
		setResult(RESULT_CODE, intent);
		// clear temp list
		checkedList.clear();
		// close activity
		finish();
	}

	public boolean isCanPreview() {
		return canPreview;
	}

	protected void setCanPreview(boolean canPreview) {
		this.canPreview = canPreview;
	}

	/**
	 * Static, so the adapter reads one shared limit; each onCreate that has an intent overwrites
	 * it.
	 */
	public static int getMaxNumber() {
		return maxNumber;
	}

	protected static void setMaxNumber(int maxNumber) {
		ImageSelectActivity.maxNumber = maxNumber;
	}

	/**
	 * Returns the live static list rather than a copy, so callers share the same entries.
	 */
	public static List<String> getAllImagePaths() {
		return ImageSelectActivity.allImagePaths;
	}

	public static Set<String> getCheckedList() {
		return checkedList;
	}

	protected static void setCheckedList(Set<String> checkedList) {
		ImageSelectActivity.checkedList = checkedList;
	}

	/**
	 * With 2 checked and a maximum of 9, the button reads 确定(2/9).
	 */
	protected static String getFormatTip() {
		return MessageFormat.format("确定({0}/{1})", checkedList.size(), getMaxNumber());
	}
}
