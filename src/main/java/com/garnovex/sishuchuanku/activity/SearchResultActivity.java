/*
 * Shows the books found for a keyword in a grid and opens a tapped book in the reader. onCreate
 * reads the keyword from the "key" extra, finishing at once if it is empty. It also builds the
 * views and installs an empty BookGridAdapter. Every onResume starts a KeywordSearchTask on a new
 * thread. refreshListViewData shows either the empty label or the grid, reusing the existing
 * adapter when possible. mHander and the search button listener hold this activity and use its
 * public fields.
 */
package com.garnovex.sishuchuanku.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garnovex.sishuchuanku.BookGridAdapter;
import com.garnovex.sishuchuanku.BookItem;
import com.garnovex.sishuchuanku.CloseSearchClickListener;
import com.garnovex.sishuchuanku.KeywordSearchTask;
import com.garnovex.sishuchuanku.Logger;
import com.garnovex.sishuchuanku.LoggerFactory;
import com.garnovex.sishuchuanku.R;
import com.garnovex.sishuchuanku.SearchButtonClickListener;
import com.garnovex.sishuchuanku.SearchResultHandler;
import com.garnovex.sishuchuanku.loginclient.BasicActivity;

import java.util.ArrayList;

public class SearchResultActivity extends BasicActivity implements android.widget.AdapterView.OnItemClickListener {
    private final static Logger log = LoggerFactory.getLogger();
    private ImageButton btnSearch;
    private ImageButton btnBack;
    private AbsListView listView = null;
    private TextView empty = null;
    public EditText key;
    public String keyword = null;
    /**
     * Raw list of result items handed to BookGridAdapter; replaced or filled outside this class
     * before refreshListViewData is called.
     */
    public ArrayList bookItemList;
    private LayoutAnimationController controller;
    public Handler mHander = new SearchResultHandler(this);


    /**
     * 更新显示
     */
    public final void refreshListViewData() {
        // A null or empty list shows the empty label. The grid is set INVISIBLE rather than GONE,
        // so it keeps its place in the layout.
        if ((bookItemList == null) || (bookItemList.size() <= 0)) {
            empty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            return;

        }

        empty.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);

        Adapter adapter = listView.getAdapter();
        // Reusing the installed BookGridAdapter through setBooks avoids rebuilding the grid; a new
        // adapter is created only when none of that type is present.
        if (adapter != null
                && (adapter instanceof BookGridAdapter)) {
            ((BookGridAdapter)adapter).setBooks(bookItemList);
        } else {
            listView.setAdapter(new BookGridAdapter(this, bookItemList));
        }

    }

    /**
     * 在后台线程中执行搜索
     */
    public final void searchKeyword() {
        // A new thread is started on each call, so repeated resumes can run several searches at
        // once.
        new Thread(new KeywordSearchTask(this)).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        Intent intent = getIntent();
        // With no intent the keyword stays null. An intent whose "key" is missing or empty closes
        // the activity. Otherwise the key is trimmed before use.
        if (intent != null) {
            String strKey = intent.getStringExtra("key");
            if ((strKey == null) || ((strKey.length() <= 0))) {
                log.error("search key is null");
                finish();
                return;
            }

            keyword = strKey.trim();
        }

        TextView title = (TextView)findViewById(R.id.common_tv_title);
        title.setText(R.string.search_button);

        btnBack = (ImageButton)findViewById(R.id.common_tc_ib_previous);
        btnBack.setOnClickListener(new CloseSearchClickListener(this));


        empty = (TextView)findViewById(R.id.empty);
        empty.setVisibility(View.VISIBLE);
        listView = (AbsListView)findViewById(R.id.grid);
        listView.setOnItemClickListener(this);

        key = (EditText)findViewById(R.id.key);


        btnSearch = (ImageButton)findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(new SearchButtonClickListener(this));


        //初始化列表动画效果
        AnimationSet set = new AnimationSet(true);
        // Each grid item fades in over 50 ms while sliding down from one of its own heights above
        // over 100 ms. The 0.5 delay starts each item halfway through the previous item's
        // animation.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(100);
        set.addAnimation(animation);
        controller = new LayoutAnimationController(set, 0.5f);


        listView.setLayoutAnimation(controller);


        // An empty adapter is installed up front so the grid has a BookGridAdapter before the
        // first search result arrives.
        bookItemList = new ArrayList();
        listView.setAdapter(new BookGridAdapter(this, bookItemList));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState, boolean handleAccountErrors) {
        super.onCreate(savedInstanceState, handleAccountErrors);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Searching in onResume rather than onCreate repeats the search every time the activity
        // comes back to the front, for example after returning from the reader.
        searchKeyword();
    }

    @Override
    public void onServiceCallback(Bundle result) {
        super.onServiceCallback(result);
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
    }

    /**
     * Looks up the book at the tapped position through the adapter. If it is not null, it opens
     * ReadBookContentActivity with its id in the "book_id" extra.
     */
    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        if ((listView == null)) {
            return;
        }

        Adapter adapter = listView.getAdapter();
        if (adapter != null
                && (adapter instanceof BookGridAdapter)) {
            BookItem item = ((BookGridAdapter)adapter).getBook(position);
            if (item != null) {
                Intent intent = new Intent();
                intent.setClass(this, ReadBookContentActivity.class);
                intent.putExtra("book_id", item.bookId);
                startActivity(intent);
            }
        }

    }
}
