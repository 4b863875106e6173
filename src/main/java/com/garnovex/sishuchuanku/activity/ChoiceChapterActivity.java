/*
 * Shows a book's chapters from a content-provider query and hands the tapped chapter id back to
 * the calling activity as its result. onCreate reads book_id and readed_chapter from the intent,
 * builds the animated list and calls refreshListViewData, which switches between the list and the
 * empty tip. When the service connects and no chapters are stored yet, a background thread either
 * loads the local property file or downloads it. Service callbacks whose taskid matches
 * downloadPropertyTaskId are turned into message 6 (success) or 7 (error) on the ChapterHandler.
 */
package com.garnovex.sishuchuanku.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garnovex.sishuchuanku.ChapterCursorAdapter;
import com.garnovex.sishuchuanku.ChapterHandler;
import com.garnovex.sishuchuanku.ChapterPropertyDownloadTask;
import com.garnovex.sishuchuanku.ChapterPropertyLoadTask;
import com.garnovex.sishuchuanku.BookUrlPaths;
import com.garnovex.sishuchuanku.BookDbHelper;
import com.garnovex.sishuchuanku.BookItem;
import com.garnovex.sishuchuanku.BookItemManager;
import com.garnovex.sishuchuanku.LoggerFactory;
import com.garnovex.sishuchuanku.Logger;
import com.garnovex.sishuchuanku.R;
import com.garnovex.sishuchuanku.loginclient.BasicActivity;

public class ChoiceChapterActivity extends BasicActivity
		implements android.widget.AdapterView.OnItemClickListener {
	public static final Logger log = LoggerFactory.getLogger();
	
	public String bookId;
	public String curChapter;
	public String propertyFilepath;
	private BookItem bookItem;
	public Cursor chapterCursor;
	public ChapterCursorAdapter chapterAdapter;

	/**
	 * Compared with the taskid of each service callback; a callback without a taskid reads as
	 * -1111, so it never matches this initial -1.
	 */
	public int downloadPropertyTaskId = -1;

	public Context mContext;
	private AbsListView listView = null;
	private TextView empty = null;
	public TextView txtCurrent = null;
	
	private boolean bFirstLoad = true;
	private LayoutAnimationController controller;
	
	public final static String CHAPTER_ID = "chapter_id";

	/**
	 * Built around this activity; onServiceCallback posts its empty messages 6 and 7 here.
	 */
	public Handler mHander = new ChapterHandler(this);

	/**
	 * Each call starts a new plain thread and keeps no reference to it, so nothing here can cancel
	 * or join it.
	 */
	private void downloadPropertyFile(String bid) {
		new Thread(new ChapterPropertyDownloadTask(this, bid)).start();
	}

	public final void loadPropertyFile() {
		new Thread(new ChapterPropertyLoadTask(this)).start();
	}

	public final void refreshListViewData() {
		if ((chapterCursor != null) && chapterCursor.getCount() > 0) {
			empty.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			// Sets the static loadDirState in ReadBookContentActivity to 2 each time chapters are
			// present.
			ReadBookContentActivity.loadDirState = 2;
			if(bFirstLoad){
				// on first load, scroll so the current chapter is near the top
				int chapter = Integer.valueOf(curChapter);
				// For example, chapter "10" selects row 7 and "6" selects row 3, while anything up
				// to 5 selects row 0.
				if(chapter > 5){
					listView.setSelection(chapter - 3);
				}else{
					listView.setSelection(0);
				}
				// Cleared after the first scroll, so later refreshes leave the user's scroll
				// position alone.
				bFirstLoad = false;
			}
		} else {
			empty.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState, boolean handleAccountErrors) {
		super.onCreate(savedInstanceState, handleAccountErrors);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			bookId = intent.getStringExtra("book_id");
			curChapter = intent.getStringExtra("readed_chapter");
			// A missing or empty book_id ends the activity before any layout is set.
			if ((bookId == null) || (bookId.length() <= 0)) {
				log.debug("bookId is null");
				ChoiceChapterActivity.this.finish();
				return;
			}
			// A missing or empty readed_chapter becomes "0", so the parse in refreshListViewData
			// gets a number.
			if((curChapter == null) || (curChapter.length() <= 0)){
				curChapter = "0";
			}
			bookItem = BookItemManager.getInstance(this.getApplicationContext())
					.getBookItem(bookId);
			if (bookItem == null) {
				log.debug("bookItem is null");
				ChoiceChapterActivity.this.finish();
			}
			// onServiceConnected checks this path to choose between loading and downloading.
			propertyFilepath = BookUrlPaths.mkPropertyFilePath(bookId);
		}

		setContentView(R.layout.choice_chapter_activity);

		mContext = ChoiceChapterActivity.this;

		Animation anim = null;

		txtCurrent = (TextView) findViewById(R.id.choice_chapter_title);
		txtCurrent.setText(super.getText(R.string.choice_chapter_title));
		
		empty = (TextView) findViewById(R.id.choice_chapter_empty);
		empty.setText(R.string.tip_network_empty);

		listView = (AbsListView) findViewById(R.id.lv_choice_chapter);
		listView.setOnItemClickListener(this);

		// Each row fades in over 50 ms while sliding down from one row height above over 100 ms;
		// the 0.5 delay starts each row half an animation length after the one before.
		AnimationSet set = new AnimationSet(true);
		anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(50);
		set.addAnimation(anim);

		anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		anim.setDuration(100);
		set.addAnimation(anim);

		controller = new LayoutAnimationController(set, 0.5f);
		listView.setLayoutAnimation(controller);

		
		// The query passes no projection or selection and sorts by the chaper_id column;
		// startManagingCursor then ties the cursor's lifecycle to this activity.
		chapterCursor = getContentResolver().query(BookDbHelper.buildBookChapterUri(bookId, null), null, null, null, "chaper_id ASC");
		chapterAdapter = new ChapterCursorAdapter(this, this, chapterCursor, true);
		startManagingCursor(chapterCursor);
		listView.setAdapter(chapterAdapter);
		refreshListViewData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bFirstLoad = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The adapter's item is cast to an Integer chapter id, returned under CHAPTER_ID with
	 * RESULT_OK, and the activity then finishes.
	 */
	public void onItemClick( AdapterView parent, View view, int position, long id ){
		if ( chapterAdapter != null ){
			Integer chapterId = (Integer) chapterAdapter.getItem(position);
			Intent intent = new Intent();
			intent.putExtra(CHAPTER_ID, chapterId);
			ChoiceChapterActivity.this.setResult(Activity.RESULT_OK, intent);
			ChoiceChapterActivity.this.finish();
		}
	}
	
	@Override
	public void onServiceCallback(Bundle bundle) {
		super.onServiceCallback(bundle);
		if(bundle != null){
			bundle.getString("__action");
			int errcode = bundle.getInt("errcode", 0);
			int taskid = bundle.getInt("taskid", -1111);
			// Only the download started by this activity is acted on; other callbacks are ignored.
			if(taskid == downloadPropertyTaskId){
				if(errcode != 0){
					mHander.sendEmptyMessage(7);
				}else{
					mHander.sendEmptyMessage(6);
				}
			}
		}
	}

	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		// Chapters already in the database mean there is nothing to fetch.
		if(((chapterCursor != null) && (chapterCursor.getCount() > 0))){
			return;
		}
		// no chapters yet: load the property file if present, otherwise download it
		if((propertyFilepath != null) && (propertyFilepath.length() > 2)){
			if(BookDbHelper.fileIsExist(propertyFilepath)){
				loadPropertyFile();
			}else{
				downloadPropertyFile(bookId);
			}
		}
	}
}
