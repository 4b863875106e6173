/*
 * Edits reading-display settings and previews each change live on a sample block of text before
 * returning. onCreate loads two BookSetting instances: one is kept as the starting point, and the
 * other is changed by tab, seek-bar and click listeners that receive this activity and use its
 * public fields and methods. applySetting redraws the sample from the edited setting, and both the
 * RGB dialog and the image picker result write custom colors or a background file into it. On
 * close or back, setResultFinish compares the two settings and reports the kind of change in the
 * result intent.
 */
package com.garnovex.sishuchuanku.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.sishuchuanku.BookSetting;
import com.garnovex.sishuchuanku.BackgroundAlphaSeekListener;
import com.garnovex.sishuchuanku.ColorDialogConfirmListener;
import com.garnovex.sishuchuanku.ColorPickClickListener;
import com.garnovex.sishuchuanku.CommonTabClickListener;
import com.garnovex.sishuchuanku.DialogDismissListener;
import com.garnovex.sishuchuanku.DownSpacingSeekListener;
import com.garnovex.sishuchuanku.SlidePageTurnSeekListener;
import com.garnovex.sishuchuanku.FontSizeSeekListener;
import com.garnovex.sishuchuanku.FormatTabClickListener;
import com.garnovex.sishuchuanku.FormatUtils;
import com.garnovex.sishuchuanku.LeftMarginSeekListener;
import com.garnovex.sishuchuanku.SpecialEffectSeekListener;
import com.garnovex.sishuchuanku.LineSpacingSeekListener;
import com.garnovex.sishuchuanku.Logger;
import com.garnovex.sishuchuanku.LoggerFactory;
import com.garnovex.sishuchuanku.R;
import com.garnovex.sishuchuanku.RgbSeekListener;
import com.garnovex.sishuchuanku.SettingFinishClickListener;
import com.garnovex.sishuchuanku.SettingHandler;
import com.garnovex.sishuchuanku.RightMarginSeekListener;
import com.garnovex.sishuchuanku.ShadowColorClickListener;
import com.garnovex.sishuchuanku.ShadowOffsetXSeekListener;
import com.garnovex.sishuchuanku.ShadowOffsetYSeekListener;
import com.garnovex.sishuchuanku.ShadowRadiusSeekListener;
import com.garnovex.sishuchuanku.TextTabClickListener;
import com.garnovex.sishuchuanku.ThemeOptionClickListener;
import com.garnovex.sishuchuanku.CloseTutorialSeekListener;
import com.garnovex.sishuchuanku.UpSpacingSeekListener;

import java.io.File;

public class BookSettingActivity extends Activity{
	
	private static final Logger log = LoggerFactory.getLogger();
	/**
	 * Request code under which onActivityResult treats the returned Uri as a chosen background
	 * image.
	 */
	public static final int REQUEST_FILE_PATH = 10;
	
	/**
	 * Edited copy that listeners change; beforeSetting keeps the values as loaded so
	 * setResultFinish can tell what changed.
	 */
	public BookSetting setting;
	private BookSetting beforeSetting = null;
	
	/**
	 * Working copies of the four colors the picker dialog edits; they start black, are reloaded
	 * from setting in initTextWrap, and showColorSelectDialog reads them to preset its sliders.
	 */
	public int textShadowColor = Color.BLACK;
	public int themeColorTextColor = Color.BLACK;
	public int themeColorBgColor = Color.BLACK;
	public int themeImageTextColor = Color.BLACK;
	
	/**
	 * Index into themeItems, kept equal to the theme id; initTextWrap requires the stored id to be
	 * 0 to 6 because it indexes the seven-item array directly.
	 */
	public int selectedItem=0;
	
	/**
	 * Path of the file behind bgDrawable, compared ignoring case so the same image is not decoded
	 * again.
	 */
	private String backgroundImage;
	private LinearLayout sampleLayout;
	private TextView sampleTextView;
	public LinearLayout llBackTransparent;
	public Button btnLeft;
	public Button btnMiddle;
	public Button btnRight;
	public LinearLayout textWrap;
	public LinearLayout formatWrap;
	public LinearLayout commonWrap;
	/**
	 * Two separate decodes of one image: bgDrawable backs the sample layout and btnBgDrawable the
	 * picker button, because an Android Drawable reports to a single host view through its
	 * callback.
	 */
	private Drawable bgDrawable;
	private Drawable btnBgDrawable;
	
