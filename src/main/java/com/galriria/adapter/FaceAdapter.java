/*
 * Supplies grid cells for a list of face icons. Each cell is a new ImageView of the width and
 * height given at construction, showing the entry's drawableId centered over a selector
 * background; a null list yields no cells.
 */
package com.galriria.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galriria.entity.FaceInfo;

import hk.com.misalin.R;

import java.util.ArrayList;

public class FaceAdapter extends BaseAdapter {
	ArrayList<FaceInfo> mDataList;
	Activity activity;
	LayoutInflater inflater;
	int width;
	int height;
	/**
	 * Built once and shared by every cell, so changing width or height afterwards does not resize
	 * any cell.
	 */
	AbsListView.LayoutParams faceParams;
	public FaceAdapter(Activity activity,ArrayList<FaceInfo> data,int width,int height){
		this.mDataList=data;
		this.activity=activity;
		this.inflater=activity.getLayoutInflater();
		this.width=width;
		this.height=height;
		faceParams =  new AbsListView.LayoutParams(width, height);
	}

	public ArrayList<FaceInfo> getDataList() {
		return mDataList;
	}
	public void setDataList(ArrayList<FaceInfo> mdataList) {
		this.mDataList = mdataList;
	}
	
	
	@Override
	public int getCount() {
		return mDataList!=null?mDataList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null, and getItemId returns 0, so entries are reached through getDataList by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so a fresh ImageView is built for every position.
		ImageView imageView = new ImageView(activity);
		imageView.setLayoutParams(faceParams);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		FaceInfo face =mDataList.get(position);
		imageView.setImageResource(face.drawableId);
		imageView.setBackgroundResource(R.drawable.main_bg_selector);
		return imageView;
	}

}
