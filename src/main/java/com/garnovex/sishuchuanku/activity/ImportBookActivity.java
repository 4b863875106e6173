/*
 * A file browser that starts at "/" and lets the user pick a .txt file to import. filelist holds
 * the sorted entries of currentFile with the directory itself at index 0, so tapping that first
 * entry moves up to its parent. Every change to filelist is followed by notifyDataSetChanged on
 * the ImportFileAdapter, and pathView always shows currentFile. A tap on a directory opens it at
 * once; a tap on a file calls processFile, which asks for confirmation only for .txt names.
 */
package com.garnovex.sishuchuanku.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.sishuchuanku.ImportBookFinishListener;
import com.garnovex.sishuchuanku.ImportBookNoOpListener;
import com.garnovex.sishuchuanku.ImportBookConfirmListener;
import com.garnovex.sishuchuanku.ImportFileAdapter;
import com.garnovex.sishuchuanku.LoggerFactory;
import com.garnovex.sishuchuanku.Logger;
import com.garnovex.sishuchuanku.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ImportBookActivity extends Activity implements AdapterView.OnItemClickListener  {
	private static final Logger log = LoggerFactory.getLogger();
	
	private TextView pathView;
	private ListView listView;
	private TextView emptyTip;
	public File currentFile ;
	public ArrayList filelist;
	private File selectFile;
	private String rootFilePath = "/";
	public Context mContext;
	private ImportFileAdapter fileAdapter;
	private static final int MENU_EXIT = Menu.FIRST + 1;
	
	 /**
	  * Both path and name must be at least two characters long. The .txt check is case-sensitive,
	  * so "a.TXT" gets the file-type toast. The dialog text replaces {0} with the file name, and
	  * the confirm listener receives both the full path and the name.
	  */
	 private void processFile(){
		 if(selectFile != null){
			 String filePath = selectFile.getAbsolutePath();
			 String fileName = selectFile.getName();
			 if((filePath!= null) && 
					 (filePath.length() >= 2) && 
					 (fileName != null)&&
					 (fileName.length() >= 2)){
				 if(fileName.endsWith(".txt")){
					 String msg = ImportBookActivity.this.getString(R.string.tip_import_alert).replace("{0}", fileName);
					 new AlertDialog.Builder(mContext)
					 .setTitle(R.string.tip_import)
					 .setMessage(msg)
					 .setPositiveButton(R.string.DIALOG_BUTTION_YES, new ImportBookConfirmListener(ImportBookActivity.this, filePath, fileName))
					 .setNegativeButton(R.string.DIALOG_BUTTION_CANCEL, new ImportBookNoOpListener(ImportBookActivity.this)).show();
				 }else{
					Toast.makeText(mContext, R.string.tip_file_type, Toast.LENGTH_SHORT).show();
				 }
			 }
		 }
	 }
	 
	 // lists the directory's entries sorted, with the directory itself first
	 private ArrayList getFileList(File dir){
		 // File.compareTo orders by path string, and on a case-sensitive filesystem
		 // "/sdcard/B.txt" sorts before "/sdcard/a.txt". The directory is inserted after sorting,
		 // so it stays at index 0.
		 ArrayList list = new ArrayList();

	        if(dir.listFiles() != null){

	            File[] filearray = dir.listFiles();
	            for(File file : filearray){
	                list.add(file);
	            }
	        }
	        // A directory that cannot be listed still yields a one-item list holding just itself.
	        Collections.sort(list);
	        list.add(0,dir);
	        return list;
	 }

	 @Override
	protected void onCreate(Bundle savedInstanceState) {
	    	
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.import_book_activity);
	        mContext = ImportBookActivity.this;
	        TextView title = (TextView)findViewById(R.id.import_book_title);
	        title.setText(R.string.import_title);
	        ImageButton finishButton = (ImageButton)findViewById(R.id.import_book_session_finish);
	        finishButton.setOnClickListener(new ImportBookFinishListener(ImportBookActivity.this));
	        pathView = (TextView)this.findViewById(R.id.import_path_file_name);
	        listView = (ListView)this.findViewById(R.id.ListView_show_file_list);
	        emptyTip = (TextView)this.findViewById(R.id.ListView_show_empty_tip);
	        
	        currentFile = new File(rootFilePath);
	        filelist = new ArrayList();
	        File[] filearray = currentFile.listFiles();

	        // listFiles returns null for a root the app cannot read; the list then holds only it.
	        if(filearray != null){
	            for(File file : filearray){
	                filelist.add(file);
	            }
	        }
	        // This builds the same list that getFileList returns, for the root.
	        Collections.sort(filelist);
	        filelist.add(0,currentFile);

	        fileAdapter = new ImportFileAdapter(this);
	        listView.setAdapter(fileAdapter);
	        listView.setOnItemClickListener(this);
	        pathView.setText(currentFile.getPath());
	        // Index 0 always holds currentFile, so the size is at least 1 here and the tip starts
	        // hidden.
	        if((filelist != null) && (filelist.size() > 0)){
	        	emptyTip.setVisibility(View.INVISIBLE);
	        }else{
	        	emptyTip.setVisibility(View.VISIBLE);
	        }
	        	
	    }
	 
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        menu.clear();
	        // MENU_EXIT is Menu.FIRST + 1, which is 2, and it is the only item added after
	        // clearing the menu.
	        menu.add(Menu.NONE, MENU_EXIT, Menu.NONE, R.string.import_exit).setIcon(R.drawable.exit);
	        return super.onCreateOptionsMenu(menu);
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	            case MENU_EXIT:

	                this.finish();
	                break;
	        }
	        return super.onOptionsItemSelected(item);
	    }

	@Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			 File file = (File)parent.getItemAtPosition(position);     
			 // Entries named ".sishuchuanku", compared without case, do nothing when tapped.
			 if(!file.getName().equalsIgnoreCase(".sishuchuanku")){
				 if(file.equals(selectFile)){
					 if(file.isDirectory()){
						 if(file.equals(currentFile)){
							 if(file.getParentFile() != null)
								 file = file.getParentFile();
						 }
						 filelist = getFileList(file);
						 fileAdapter.notifyDataSetChanged();
						 currentFile = file;
						 
						 pathView.setText(currentFile.getPath());
						 selectFile = null;
						 if((filelist == null) || (filelist.size() <= 0)){
				        	emptyTip.setVisibility(View.VISIBLE);
						 }
					 }
					 
				 }else{
					 // A first tap on an entry only records it here; the block below then acts on
					 // it within the same tap.
					 selectFile = file;
					 fileAdapter.notifyDataSetChanged();
					 pathView.setText(currentFile.getPath());
				 }
				 
				// Tapping the index-0 entry (currentFile) moves to its parent, or stays put at the
				// filesystem root. Tapping any other directory opens it. Either way the selection
				// is cleared.
				if((selectFile != null) && (selectFile.isDirectory())) {
					if (selectFile.equals(currentFile)) {
						if (selectFile.getParentFile() == null)
							file = selectFile;
						else
							file = selectFile.getParentFile();
					}
					filelist = getFileList(file);
					fileAdapter.notifyDataSetChanged();
					currentFile = file;

					pathView.setText(currentFile.getPath());
					selectFile = null;
					if ((filelist == null) || (filelist.size() <= 0)) {
						emptyTip.setVisibility(View.VISIBLE);
					}
				}else if((selectFile != null) && (selectFile.isFile())){
					processFile();
				}
			}
			
		     
		}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back navigates to the parent directory until the root is reached
		if (keyCode == KeyEvent.KEYCODE_BACK) {    
			
			// The comparison uses the absolute path without case, so only the exact root "/" falls
			// through to the default back handling, which normally closes the activity.
			if(!this.currentFile.getAbsolutePath().equalsIgnoreCase(rootFilePath)){
				if ( this.currentFile.isDirectory() ) {	
					 File file = currentFile;
					 if(file.getParentFile() == null){}
					 else
						 file = file.getParentFile();
					filelist = getFileList(file);
					fileAdapter.notifyDataSetChanged();
					currentFile = file;

					pathView.setText(currentFile.getPath());
					selectFile = null;
					if((filelist == null) || (filelist.size() <= 0)){
			        	emptyTip.setVisibility(View.VISIBLE);
					}
				}
					
				// Back is consumed here even when currentFile is not a directory, so the view does
				// not change in that case.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