	public CheckedTextView[] themeItems;
	private CheckedTextView item1;
	private CheckedTextView item2;
	private CheckedTextView item3;
	private CheckedTextView item4;
	private CheckedTextView item5;
	
	private TextView txtTextColor;
	private TextView txtBgColor;
	private TextView txtImageTextColor;
	private TextView txtImageBg;
	
	public ImageView colorTextColor;
	public ImageView colorBgColor;
	public ImageView imageTextColor;
	private ImageView imageBgImage;
	
	public ImageButton btnShadowColor;
	
	/**
	 * Values of the type argument of showColorSelectDialog; each picks which working color presets
	 * the dialog's sliders.
	 */
	private static final int TYPE_TEXT_SHADOW_COLOR = 0;
	private static final int TYPE_THEME_COLOR_TEXT_COLOR = 1;
	private static final int TYPE_THEME_COLOR_BG_COLOR = 2;
	private static final int TYPE_THEME_IMAGE_TEXT_COLOR = 3;
	
	/**
	 * Listeners are built at construction with this activity, so they exist before initTab and
	 * initTextWrap attach them.
	 */
	private View.OnClickListener themeOptionClickListener = new ThemeOptionClickListener(this);
	
	private View.OnClickListener leftButtonClickListener = new TextTabClickListener(this);

	private View.OnClickListener middleButtonClickListener = new FormatTabClickListener(this);
	
	private View.OnClickListener rightButtonClickListener = new CommonTabClickListener(this);
	
	/**
	 * Redraws the sample from s. Size, padding, shadow and extra line spacing always apply, and
	 * the theme id picks colors and background: ids 0 to 2 use the setting's text and background
	 * colors, 3 and 4 fixed drawables, 5 the custom colors, and 6 the custom text color over the
	 * image. Any other id leaves colors and background as they were.
	 */
	public final void applySetting(BookSetting s){
		
		sampleTextView.setTextSize(s.getTextSize());
		sampleTextView.setPadding(s.getPaddingLeft(), s.getPaddingTop(), s.getPaddingRight(), s.getPaddingBottom());
		sampleTextView.setShadowLayer(s.getShadowRadius(), s.getShadowDx(), s.getShadowDy(), s.getTextShadowColor());
		
		BookSetting.isLegacyMode();
		// Extra spacing is added in pixels with multiplier 1, so a value of 4 adds 4 pixels to
		// each line's height.
		sampleTextView.setLineSpacing(s.getLineSpacingAdd(), 1);

		switch (s.getThemeId()) {
		case 0:
		case 1:
		case 2:
			sampleLayout.setBackgroundColor(s.getTextBackgroundColor());
			sampleTextView.setTextColor(s.getTextColor());
			break;
		case 3:
			sampleTextView.setTextColor(s.getTextColor());
			sampleLayout.setBackgroundResource(R.drawable.rouge);
			break;
		case 4:
			sampleTextView.setTextColor(s.getTextColor());
			sampleLayout.setBackgroundResource(R.drawable.rouge_black);
			break;
		case 5:
			sampleLayout.setBackgroundColor(s.getCustomBgColor());
			sampleTextView.setTextColor(s.getCustomTextColor());
			break;
		case 6:
			sampleTextView.setTextColor(s.getCustomImageTextColor());
			// The image is decoded again only when the path differs from backgroundImage and names
			// an existing regular file; otherwise the cached drawables are reused.
			String imagePath = s.getBgImage();
			if ((imagePath!=null)&&(backgroundImage == null || !backgroundImage.equalsIgnoreCase(imagePath)) && (imagePath != null) && (new File(imagePath).exists()) && (new File(imagePath).isFile()) ) {
				backgroundImage = imagePath;
				bgDrawable = Drawable.createFromPath(imagePath);
				btnBgDrawable = Drawable.createFromPath(imagePath);	
			}
			// With no decoded image available, theme 6 falls back to the same drawable that theme
			// 3 uses.
			if (bgDrawable == null) {
				sampleLayout.setBackgroundResource(R.drawable.rouge);
				break;
			}
			sampleLayout.setBackgroundDrawable(bgDrawable);
			break;
		}
	}
	
