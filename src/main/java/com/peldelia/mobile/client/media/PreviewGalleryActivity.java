/*
 * Shows swipeable full-screen previews of the image paths held by ImageSelectActivity and lets the
 * user tick or untick each one against that activity's shared checked list. onCreate builds the
 * loader options, opens the pager at the index from the launching intent, and syncs the counter,
 * checkbox and confirm label with that shared state. Paging keeps currentPosition up to date, and
 * the checkbox listener reads it to know which path to add or remove. The back and confirm buttons
 * finish with RESULT_CANCEL or RESULT_DONE and an empty intent, so the selection lives only in the
 * shared checked list.
 */
package com.peldelia.mobile.client.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.peldelia.emp.client.uitl.ResourceUtil;

import java.text.MessageFormat;

public class PreviewGalleryActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Result codes passed to setResult by the back and confirm buttons.
     */
    public static final int RESULT_CANCEL = 0;
    public static final int RESULT_DONE = 1;
    public static final int REQUEST_PREVIEW = 124;

    private ViewPager previewPager;
    private RelativeLayout container;
    /**
     * Index of the visible page; it seeds the pager in onCreate and is kept current by
     * onPageSelected so that onCheckedChanged acts on the image on screen.
     */
    private int currentPosition = 0;

    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;
    private TextView positionIndicator = null;
    private CheckBox checkbox = null;
    private Button confirmButton = null;

    /**
     * Mirrors the checked state of pictureModeRadio and is flipped on each of its clicks.
     */
    private boolean isOriginalMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "multi_image_preview"));
        previewPager = (ViewPager) findViewById(ResourceUtil.getId(getApplicationContext(), "previewGallery"));
        container = (RelativeLayout) findViewById(ResourceUtil.getId(getApplicationContext(), "galleryContainer"));

        String defaultImageName = "mis_default_error";

        imageLoader = ImageLoader.getInstance();
        // One placeholder drawable serves for an empty URI, while loading and on failure;
        // ImageScaleType.EXACTLY asks the loader to scale decoded bitmaps to the target size.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(ResourceUtil.getDrawableId(getApplicationContext(), defaultImageName))
                .showImageOnLoading(ResourceUtil.getDrawableId(getApplicationContext(), defaultImageName))
                .showImageOnFail(ResourceUtil.getDrawableId(getApplicationContext(), defaultImageName)).imageScaleType(ImageScaleType.EXACTLY)
                .build();

        Intent intent = getIntent();
        if (intent != null) {
            // Index into getAllImagePaths(); it is used unchecked below, so an out-of-range value
            // fails in get().
            currentPosition = intent.getIntExtra("currentPosition", 0);
        }

        initViewPager();
        positionIndicator = (TextView) findViewById(ResourceUtil.getId(getApplicationContext(), "positionIndicator"));
        // The counter is 1-based: with currentPosition 2 and 10 paths it reads "3/10".
        positionIndicator.setText(MessageFormat.format("{0}/{1}", currentPosition + 1, ImageSelectActivity.getAllImagePaths().size()));
        findViewById(ResourceUtil.getId(getApplicationContext(), "returnBackBtn")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(getApplicationContext(), "pictureModeRadio")).setOnClickListener(this);
        confirmButton = (Button) findViewById(ResourceUtil.getId(getApplicationContext(), "selectConfirmBtn"));
        confirmButton.setText(ImageSelectActivity.getFormatTip());
        confirmButton.setOnClickListener(this);

        checkbox = (CheckBox) findViewById(ResourceUtil.getId(getApplicationContext(), "isSelectedRadio"));
        // The initial state is set before the listener is attached, so opening the screen neither
        // adds nor removes anything from the checked list.
        checkbox.setChecked(ImageSelectActivity.getCheckedList().contains(ImageSelectActivity.getAllImagePaths().get(currentPosition)));
        checkbox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int controlID = v.getId();
        // IDs are resolved by name at run time through ResourceUtil, so they are not compile-time
        // constants and cannot be used in a switch.
        if (controlID == ResourceUtil.getId(getApplicationContext(), "returnBackBtn")) {
            Intent intent = new Intent();
            setResult(RESULT_CANCEL, intent);
            finish();
        } else if (controlID == ResourceUtil.getId(getApplicationContext(), "selectConfirmBtn")) {
            // Confirm needs at least one checked image; otherwise a toast asks for one and the
            // activity stays open.
            if (ImageSelectActivity.getCheckedList().isEmpty()) {
                Toast.makeText(getApplicationContext(), "请至少选择一张图片", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                setResult(RESULT_DONE, intent);
                finish();
            }
        } else if (controlID == ResourceUtil.getId(getApplicationContext(), "pictureModeRadio")) {
            RadioButton modeRadio = (RadioButton) v;
            // A RadioButton does not uncheck itself on a second click, so its state is flipped by
            // hand here and then copied into isOriginalMode.
            modeRadio.setChecked(isOriginalMode ? false : true);
            isOriginalMode = modeRadio.isChecked();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String imageURL = ImageSelectActivity.getAllImagePaths().get(currentPosition);
        if (!isChecked) {
            ImageSelectActivity.getCheckedList().remove(imageURL);
        } else {
            // Reached when onPageSelected ticks the box for an image that is already checked;
            // returning early keeps the path from being added twice.
            if (ImageSelectActivity.getCheckedList().contains(imageURL)) {
                buttonView.setChecked(true);
                return;
            }

            // size > max - 1 means size >= max: with max 9 and 9 already checked, the tick is
            // reverted and a toast shown. The revert re-enters this method with isChecked false,
            // which calls remove for this path and refreshes the label.
            if (ImageSelectActivity.getCheckedList().size() > ImageSelectActivity.getMaxNumber() - 1) {
                buttonView.setChecked(false);
                Toast.makeText(getApplicationContext(), "超过了最大可选张数", Toast.LENGTH_SHORT).show();
                return;
            }

            ImageSelectActivity.getCheckedList().add(imageURL);
        }
        // Refreshed after each add or remove so the confirm label reflects the updated checked
        // list.
        confirmButton.setText(ImageSelectActivity.getFormatTip());
    }

    private void initViewPager() {
        // Turning off clipping on the pager and its parent, with a 100 px page margin and two
        // offscreen pages per side, lets neighbouring pages draw outside the pager's bounds.
        previewPager.setClipChildren(false);
        container.setClipChildren(false);
        previewPager.setOffscreenPageLimit(2);
        previewPager.setPageMargin(100);
        previewPager.setAdapter(new PagerAdapter() {
            ImageLoadingListener loaderListener = new SimpleImageLoadingListener();

            @Override
            public boolean isViewFromObject(View view, Object obj) {
                // instantiateItem returns the ImageView itself as the page key, so identity
                // comparison is enough.
                return view == obj;
            }

            @Override
            public int getCount() {
                int previewCount = ImageSelectActivity.getAllImagePaths().size();
                // An empty path list still reports one page.
                return previewCount > 0 ? previewCount : 1;
            }

            @Override
            public Object instantiateItem(ViewGroup viewGroup, int position) {
                ImageView imageView = new ImageView(PreviewGalleryActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                String imageURL = ImageSelectActivity.getAllImagePaths().get(position);
                imageLoader.displayImage("file://" + imageURL, imageView, options, loaderListener);

                viewGroup.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        // Jumping to the start page before the page-change listener is registered keeps
        // onPageSelected from firing now, while positionIndicator and checkbox are still
        // unassigned.
        previewPager.setCurrentItem(currentPosition);

        previewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // This must happen before the setChecked below, because that call can fire
                // onCheckedChanged, which reads currentPosition; the state it sets always matches
                // list membership, so the list itself is not changed.
                currentPosition = position;
                positionIndicator.setText(MessageFormat.format("{0}/{1}", position + 1, ImageSelectActivity.getAllImagePaths().size()));

                String imageURL = ImageSelectActivity.getAllImagePaths().get(position);
                checkbox.setChecked(ImageSelectActivity.getCheckedList().contains(imageURL));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffestPixels) {
                // Redraws the unclipped parent during scrolling so the neighbouring pages drawn
                // outside the pager stay current.
                if (container != null) {
                    container.invalidate();
                }
            }
        });

    }
}
