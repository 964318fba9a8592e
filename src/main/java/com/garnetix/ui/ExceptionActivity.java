/*
 * Shows the text of the "Exception" intent extra on a full-screen page titled "Uncatched
 * Exception". The text sits in a one-row ListView so that long text can scroll. The adapter
 * returns the same TextView for that row, and pressing back just finishes the activity.
 */
package com.garnetix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ExceptionActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		this.setTitle("Uncatched Exception");
		
		LinearLayout linearLayout=new LinearLayout(this);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		final TextView textView=new TextView(this);
		// A missing extra gives null, which shows as empty text.
		textView.setText(intent.getStringExtra("Exception"));
		ListView listView=new ListView(this);
		listView.setAdapter(new BaseAdapter(){

			@Override
			public int getCount() {
				// The list always has exactly one row.
				return 1;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is ignored; with a single row, only one view is ever needed.
				return textView;
			}
			
		});
		listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		linearLayout.addView(listView);
		setContentView(linearLayout);
		
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	

}