	/**
	 * Sets up the general tab. The brightness bar runs 0 to 200 from the stored brightness. Each
	 * of the three on/off options uses a bar of max 90 that sits at 90 when on and 10 when off, so
	 * a true tutorial flag shows as 90 and a special effect of 0 shows as 10.
	 */
	private void initCommonWrap(){
		SeekBar seekBar = (SeekBar)findViewById(R.id.sb_back_transparent);
		seekBar.setMax(200);
		seekBar.setProgress(setting.getBrightness());
		seekBar.setOnSeekBarChangeListener(new BackgroundAlphaSeekListener(this));
		
		SeekBar closeTipSeekBar = (SeekBar)findViewById(R.id.sb_close_tip);
		closeTipSeekBar.setMax(90);
		closeTipSeekBar.setProgress(10);
		closeTipSeekBar.setProgress(setting.isCloseTutorial()? 90:10);
		closeTipSeekBar.setOnSeekBarChangeListener(new CloseTutorialSeekListener(this));
		
		SeekBar specialSeekBar = (SeekBar)findViewById(R.id.sb_special_effect);
		specialSeekBar.setMax(90);
		specialSeekBar.setProgress(10);
		specialSeekBar.setProgress(setting.getSpecialEffect()==0?10:90);
		specialSeekBar.setOnSeekBarChangeListener(new SpecialEffectSeekListener(this));
		
		SeekBar slideSeekBar = (SeekBar)findViewById(R.id.sb_slide);
		slideSeekBar.setMax(90);
		slideSeekBar.setProgress(10);
		slideSeekBar.setProgress(beforeSetting.isSlidePageTurn()?90:10);
		slideSeekBar.setOnSeekBarChangeListener(new SlidePageTurnSeekListener(this));
	}
	
	/**
	 * Sets up the layout tab: each label shows the current value through the pixel format string,
	 * and each bar starts at that value. Line spacing runs 0 to 10 with its float truncated, so
	 * 3.7 shows and starts as 3; the four paddings run 0 to 50.
	 */
	private void initFormatWrap(){
		// Looks up the same panel initTab found; the five rows below are searched inside it.
		formatWrap = (LinearLayout)findViewById(R.id.lineal_fgt_layout);
		RelativeLayout line = (RelativeLayout)formatWrap.findViewById(R.id.rel_line);
		RelativeLayout up = (RelativeLayout)formatWrap.findViewById(R.id.rel_up);
		RelativeLayout down = (RelativeLayout)formatWrap.findViewById(R.id.rel_down);
		RelativeLayout left = (RelativeLayout)formatWrap.findViewById(R.id.rel_left);
		RelativeLayout right = (RelativeLayout)formatWrap.findViewById(R.id.rel_right);
		
		TextView lineTipView = (TextView)formatWrap.findViewById(R.id.tv_distance);
		lineTipView.setText(String.format(getString(R.string.bkset_format_pixel), ((int)setting.getLineSpacingAdd())));
		
		SeekBar lineSpaceBar = (SeekBar) line.findViewById(R.id.sb_distance);
		lineSpaceBar.setMax(10);
		lineSpaceBar.setProgress((int)setting.getLineSpacingAdd());
		lineSpaceBar.setOnSeekBarChangeListener(new LineSpacingSeekListener(this, lineTipView));
		
		TextView upDistanceTv = (TextView)up.findViewById(R.id.tv_updistance);
		upDistanceTv.setText(String.format(getString(R.string.bkset_format_pixel), setting.getPaddingTop()));
		
		SeekBar upDistanceBar = (SeekBar)up.findViewById(R.id.sb_updistance);
		upDistanceBar.setMax(50);
		upDistanceBar.setProgress(setting.getPaddingTop());
		upDistanceBar.setOnSeekBarChangeListener(new UpSpacingSeekListener(this, upDistanceTv));
		
		TextView downDistanceTv = (TextView)down.findViewById(R.id.tv_downdistance);
		downDistanceTv.setText(String.format(getString(R.string.bkset_format_pixel), setting.getPaddingBottom()));
		
		SeekBar downDistanceBar = (SeekBar)down.findViewById(R.id.sb_downdistance);
		downDistanceBar.setMax(50);
		downDistanceBar.setProgress(setting.getPaddingBottom());
		downDistanceBar.setOnSeekBarChangeListener(new DownSpacingSeekListener(this, downDistanceTv));
		
		TextView leftDistanceTv = (TextView)left.findViewById(R.id.tv_offsetdistance);
		leftDistanceTv.setText(String.format(getString(R.string.bkset_format_pixel), setting.getPaddingLeft()));
		
		SeekBar leftDistanceBar = (SeekBar)left.findViewById(R.id.sb_offsetdistance);
		leftDistanceBar.setMax(50);
		leftDistanceBar.setProgress(setting.getPaddingLeft());
		leftDistanceBar.setOnSeekBarChangeListener(new LeftMarginSeekListener(this, leftDistanceTv));
		
		TextView rightDistanceTv = (TextView)right.findViewById(R.id.tv_rightdistance);
		rightDistanceTv.setText(String.format(getString(R.string.bkset_format_pixel), setting.getPaddingRight()));
		
		SeekBar rightDistanceBar = (SeekBar)right.findViewById(R.id.sb_rightdistance);
		rightDistanceBar.setMax(50);
		rightDistanceBar.setProgress(setting.getPaddingRight());
		rightDistanceBar.setOnSeekBarChangeListener(new RightMarginSeekListener(this, rightDistanceTv));
	}

