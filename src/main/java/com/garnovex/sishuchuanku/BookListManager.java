/*
 * Drives one list or grid of books for a chosen view type, loading that type's books from
 * BookItemManager, putting in the matching adapter and click listeners, and showing the empty text
 * view when nothing loads. setViewType stores the type, fits the empty text and listeners to it,
 * then sends message 3 through mHander, while refreshListView does the reload. Type 2 is the
 * download list: it also builds downloadProgressMap from pending books and hooks
 * downloadProgressHelper into DownloadService, and every other type detaches the service listener
 * when the service is running. The command, re-download and read-confirm dialogs share the same
 * list, map and bShowConfirm flag, which the handler and listener classes also read and change.
 */
package com.garnovex.sishuchuanku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovex.sishuchuanku.service.DownloadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class BookListManager {
    static final Logger log = LoggerFactory.getLogger();
    /**
     * Static, so every manager shares it; initDownloadInfo sets it false, and refreshListView sets
     * it true when a non-download type runs with the service up.
     */
    public static boolean isDestroy = true;

    Context mContext;
    AbsListView listView = null;
    private TextView empty = null;
    /**
     * Books of the current type; null before the first refresh, for an unknown type, and after
     * destroy.
     */
    ArrayList bookItemList;
    /**
     * -1 until setViewType is called; with -1, refreshListView loads nothing and shows the empty
     * view.
     */
    int listViewType = -1;
    /**
     * True while a read-confirm dialog from showConfirmDialog is up; the cancel-message handler
     * shows a new one only when this is false, and ConfirmDialogDismissListener clears it.
     */
    boolean bShowConfirm = false;
    /**
     * Maps bookId to DownloadInfo; stays null until initDownloadInfo first runs, and is rebuilt
     * only when type 2 is refreshed.
     */
    Map downloadProgressMap;

    // 列表适配器使用的回调
    BookDbHelper downloadCallback = new BookDbHelper(this);
    // 书籍点击事件监听器
    AdapterView.OnItemClickListener openBookListener = new OpenBookItemClickListener(this);
    // 下载列表的事件监听器
    AdapterView.OnItemClickListener downloadListListener = new CommandItemClickListener(this);
    // 删除书籍列表点击事件监听器
    AdapterView.OnItemClickListener deleteBookListener = new DeleteItemClickListener(this);
    // 消息处理handler
    public Handler mHander = new RefreshHandler(this);
    // 长按事件监听器
    AdapterView.OnItemLongClickListener itemLongClickListener = new BookItemLongClickListener(this);
    // 下载信息监听器
    public DownloadProgressHelper downloadProgressHelper = new DownloadProgressHelper(this);
    // 下载信息处理handler
    public Handler mDownloadHander = new BookListMessageHandler(this);

    /**
     * @param context ：上下文
     * @param view    ：listView或是GridView
     * @param tv      :空视图
     */
    public BookListManager(Context context, final AbsListView view, TextView tv) {
        // Only stores the views; no books load until setViewType is called and a refresh runs.
        mContext = context;
        listView = view;
        empty = tv;
    }

    /**
     * 显示下载命令对话框
     */
    final void commandDialog(int position) {
        // 设置对话框相关信息
        final Dialog commandDialog = new Dialog(mContext, R.style.bookpath_dialog);
        // requestWindowFeature has to come before setContentView, or the window raises an error.
        commandDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commandDialog.setContentView(R.layout.command_layout);
        commandDialog.setCancelable(true);
        commandDialog.setCanceledOnTouchOutside(true);

        // 获取命令对话框内的列表控件并设置相应的监听器
        ListView btnList = (ListView) commandDialog.findViewById(android.R.id.list);
        // 获取书籍和下到状态
        BookItem bItem = null;
        // The dialog object is already built here, so an invalid position or entry returns without
        // ever showing it.
        if (position < 0 || position >= bookItemList.size()) {
            log.error("position invalid");
            return;
        }
        bItem = (BookItem) bookItemList.get(position);
        if (null == bItem || null == bItem.bookId || bItem.bookId.length() <= 0) {
            log.error("bItem bItem.bookId is null");
            return;
        }
        // The status is read from BookItemManager's entry for this id, not from the list entry;
        // dInfo is null when the map holds no record for the id.
        BookItem passBookItem = BookItemManager.getInstance(mContext).getBookItem(bItem.bookId);
        DownloadInfo dInfo = (DownloadInfo) downloadProgressMap.get(bItem.bookId);
        if (passBookItem == null) {
            log.error("bookItem is null");
            return;
        }
        // The row listener gets the dialog, both book objects, the position and the progress
        // record, so the chosen row can act on them.
        btnList.setOnItemClickListener(new BookActionClickListener(this, commandDialog, passBookItem, bItem, position, dInfo));

        // 设置对话框显示内容
        String buttonTitle[] = null;
        // Status 0 gives Cancel; 1 gives Cancel and Delete; 2 gives Start and Delete. Status 3 and
        // any other value leave no titles, so no dialog is shown.
        switch (passBookItem.bookStatus) {
            case 0:
                log.debug("item is downloaded,show cancel menu");
                buttonTitle = new String[1];
                buttonTitle[0] = mContext.getString(R.string.btnCmdCancel);
                break;
            case 1:
                buttonTitle = new String[2];
                buttonTitle[0] = mContext.getString(R.string.btnCmdCancel);
                buttonTitle[1] = mContext.getString(R.string.btnCmdDelete);
                break;
            case 2:
                buttonTitle = new String[2];
                buttonTitle[0] = mContext.getString(R.string.btnCmdStart);
                buttonTitle[1] = mContext.getString(R.string.btnCmdDelete);
                break;
            case 3:
                buttonTitle = null;
                break;
            default:
                log.debug("item status:" + passBookItem.bookStatus + ";donothing");
                break;
        }

        if (passBookItem.bookStatus >= 3) {
            buttonTitle = null;
        }

        // Only statuses 0 to 2 reach this point with titles; each title becomes one row in the
        // command_list_items layout.
        if (buttonTitle != null) {
            btnList.setAdapter(new ArrayAdapter(mContext, R.layout.command_list_items, buttonTitle));
            commandDialog.show();
        }
    }

    /**
     * 下载图书
     *
     * @param bookId bookId
     */
    final void downloadBook(String bookId) {
        // Does nothing without a running service. Otherwise it replaces any listener already set
        // with this manager's listener, then starts the download.
        if (null == DownloadService.getInstance()) {
            return;
        }

        DownloadService.getInstance().setDownloadListener(downloadProgressHelper);
        DownloadService.getInstance().downloadBook(bookId);
    }

    /**
     * 下载系列书籍的章节
     *
     * @param bookId  bookId
     * @param chapter : 章节
     */
    final void downloadBookSerialChapter(String bookId, String chapter) {
        // Unlike downloadBook, this leaves the service's download listener as it is.
        if (null != DownloadService.getInstance()) {
            DownloadService.getInstance().startDownloadTask(bookId, chapter);
        }
    }

    /**
     * 获取BookId对应的下载列表的索引号
     *
     * @param bookId : 书籍ID
     * @return 返回索引号，负值为错误
     */
    final int getDownloadListIndex(String bookId) {
        // Returns -1 for a null or empty id and when no entry matches, so callers must check the
        // range before using the index.
        if ((null == bookId) || (bookId.length() <= 0)) {
            log.error("bookId is null, get index failed");
            return -1;
        }

        // 遍历查找
        int nLen = bookItemList.size();
        // Linear, case-insensitive scan that returns the first match; for ids ["A1", "b2"], a
        // lookup of "B2" returns 1.
        for (int i = 0; i < nLen; i++) {
            BookItem bItem = (BookItem) bookItemList.get(i);
            if (bItem.bookId.equalsIgnoreCase(bookId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 初始化下载时的数据和监听回调函数
     */
    private void initDownloadInfo() {
        // Only pending books make up the download list.
        bookItemList = BookItemManager.getInstance(mContext).getPendingBooks();
        // 生成下载信息,更新downloadProgressMap的数据
        downloadProgressMap = new HashMap();
        isDestroy = false;
        for (Object listEntry : bookItemList) {
            BookItem bookItem = (BookItem) listEntry;
            // Each record starts from the stored book: 0 bytes done, fileSize as the total,
            // downloadSize as pendingBytes, and the book's own status.
            DownloadInfo info = new DownloadInfo();
            info.doneBytes = 0;
            info.totalBytes = bookItem.fileSize;
            info.status = bookItem.bookStatus;
            // -111 marks a book that has no matching service task.
            info.taskId = -111;
            // A running download keeps its service task id, so cancel and delete can stop it.
            if (DownloadService.getInstance() != null) {
                // Locks the service's pendingTasks map while scanning it; entries map an Integer
                // task id to a bookId, and when several match, the last one iterated wins.
                synchronized (DownloadService.getInstance().pendingTasks) {
                    for (Object task : DownloadService.getInstance().pendingTasks.entrySet()) {
                        if (bookItem.bookId.equals(((Map.Entry) task).getValue())) {
                            info.taskId = (Integer) ((Map.Entry) task).getKey();
                        }
                    }
                }
            }
            info.pendingBytes = bookItem.downloadSize;
            downloadProgressMap.put(bookItem.bookId, info);
        }

        // 设置监听回调函数
        if (DownloadService.getInstance() != null) {
            // Installs this manager's listener only when none is set, so an existing listener
            // stays; downloadBook, by contrast, always replaces it.
            if (DownloadService.getInstance().getDownloadListener() == null) {
                DownloadService.getInstance().setDownloadListener(downloadProgressHelper);
            }
        }
    }

    /**
     * Asks before downloading a book again. An updatedInfo of under two characters is replaced by a
     * generic message. bFixed picks the data-lost title and is passed to the confirm listener.
     */
    final void processRedownloadBook(String bookId, String updatedInfo, boolean bFixed) {
        String confirmMsg = null;
        // Example: an updatedInfo of "a" has length 1, so the generic string is shown, while "ab"
        // is shown as given.
        if (null == updatedInfo || updatedInfo.length() < 2) {
            confirmMsg = mContext.getString(R.string.strReDLNoName);
        } else {
            confirmMsg = updatedInfo;
        }

        // bFixed true keeps the data-lost title; false switches to the re-download title.
        String title = mContext.getString(R.string.titleReDataLost);
        if (!bFixed) {
            title = mContext.getString(R.string.titleReDownload);
        }
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(confirmMsg)
                .setPositiveButton(R.string.btnConfirm, new DownloadConfirmClickListener(this, bookId, bFixed))
                .setNegativeButton(R.string.btnCancel, new NoopClickListener(this)).show();
    }

    /**
     * 显示是否点击阅读对话框
     */
    final void showConfirmDialog(String bookId) {
        // No dialog is shown for an empty id, an unknown book or a book with no name.
        if ((null == bookId) || bookId.length() <= 0) {
            return;
        }

        String bookName = null;
        BookItem bookItem = BookItemManager.getInstance(mContext).getBookItem(bookId);
        if (null != bookItem) {
            bookName = bookItem.bookName;
        }
        if ((bookName != null) && bookName.length() > 0) {
            // 询问是否开始阅读
            String confirmMsg = mContext.getString(R.string.strConfirmRead).replace("{0}", bookName);

            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.titleConfirmRead)
                    .setMessage(confirmMsg)
                    .setPositiveButton(R.string.btnConfirm, new BookOpenClickListener(this, bookId))
                    .setNegativeButton(R.string.btnCancel, new ConfirmDialogDismissListener(this)).show();
            // Set after show, so the cancel-message handler won't stack a second dialog until the
            // cancel button clears the flag.
            bShowConfirm = true;
        }
    }

    /**
     * 销毁函数
     */
    public final void destroy() {
        // The list is released, and the service's download listener when it is still this
        // manager's. Handlers stay registered.
        if (null != bookItemList) {
            bookItemList.clear();
            bookItemList = null;
        }
        if (DownloadService.getInstance() != null && DownloadService.getInstance().getDownloadListener() == downloadProgressHelper) {
            DownloadService.getInstance().setDownloadListener(null);
        }
    }

    /**
     * 获取列表类型
     *
     * @return 列表类型
     */
    public final int getViewType() {
        // Returns -1 before any setViewType call.
        return listViewType;
    }

    /**
     * 刷新视图
     */
    public final void refreshListView() {
        // 数据重新加载
        switch (listViewType) {
            case 4:
                bookItemList = BookItemManager.getInstance(mContext).getUnreadBooks();
                break;
            case 0:
                bookItemList = BookItemManager.getInstance(mContext).getReadingBooks();
                break;
            // Types 1 and 3 load the same downloaded books; they differ in the adapter chosen
            // below and in the click listeners set by setViewType.
            case 3:
                bookItemList = BookItemManager.getInstance(mContext).getDownloadedBooks();
                break;
            case 1:
                bookItemList = BookItemManager.getInstance(mContext).getDownloadedBooks();
                break;
            case 2:
                // initDownloadInfo assigns bookItemList itself and also rebuilds the progress map.
                initDownloadInfo();
                break;
            default:
                bookItemList = null;
                break;
        }

        // Any type other than 2 detaches the service's listener, whichever object set it.
        if (listViewType != 2 && DownloadService.getInstance() != null) {
            DownloadService.getInstance().setDownloadListener(null);
            isDestroy = true;
        }

        // 更新视图内容
        if (null == bookItemList || bookItemList.size() <= 0) {
            // INVISIBLE keeps each view's layout space, unlike GONE.
            empty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else {
            empty.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            // An adapter is reused only when it is already the class this type needs; otherwise a
            // new one replaces it. Switching types therefore always puts in a matching adapter,
            // and staying on one type only hands the adapter fresh data.
            ListAdapter adapter = listView.getAdapter();
            switch (listViewType) {
                case 4:
                    if (null == adapter || !(adapter instanceof BookListAdapter)) {
                        ((AdapterView) (listView))
                                .setAdapter(new BookListAdapter(mContext, bookItemList, downloadCallback));
                    } else {
                        ((BookListAdapter) adapter).setBooks(bookItemList);
                    }
                    break;
                case 0:
                    if (null == adapter || !(adapter instanceof RecentBookListAdapter)) {
                        ((AdapterView) (listView))
                                .setAdapter(new RecentBookListAdapter(mContext, bookItemList, downloadCallback));
                    } else {
                        ((RecentBookListAdapter) adapter).setItems(bookItemList);
                    }
                    break;
                case 1:
                    if (null == adapter || !(adapter instanceof BookProgressAdapter)) {
                        ((AdapterView) (listView))
                                .setAdapter(new BookProgressAdapter(mContext, bookItemList, downloadCallback));
                    } else {
                        ((BookProgressAdapter) adapter).setBooks(bookItemList);
                    }
                    break;
                case 3:
                    if (null == adapter || !(adapter instanceof BookInfoAdapter)) {
                        ((AdapterView) (listView)).setAdapter(new BookInfoAdapter(mContext, bookItemList));
                    } else {
                        ((BookInfoAdapter) adapter).setBooks(bookItemList);
                    }
                    break;
                case 2:
                    // The download adapter receives the progress map as well as the list.
                    if (null == adapter || !(adapter instanceof DownloadProgressAdapter)) {
                        ((AdapterView) (listView)).setAdapter(new DownloadProgressAdapter(mContext,
                                bookItemList, downloadProgressMap));
                    } else {
                        ((DownloadProgressAdapter) adapter).setData(bookItemList, downloadProgressMap);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置视图类型
     *
     * @param viewType : 视图类型
     */
    public final void setViewType(int viewType) {
        listViewType = viewType;
        switch (listViewType) {
            case 4:
                empty.setText(R.string.strNoUnreadBooks);
                listView.setOnItemClickListener(openBookListener);
                listView.setOnItemLongClickListener(itemLongClickListener);
                break;
            case 0:
                empty.setText(R.string.strNoRecentlyReading);
                listView.setOnItemClickListener(openBookListener);
                listView.setOnItemLongClickListener(itemLongClickListener);
                break;
            case 3:
                empty.setText(R.string.strNoDeletedBooks);
                // Clicks on the deleted-books list go to the delete listener, and long clicks are
                // turned off.
                listView.setOnItemClickListener(deleteBookListener);
                listView.setOnItemLongClickListener(null);
                break;
            case 1:
                empty.setText(R.string.strNoDownloadedBooks);
                listView.setOnItemClickListener(openBookListener);
                listView.setOnItemLongClickListener(itemLongClickListener);
                break;
            case 2:
                empty.setText(R.string.strNoDownloadingBooks);
                listView.setOnItemClickListener(downloadListListener);
                listView.setOnItemLongClickListener(null);
                break;
            // An unknown type keeps the previous empty text and listeners.
            default:
                break;
        }
        // The empty view stays hidden until a refresh shows it; message 3 is queued on mHander
        // instead of reloading here.
        empty.setVisibility(View.INVISIBLE);
        mHander.sendEmptyMessage(3);
    }
}
