/*
 * Dialog confirm listener that imports a local file into the book database. On click it asks
 * BookItemManager whether the file's absolute path is already stored; if so it only shows a
 * notice. Otherwise it builds a BookItem for the file and adds it, showing a success or failure
 * toast. generateBookItemForImport checks its inputs, takes a book id from a counter kept in
 * ConfStore and fills the item with fixed import values.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.garnovex.sishuchuanku.activity.ImportBookActivity;

public final class ImportBookConfirmListener implements DialogInterface.OnClickListener {
    final ImportBookActivity activity;
    final String fileAbsolutePath;
    final String fileName;
    public ImportBookConfirmListener(ImportBookActivity activity, String fileAbsolutePath, String fileName){
        super();
        this.activity = activity;
        this.fileAbsolutePath = fileAbsolutePath;
        this.fileName = fileName;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        if(BookItemManager.getInstance(activity.mContext).hasUpdateInfo(fileAbsolutePath)){
            // the file with name 'fileAbsolutePath' has been added to the db.
            Toast.makeText(activity.mContext, R.string.import_book_file_added_notice, Toast.LENGTH_SHORT).show();
        }else{
            BookItem bookItem = generateBookItemForImport(activity.mContext, fileAbsolutePath, fileName);
            // A null item means the inputs failed the checks. It gets the same failure toast as an
            // insert that addBookItem rejects.
            if(bookItem != null){
                if(BookItemManager.getInstance(activity.mContext).addBookItem(bookItem)){
                    Toast.makeText(activity.mContext, R.string.online_import_book_success, Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(activity.mContext, R.string.online_import_book_failure, Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(activity.mContext, R.string.online_import_book_failure, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Returns null when the context is null, or when the path or name is null or shorter than two
     * characters. The checks run in that order and each logs all three arguments, so a name of "a"
     * with a valid path and context logs once and returns null.
     */
    private BookItem generateBookItemForImport(Context context, String fileAbsolutePath, String fileName){
        BookItem retVal = null;
        if(null == context){
            Log.e("generateBookItemForImport", "invalid param fileAbsolutePath: " + fileAbsolutePath + 
                    ", fileName: " + fileName +
                    ", context: " + context);
        }else if(null == fileAbsolutePath || fileAbsolutePath.length() < 2){
            Log.e("generateBookItemForImport", "invalid param fileAbsolutePath: " + fileAbsolutePath + 
                    ", fileName: " + fileName +
                    ", context: " + context);
        }else if(null == fileName || fileName.length() < 2){
            Log.e("generateBookItemForImport", "invalid param fileAbsolutePath: " + fileAbsolutePath + 
                    ", fileName: " + fileName +
                    ", context: " + context);
        }else{
            retVal = new BookItem();
            retVal.bookAuthor = context.getString(R.string.import_book_generate_author_string);
            
            // The id comes from a stored counter that moves downward: a stored "-5" gives id -5
            // and saves "-6" for the next import. A value that toLongOrDefault cannot use falls
            // back to the default of -1 passed here.
            String confVal = ConfStore.getConfValue(context.getContentResolver(), "uclient_framework_cfg", "generate_import_book_id");
            Long bookId = StringUtil.toLongOrDefault(confVal, -1L);
            // The next value is written back before the item is inserted, so an insert that fails
            // still uses up the id.
            ConfStore.setConfValue(context.getContentResolver(), "uclient_framework_cfg", "generate_import_book_id", Long.toString(bookId - 1));
            retVal.bookId = String.valueOf(bookId);
            
            retVal.bookName = BookItem.resolveBookName(context, fileName);
            retVal.bookOffset = 0;
            retVal.bookStatus = 6;
            retVal.chapterNum = 1;
            retVal.logoDefault = 0;
            retVal.downloadSize = 0;
            retVal.downloadTime = "";
            retVal.fileEncode = "";
            retVal.fileSize = 0;
            retVal.freeItem = 0;
            retVal.isFinished = 1;
            retVal.isUpdate = 0;
            retVal.readedChapter = 0;
            retVal.showTutorial = 0;
            retVal.timeStamp = "";
            // The absolute path goes into updatedInfo. This is the same path string that onClick
            // passes to hasUpdateInfo before importing.
            retVal.updatedInfo = fileAbsolutePath;
            retVal.updatedTime = "";
        }
        return retVal;
    }

}