	/**
	 * Finds the three tab buttons and their panels and opens on the text tab: only the left button
	 * gets the selected background and only textWrap is visible. initTextWrap searches inside the
	 * textWrap found here.
	 */
	private void initTab(){
		btnLeft = (Button)findViewById(R.id.btn_label_one);
		btnMiddle = (Button)findViewById(R.id.btn_label_two);
		btnRight = (Button)findViewById(R.id.btn_label_three);
		
		btnLeft.setOnClickListener(leftButtonClickListener);
		btnRight.setOnClickListener(rightButtonClickListener);
		btnMiddle.setOnClickListener(middleButtonClickListener);
		
		commonWrap = (LinearLayout)findViewById(R.id.lineal_cmmn_layout);
		textWrap = (LinearLayout)findViewById(R.id.lineal_txt_layout);
		formatWrap = (LinearLayout)findViewById(R.id.lineal_fgt_layout);
		
		btnLeft.setBackgroundResource(R.drawable.bgkset_tabxuuanzebutton);
		btnMiddle.setBackgroundDrawable(null);
		btnRight.setBackgroundDrawable(null);
		
		commonWrap.setVisibility(View.GONE);
		textWrap.setVisibility(View.VISIBLE);
		formatWrap.setVisibility(View.GONE);
	}
	
