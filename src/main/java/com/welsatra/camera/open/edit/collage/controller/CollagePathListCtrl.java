package com.welsatra.camera.open.edit.collage.controller;

import com.welsatra.camera.open.edit.collage.model.CollageLayoutModel;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.camera.open.gallery.media.MediaItem;

import java.util.ArrayList;
import java.util.List;

import jp.naver.android.common.exception.AssertException;
import jp.naver.android.commons.lang.LogObject;

public class CollagePathListCtrl
{
	/**
	 * Shares the collage controller's log tag.
	 */
	protected static final LogObject LOG = CollageCtrlImpl.LOG;
	
	/**
	 * store all pathes of photos when presenting all photos without consider whether they are used or not
	 */
	private ArrayList<String> pathList = new ArrayList<String>();
	
	/** model is part of global model, the controller is for implementing how to add/remove/replace photos*/
	CollageModel collageModel;
	
	CollageLayoutModel layoutModel;

	/**
	 * Upper bound on the number of images in a collage.
	 */
	static final int MAX_TOTAL_IMAGE_LIST_SIZE = 9;

	
	public CollagePathListCtrl(CollageModel collageModel2){
		this.collageModel = collageModel2;
	}
	
	public void setCollageLayoutModel(CollageLayoutModel clm){
		this.layoutModel = clm;
		/*
		 * before UI display, calculate the relationships of framesModel/Photo and set the
		 * pattern when photos sliding
		 */
		layoutModel.updateFrameTransformInfo(pathList);
	}
	
	public void shuffle() {
		// Fails fast if no layout model has been set yet.
		AssertException.assertNotNull(layoutModel);
		layoutModel.shuffle(pathList);
	}

	
	public void addPath(String path){
		pathList.add(path);
	}
	
	/**
	 * delete one photo path from pathList
	 * @param path
	 */
	public void deletePath(String path){
		// Removes only the first equal entry; a duplicated path stays once more.
		pathList.remove(path);
	}
	
	/**
	 * get photo path of the frame
	 * @param frameId
	 */
	public String getPathByFrameId(String frameId){
		// Depends on setCollageLayoutModel having been called first.
		return layoutModel.getPathByFrameID(frameId);
	}
	
	public void clearAll(boolean bClearPathList){
		// pathList is always cleared; the flag only decides whether every layout's frame transform
		// info is reset as well.
		pathList.clear();		
		if(!bClearPathList){return;}
		for(CollageLayoutModel layoutModel:collageModel.layoutList){
			layoutModel.resetFrameTransformInfo();
		}
	}
	

	/**
	 * delete one photo from collage layout 
	 * @param framId
	 */
	public void deletePathByFrameId(String framId){
		// Removes the photo from pathList and also resets the frame's own state in the layout.
		String photo =  layoutModel.getPathByFrameID(framId);
		deletePath(photo);
		layoutModel.reset(framId);
	}
	

	public List<String> getPathList() {
		// Returns the live list, so callers' changes affect this controller.
		return pathList;
	}

	public int getPathListSize(){
		return pathList.size();
	}
	
	public boolean isPathListEmpty(){
		return pathList.isEmpty();
	}

	public void updateTransformInfoMap(String selectedLayoutPaeh) {
		layoutModel.updateTransformInfoMap(pathList,selectedLayoutPaeh);
	}

	public void addAllPathList(ArrayList<String> list) {
		// Replaces the contents rather than appending.
		pathList.clear();
		pathList.addAll(list);
	}

	public boolean isEmpty() {
		return pathList.isEmpty();
	}

	public void sync(ArrayList<MediaItem> collageImageList) {
		// Rebuilds pathList in the order of the media items.
		pathList.clear();
		for(MediaItem media:collageImageList){
			pathList.add(media.mFilePath);
		}
	}
	
	

}
