/*
 * Shows a single-choice list seeded with three fixed labels, then appends a fourth entry after
 * three seconds. The background thread only sleeps. The list change and notifyDataSetChanged are
 * posted through runOnUiThread because the adapter reads the same ArrayList on the UI thread.
 */
package com.galvetia.hsmart.view;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class DownloadList extends ListActivity {
	   @Override
	   protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      final ArrayList<String> list = new ArrayList<String>();
	      list.add("예제 블로그");
	      list.add("안드로이드사이드");
	      list.add("Google");
	      final ArrayAdapter<String> adapter = 
	         new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, list);
	      ListView listView = getListView();
	      listView.setAdapter(adapter);	      
	      listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	      
	      new Thread(new Runnable() {
	    	  	
	            public void run() {
	                try {
	                    Thread.sleep(3000);
	                    runOnUiThread(new Runnable() {
	                        public void run() {
	                        	list.add("test");
	          	      			adapter.notifyDataSetChanged();
	                        }
	                    });
	                } catch (InterruptedException e) {
	                    // If the sleep is interrupted, the exception is only printed and the extra
	                    // entry is never added.
	                    e.printStackTrace();
	                }
	            }
	        }).start();
	      
	   }
	  
	}