	/**
	 * Sets up the text tab and loads the working colors from setting. The font bar is offset by
	 * 16, so its range of 0 to 25 covers sizes 16 to 41, and a size of 20 starts the bar at 4.
	 * Shadow offsets and radius are scaled by 100 onto bars of max 200, so 1.5 starts at 150 and
	 * the range is 0.00 to 2.00.
	 */
	private void initTextWrap(){
		
		textShadowColor = setting.getTextShadowColor();
		themeColorTextColor = setting.getCustomTextColor();
		themeColorBgColor = setting.getCustomBgColor();
		themeImageTextColor = setting.getCustomImageTextColor();
		
		TextView textFsView = (TextView)textWrap.findViewById(R.id.tv_textfz);
		textFsView.setText(String.format(getString(R.string.bkset_format_pixel), setting.getTextSize()));
		
		SeekBar textSeekBar = (SeekBar) textWrap.findViewById(R.id.sb_textfz);
		textSeekBar.setMax(25);
		textSeekBar.setProgress(setting.getTextSize()-16);
		textSeekBar.setOnSeekBarChangeListener(new FontSizeSeekListener(this, textFsView));
		
		item1 = (CheckedTextView) textWrap.findViewById(R.id.item1);
		item2 = (CheckedTextView) textWrap.findViewById(R.id.item2);
		item3 = (CheckedTextView) textWrap.findViewById(R.id.item3);
		item4 = (CheckedTextView) textWrap.findViewById(R.id.item4);
		item5 = (CheckedTextView) textWrap.findViewById(R.id.item5);
		CheckedTextView item6 = (CheckedTextView) textWrap.findViewById(R.id.item6);
		CheckedTextView item7 = (CheckedTextView) textWrap.findViewById(R.id.item7);
		
		// Array order matches theme ids, so item1 is theme 0 and item7 is theme 6.
		themeItems = new CheckedTextView[]{item1,item2,item3,item4,item5,item6,item7};

		selectedItem = setting.getThemeId();
		// Only the stored theme's item is checked; an id outside 0 to 6 throws here.
		themeItems[selectedItem].setChecked(true);
		
		for(int i = 0;i<themeItems.length;i++)
		{
			themeItems[i].setOnClickListener(themeOptionClickListener);
		}
		
		txtTextColor = (TextView) textWrap.findViewById(R.id.tv_word);
		txtBgColor = (TextView) textWrap.findViewById(R.id.tv_background);
		colorTextColor = (ImageView) textWrap.findViewById(R.id.color_word);
		colorBgColor = (ImageView) textWrap.findViewById(R.id.color_background);
		txtImageTextColor = (TextView) textWrap.findViewById(R.id.tv_word_image);
		txtImageBg = (TextView) textWrap.findViewById(R.id.tv_image);
		imageTextColor = (ImageView) textWrap.findViewById(R.id.color_word_image);
		imageBgImage = (ImageView) textWrap.findViewById(R.id.color_word_image_choose);
		
		// One listener instance is shared by all four picker views.
		ColorPickClickListener colorPickClickListener = new ColorPickClickListener(this);
		
		colorTextColor.setOnClickListener(colorPickClickListener);
		colorBgColor.setOnClickListener(colorPickClickListener);
		imageTextColor.setOnClickListener(colorPickClickListener);
		imageBgImage.setOnClickListener(colorPickClickListener);
		
		btnShadowColor = (ImageButton)textWrap.findViewById(R.id.imgbtn_shadow_color);
		btnShadowColor.setBackgroundColor(setting.getTextShadowColor());
		btnShadowColor.setOnClickListener(new ShadowColorClickListener(this));
		
		TextView shadowDxTv = (TextView)textWrap.findViewById(R.id.shadow_x_tv);
		shadowDxTv.setText(String.format(getString(R.string.bkset_format_float), setting.getShadowDx()));
		
		SeekBar shadowDxBar = (SeekBar)textWrap.findViewById(R.id.sb_shadow_x);
		shadowDxBar.setMax(200);
		shadowDxBar.setProgress((int) (setting.getShadowDx()*100));
		shadowDxBar.setOnSeekBarChangeListener(new ShadowOffsetXSeekListener(this, shadowDxTv));
		
		TextView shadowDyTv = (TextView)textWrap.findViewById(R.id.shadow_y_tv);
		shadowDyTv.setText(String.format(getString(R.string.bkset_format_float), setting.getShadowDy()));
		SeekBar shadowDyBar = (SeekBar)textWrap.findViewById(R.id.sb_shadow_y);
		shadowDyBar.setMax(200);
		shadowDyBar.setProgress((int) (setting.getShadowDy()*100));
		shadowDyBar.setOnSeekBarChangeListener(new ShadowOffsetYSeekListener(this, shadowDyTv));
		
		TextView shadowRTv = (TextView)textWrap.findViewById(R.id.shadow_r_tv);
		shadowRTv.setText(String.format(getString(R.string.bkset_format_float), setting.getShadowRadius()));
		SeekBar shadowRBar = (SeekBar)textWrap.findViewById(R.id.sb_shadow_r);
		shadowRBar.setMax(200);
		shadowRBar.setProgress((int) (setting.getShadowRadius()*100));
		shadowRBar.setOnSeekBarChangeListener(new ShadowRadiusSeekListener(this,shadowRTv));
		
		colorTextColor.setBackgroundColor(themeColorTextColor);
		colorBgColor.setBackgroundColor(themeColorBgColor);
		imageTextColor.setBackgroundColor(themeImageTextColor);

		// Ids below 5 disable both custom sections, 5 enables only the custom colors, and 6
		// enables only the custom image; any other id leaves both as they are.
		if (selectedItem < 5) {
			setCustomColorEnabled(false);
			setCustomImageEnabled(false);
		} else if (selectedItem == 5) {
			setCustomColorEnabled(true);
			setCustomImageEnabled(false);
		} else if (selectedItem == 6) {
			setCustomColorEnabled(false);
			setCustomImageEnabled(true);
		}

		// Seeds the image cache so applySetting and onActivityResult skip decoding the same path
		// again. A missing or non-file path shows the default drawable on the picker button
		// instead.
		backgroundImage = setting.getBgImage();
		if ((backgroundImage!=null)&&(new File(backgroundImage).exists()) && (new File(backgroundImage).isFile())) { 
			bgDrawable = Drawable.createFromPath(backgroundImage);
			btnBgDrawable = Drawable.createFromPath(backgroundImage);
			imageBgImage.setBackgroundDrawable(btnBgDrawable);
		} else {
			imageBgImage.setBackgroundResource(R.drawable.rouge);
		}
		btnShadowColor.setBackgroundColor(setting.getTextShadowColor());
	}
	
