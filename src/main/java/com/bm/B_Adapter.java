/*
 * Serves prebuilt RelativeLayout rows to a list and fills their images one index at a time on a
 * background HandlerThread, handing each finished image to the UI thread. initLoadingImage records
 * a start and end index and posts message 0 to the worker, which waits for any load in progress
 * and then calls startLoadingImage. That method downloads and stores the image, then posts message
 * 1 to the main looper, where endLoadingImage passes the bitmap to the update listener and posts
 * message 2 back to the worker for the next index. The static flags and startIndex are shared by
 * both threads and decide when one chain of loads stops and a new one begins.
 */
package com.bm;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class B_Adapter extends BaseAdapter {

	private B_AdapterListeren listeren = null;
	private B_UpdataImageViewBitmapListeren updataListeren = null;
	private ArrayList<B_ListData> listData = null;
	private ArrayList<RelativeLayout> layoutData = null;
	
	private Context m_Context = null;
	private HandlerThread m_Ht = null;
	private B_Handler b_Handler = null;
	private B_Handler main_Handler = null;
	/**
	 * Static, so it is shared by every adapter instance; initLoadingImage sets it and
	 * refreshLoadingImage clears it on the worker, and while it is true endLoadingImage queues no
	 * next index.
	 */
	private static volatile boolean refreshLoadingImage = false;
	private int startIndex = 0, endIndex = 0;
	/**
	 * False from the start of startLoadingImage until endLoadingImage finishes, which is the span
	 * refreshLoadingImage spins on.
	 */
	private static volatile boolean isLoadingEnd = true;
	/**
	 * Joined to the file name with no separator, so a value passed in needs its own trailing
	 * slash, as this default has.
	 */
	private String tmpPath = "tmp/";
	
	/**
	 * One class serves both loopers: the message code picks the step (0 refresh, 1 end, 2 start)
	 * with arg1 as the index, and the looper it was built with picks the thread.
	 */
	public class B_Handler extends Handler{
		public B_Handler(Looper looper) {
			super(looper);
		}
		@Override
        public void handleMessage(Message msg) {
            int id = msg.arg1;
            switch (msg.what) {
				case 0:
					refreshLoadingImage();
					break;
				case 1:
					endLoadingImage(id);
					break;
				case 2:
					startLoadingImage(id);
					break;
				default:
					break;
			}
        }
	}
	
	public B_Adapter(Context context,ArrayList<B_ListData> listdata,ArrayList<RelativeLayout> layoutdata,String threadName,String tmpPath) {
		listData = listdata;
		layoutData = layoutdata;
		m_Context = context;
		m_Ht = new HandlerThread(threadName);              
		// The thread must be started before getLooper, which waits for the looper to exist.
		m_Ht.start();  
		b_Handler = new B_Handler(m_Ht.getLooper());
		// Built on the main looper so endLoadingImage and the update listener run on the UI
		// thread.
		main_Handler = new B_Handler(context.getMainLooper());
		this.tmpPath = tmpPath;
	}
	/**
	 * endInt is exclusive; initLoadingImage(3, 6) loads indexes 3, 4 and 5.
	 */
	public void initLoadingImage(int startInt,int endInt){
		refreshLoadingImage = true;
		startIndex = startInt;
		endIndex = endInt;
		Message m = b_Handler.obtainMessage();
		m.what = 0;
		m.sendToTarget();
	}
	public void refreshLoadingImage(){
		// wait until the image currently being loaded is finished
		while(isLoadingEnd == false);
		refreshLoadingImage = false;
		startLoadingImage(startIndex);
	}
	public void startLoadingImage(int id){
		isLoadingEnd = false;
		// An entry already loaded skips the download but still posts the end message so the chain
		// keeps moving; a failed download leaves the flag false so a later pass tries again.
		if(listData.get(id).isLoading == false){
			Bitmap bit = QE_Downland.getUrlImage(listData.get(id).imageUrl);
			if(bit == null){
				listData.get(id).isLoading = false;
			}else{
				listData.get(id).isLoading = true;
				if(B_ManageSD.sdCardExist == true){
					// The file name comes from the current time in milliseconds.
					String path = "image"+System.currentTimeMillis();
					B_ManageSD.writeBitmap(tmpPath,path, bit);
					listData.get(id).bitmapPathMap.put(listData.get(id).imageUrl,tmpPath+path);
				}else{
					listData.get(id).bitmapMap.put(listData.get(id).imageUrl,bit);
				}
			}
		}
		// Sent on every path, including a failed download.
		Message m = main_Handler.obtainMessage();
		m.what = 1;
		m.arg1 = id;
		m.sendToTarget();
	}
	public void endLoadingImage(int id){
		if(updataListeren != null){
			if(B_ManageSD.sdCardExist == true){
				// With an SD card the bitmap is read back from the file path saved in
				// startLoadingImage.
				Bitmap tmp = B_ManageSD.getBitmap(listData.get(id).bitmapPathMap.get(listData.get(id).imageUrl));
				updataListeren.updataBitmap(id, tmp, layoutData.get(id));
			}else{
				updataListeren.updataBitmap(id, listData.get(id).bitmapMap.get(listData.get(id).imageUrl), layoutData.get(id));
			}
		}
		// A pending refresh takes over from this chain at its own startIndex, and endIndex is exclusive.
		boolean next = refreshLoadingImage == false && ++startIndex < endIndex;
		isLoadingEnd = true;
		// Message 2 goes to the worker, so the next download never runs on the UI thread.
		if(next){
			Message m = b_Handler.obtainMessage();
			m.what = 2;
			m.arg1 = startIndex;
			m.sendToTarget();
		}
	}
	@Override
	public int getCount() {
		// The count comes from layoutData, so listData needs at least as many entries.
		return layoutData.size();
	}
	@Override
	public Object getItem(int position) {
		return layoutData.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(listeren != null){
			return listeren.getView(position,listData.get(position),layoutData.get(position));
		}else{
			return null;
		}
	}
	public void setB_AdapterListeren(B_AdapterListeren listener){
		listeren = listener;
	}
	public void setB_UpdataImageViewBitmapListeren(B_UpdataImageViewBitmapListeren listener){
		updataListeren = listener;
	}
}
