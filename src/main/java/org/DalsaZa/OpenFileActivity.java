/*
 * Lets the user browse directories starting at /mnt/sdcard and pick a file, whose path is returned
 * to the calling activity. ListFile rebuilds the adapter's list for the current directory: a ".."
 * entry (except at the start directory), then each directory and file tagged with type 1 or 0. The
 * click listener reads that type. A directory entry moves mCurrentDirectory and relists, while a
 * file entry puts its full path under "filename" in the result intent, sets RESULT_OK and
 * finishes.
 */
package org.DalsaZa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Vector;

public class OpenFileActivity extends Activity {
	ListView lv2;
	/**
	 * This is the start directory, and ListFile compares against this same path string to decide
	 * whether to add "..".
	 */
	private File mCurrentDirectory = new File("/mnt/sdcard");
	String[] fileEndings={"rw","txt"};
	ExpBaseAdapter ap;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.openfile);
		// 取得排版檔裡的ListView元件
		lv2 = (ListView) findViewById(R.id.ListView01);
		lv2.setCacheColorHint(Color.TRANSPARENT);

		// 新增客製化的配接器
		ap = new ExpBaseAdapter(this);

		//使用void ListView.setAdapter (ListAdapter adapter) 來設置配接器
		lv2.setAdapter(ap);
		
		ListFile(mCurrentDirectory);
		
		AdapterView.OnItemClickListener lv2click=new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// id equals the position because getItemId returns the position, so it indexes the
				// adapter directly.
				if(ap.getItemType((int)id)==1){
					String s1=ap.getItem((int)id).name;
					String mPath;
					if(s1.equals("..")){
						// Going up from /mnt/sdcard/music gives /mnt/sdcard, which then lists
						// without "..".
						mPath=mCurrentDirectory.getParent();
					}else
						mPath=mCurrentDirectory.getPath()+"/"+s1+"/";
					mCurrentDirectory = new File(mPath);
					ListFile(mCurrentDirectory);
				}else{
					Bundle bundle = new Bundle();
	                // The current directory and the entry name are joined, for example
	                // /mnt/sdcard/notes.txt.
	                bundle.putString("filename", mCurrentDirectory.getPath()+"/"+ap.getItem((int)id).name);
	                Intent mIntent = new Intent();
	                mIntent.putExtras(bundle);
	                setResult(RESULT_OK, mIntent);
					finish();
				}
			}
		};
		lv2.setOnItemClickListener(lv2click);
	}
	
	private void ListFile(File aDirectory){
		// Clearing and notifying first empties the shown list before the new directory's entries
		// are added.
		ap.clearItems();
		ap.notifyDataSetChanged();
		lv2.postInvalidate();
		// At the start directory no ".." entry is offered, so the list gives no way up from it.
		if(!aDirectory.getPath().equals("/mnt/sdcard")){
			FileData fd = new FileData();
			fd.type = 1;
			fd.name = "..";
			ap.addItem(fd);
		}
		File[] allFiles = aDirectory.listFiles();
		// listFiles() returns null for unreadable directories
		if (allFiles != null)
		for (File file : allFiles)
			if (file.isDirectory()) {
					FileData fd = new FileData();
					fd.name = file.getName();
					fd.type = 1;
					ap.addItem(fd);
			}else{
					FileData fd = new FileData();
					fd.name = file.getName();
					fd.type = 0;
					ap.addItem(fd);
			}
		ap.notifyDataSetChanged();
		lv2.postInvalidate();
	}
	
	// Only the first ending is checked
    private boolean checkEnds(String checkItsEnd){
    	for (String aEnd : fileEndings){
    		return checkItsEnd.endsWith(aEnd);
    	}
    	return false;
    }
	
	/**
	 * type is 1 for a directory or "..", and 0 for a file.
	 */
	class FileData {
		public int type;
		public String name;
	}
	
	private class ExpBaseAdapter extends BaseAdapter {
		private Vector mItems = new Vector();
		private Context mContext;
		private LinearLayout  layout,layout_more;

		// 當使用此配接器時，需要呼叫此方法來增加項目
		public void addItem(FileData item) {
			mItems.add(item);
		}

		public ExpBaseAdapter(Context context) {
			mContext = context;
		}

		// 傳回目前項目的數目
		public int getCount() {
			return mItems.size();
		}

		// 傳回目前的項目
		public FileData getItem(int position) {
			// Items sit in a raw Vector, so each one is cast back to FileData on read.
			return (FileData) mItems.elementAt(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * The click listener uses this to choose between navigating and returning a file.
		 */
		public int getItemType(int position){
			return getItem(position).type;
		}
		
		public void clearItems(){
			mItems.clear();
		}
		
		// 取得介面配接器給對應項目的View
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			
			LayoutInflater inflater=(LayoutInflater) 
					mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is not reused.
			View myView=inflater.inflate(R.layout.listfile, null);
			
			//======= 使圖片與文字結合 =======
			ImageView img = (ImageView)myView.findViewById(R.id.img_pre);
			
			if (getItem(position).type==1)
			  img.setImageResource(R.drawable.iconpath);
			else
			  img.setImageResource(R.drawable.document);
			
			TextView fm_text_01 = (TextView) myView.findViewById(R.id.fm_text_01);
			fm_text_01.setText(getItem(position).name );
			fm_text_01.setTextSize(18);
			//======= 使圖片與文字結合 =======
			return myView;
		}
	}

}