	/**
	 * Toggles the two labels and two swatches of the custom color theme. Enabled labels turn black
	 * and disabled ones take a fixed dimmed color, and disabled swatches do not fire their click
	 * listener while another theme is selected.
	 */
	public final void setCustomColorEnabled(boolean b) {
		if (b) {
			txtTextColor.setEnabled(b); 
			txtBgColor.setEnabled(b); 
			colorTextColor.setEnabled(b); 
			colorBgColor.setEnabled(b); 
			txtTextColor.setTextColor(Color.BLACK); 
			txtBgColor.setTextColor(Color.BLACK); 
		} else {
			txtTextColor.setEnabled(b); 
			txtBgColor.setEnabled(b); 
			colorTextColor.setEnabled(b); 
			colorBgColor.setEnabled(b); 
			txtTextColor.setTextColor(0x88444444);
			txtBgColor.setTextColor(0x88444444);
		}
	}

	/**
	 * Enable or disable the custom image option
	 */
	public final void setCustomImageEnabled(boolean b) {
		// Same pattern as setCustomColorEnabled, applied to the image text color swatch, the image
		// button and their labels.
		if (b) {
			txtImageBg.setEnabled(true); 
			txtImageTextColor.setEnabled(true); 
			imageTextColor.setEnabled(true); 
			imageBgImage.setEnabled(true); 
			txtImageBg.setTextColor(Color.BLACK); 
			txtImageTextColor.setTextColor(Color.BLACK); 
		} else {
			txtImageBg.setEnabled(false); 
			txtImageTextColor.setEnabled(false); 
			imageTextColor.setEnabled(false); 
			imageBgImage.setEnabled(false); 
			txtImageBg.setTextColor(0x88444444); 
			txtImageTextColor.setTextColor(0x88444444); 
		}
	}
	
	/**
	 * 设置结果回调
	 */
	public final void setResultFinish(){
		// The action code combines two flags, layout as 1 and style as 2. A layout-only change
		// gives 1, a style-only change 2, both 3 and neither 0. The result is RESULT_OK in every
		// case, even with no change.
		Intent intent = new Intent();

		boolean layoutChanged = beforeSetting.isLayoutChanged(setting);
		boolean styleChanged = beforeSetting.isStyleChanged(setting);

		if (layoutChanged && styleChanged) {
			intent.putExtra("save_setting_action", 3);
		} else if (layoutChanged) {
			intent.putExtra("save_setting_action", 1);
		} else if (styleChanged) {
			intent.putExtra("save_setting_action", 2);
		} else {
			intent.putExtra("save_setting_action", 0);
		}
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
		// For a picked image, a content Uri is resolved through its data column and a file Uri by
		// its path; any other scheme leaves path null and nothing changes. The image is accepted
		// only with exactly one row, a size within the limit, a path different from the current
		// image and a successful decode. Then the setting, picker button and sample are updated.
		switch (requestCode) {
		case REQUEST_FILE_PATH:
			String path = null;
			if (resultCode == RESULT_OK) {
				// data must be non-null when the result is RESULT_OK, since getData is called on
				// it directly.
				Uri uri = data.getData();
				ContentResolver resolver = this.getContentResolver();

				if (uri.toString().contains("content://")) {
					Cursor cursor = resolver.query(uri, null, null, null, null);
					if (cursor == null) {
						log.debug("Query on " + uri.toString() + " returns null result.");
						return;
					}
					// Zero rows and several rows are both treated as failure, so an ambiguous Uri
					// never picks an arbitrary file.
					if ((cursor.getCount() != 1) || !cursor.moveToFirst()) {
						cursor.close();
						log.debug("Query on " + uri.toString() + " returns 0 or multiple rows.");
						return;
					}
					try {
						// getColumnIndexOrThrow throws when the provider has no data column; the
						// finally block still closes the cursor.
						path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
					} finally {
						cursor.close();
					}
				} else {
					if (uri.toString().contains("file:///")) {
						path = uri.getPath();
					}
				}

				if (path == null) {
					break;
				}
				
				// images larger than 200 KB are rejected
				if (new File(path).length() > 204800L) {
					Toast.makeText(this, this.getText(R.string.bkset_img_lim),
							Toast.LENGTH_LONG).show();
					return;
				}
				// Picking the current image again, compared ignoring case, keeps the existing
				// drawables.
				if ((backgroundImage != null) && backgroundImage.equalsIgnoreCase(path)) {
					break;
				}
				// Decoded into a local first, so a file that fails keeps the image in use.
				Drawable decoded = Drawable.createFromPath(path);
				if (decoded == null) {
					log.error("decode file failure");
					Toast.makeText(this, this.getText(R.string.bkset_notext),
							Toast.LENGTH_LONG).show();
					break;
				}
				bgDrawable = decoded;
				// Separate decode for the picker button, as in initTextWrap.
				btnBgDrawable = Drawable.createFromPath(path);	

				backgroundImage = path;
				setting.setBgImage(path);
				imageBgImage.setBackgroundDrawable(btnBgDrawable);
				// Redraws the sample; because backgroundImage now equals path, applySetting reuses
				// bgDrawable instead of decoding once more.
				applySetting(setting);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v025_layout);
		
		ScrollView scrollView = (ScrollView)findViewById(R.id.scroll_view);
		scrollView.setVerticalScrollBarEnabled(false);
		
		llBackTransparent = (LinearLayout)findViewById(R.id.layout_back_transparent);
		
		TextView title = (TextView)findViewById(R.id.tv_title);
		title.setText(R.string.bkset_title_color);
		
		// Two separate BookSetting instances built from the same context: beforeSetting stays as
		// the baseline and setting is the one edited.
		beforeSetting = new BookSetting(this);
		setting = new BookSetting(this);

		// initTab must run first, because it finds textWrap, which initTextWrap searches, along
		// with the tab buttons.
		initTab();
		// The back panel's color comes from the stored brightness through
		// FormatUtils.clampToAlpha.
		llBackTransparent.setBackgroundColor(FormatUtils.clampToAlpha(beforeSetting.getBrightness()));

		ImageButton close = (ImageButton)findViewById(R.id.imagbtn_close);
		close.setOnClickListener(new SettingFinishClickListener(this));

		// The sample views are looked up before the init methods attach listeners that can lead to
		// applySetting.
		sampleLayout = (LinearLayout)findViewById(R.id.layout_text);
		sampleTextView = (TextView)findViewById(R.id.text_sample);

		initCommonWrap();
		initFormatWrap();
		initTextWrap();

		// Message 1 is sent to the handler only after every panel and field has been set up.
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back reports the result through setResultFinish, which finishes the activity; the key event
	 * then still goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResultFinish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created during construction with this activity; onCreate sends it message 1.
	 */
	Handler handler = new SettingHandler(this,null);
	
	/**
	 * Builds a modal RGB picker for the color selected by type. The bars start at 255 and are then
	 * moved to the current working color, so an unknown type leaves them at 0, which is black.
	 * Confirm hands the type, the three bars and the dialog to ColorDialogConfirmListener, and
	 * cancel goes to DialogDismissListener.
	 */
	public void showColorSelectDialog(Context context, final int type) {

		final Dialog dialog = new Dialog(context , R.style.dialog_no_title);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_color_pick);
		
		ImageView imgColorView = (ImageView) dialog.findViewById(R.id.d_color_view);
		
		TextView colorHexView = (TextView) dialog.findViewById(R.id.d_pick_color);
		
		TextView rHex = (TextView) dialog.findViewById(R.id.d_r_hex);
		final SeekBar rChar = (SeekBar) dialog.findViewById(R.id.d_r_char);
		rChar.setMax(255);
		rChar.setProgress(255);
		rHex.setText(String.format("%02x", 255));
		
		TextView gHex = (TextView) dialog.findViewById(R.id.d_g_hex);
		final SeekBar gChar = (SeekBar) dialog.findViewById(R.id.d_g_char);
		gChar.setMax(255);
		gChar.setProgress(255);
		gHex.setText(String.format("%02x", 255));
		
		TextView bHex = (TextView) dialog.findViewById(R.id.d_b_hex);
		final SeekBar bChar = (SeekBar) dialog.findViewById(R.id.d_b_char);
		bChar.setMax(255);
		bChar.setProgress(255);
		bHex.setText(String.format("%02x", 255));
		
		RgbSeekListener listener = new RgbSeekListener(this,rHex,gHex,bHex,colorHexView,rChar,gChar,bChar,imgColorView); 
		rChar.setOnSeekBarChangeListener(listener);
		gChar.setOnSeekBarChangeListener(listener);
		bChar.setOnSeekBarChangeListener(listener);
		colorHexView.setText(String.format("#%02x%02x%02x", rChar.getProgress(), gChar.getProgress(), bChar.getProgress()));
		
		Button confirm = (Button) dialog.findViewById(R.id.btn_confirm);
		Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		confirm.setOnClickListener(new ColorDialogConfirmListener(this,type,rChar,gChar,bChar,dialog));
		cancel.setOnClickListener(new DialogDismissListener(this, dialog));
		
		// Back presses and outside touches do not close the dialog, so its two buttons are the way
		// out.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		int colorR = 0;
		int colorG = 0;
		int colorB = 0;
		
		switch (type) {
		case TYPE_TEXT_SHADOW_COLOR:
			
			imgColorView.setBackgroundColor(textShadowColor);
			// Color.red, green and blue extract channels from 0 to 255; for the default black all
			// three are 0 and the hex text becomes #000000.
			colorR = Color.red(textShadowColor);
			colorB = Color.blue(textShadowColor);
			colorG = Color.green(textShadowColor);
			break;
		case TYPE_THEME_COLOR_TEXT_COLOR:

			imgColorView.setBackgroundColor(themeColorTextColor);

			colorR = Color.red(themeColorTextColor);
			colorB = Color.blue(themeColorTextColor);
			colorG = Color.green(themeColorTextColor);
			break;
		case TYPE_THEME_COLOR_BG_COLOR:

			imgColorView.setBackgroundColor(themeColorBgColor);

			colorR = Color.red(themeColorBgColor);
			colorB = Color.blue(themeColorBgColor);
			colorG = Color.green(themeColorBgColor);
			break;
		case TYPE_THEME_IMAGE_TEXT_COLOR:
			
			imgColorView.setBackgroundColor(themeImageTextColor);
			
			colorR = Color.red(themeImageTextColor);
			colorB = Color.blue(themeImageTextColor);
			colorG = Color.green(themeImageTextColor);
			break;

		default:
			break;
		}
		
		rHex.setText(String.format("%02x", colorR));
		gHex.setText(String.format("%02x", colorG));
		bHex.setText(String.format("%02x", colorB));
		
		// The bars are moved after the listener is attached, so each call can trigger it. The hex
		// text is then rewritten from the final progress values; for example, 255, 128 and 0 give
		// #ff8000.
		bChar.setProgress(colorB);
		gChar.setProgress(colorG);
		rChar.setProgress(colorR);
		colorHexView.setText(String.format("#%02x%02x%02x", rChar.getProgress(), gChar.getProgress(), bChar.getProgress()));

		dialog.show();
	}
}
