/*
 * Records a position in gallery navigation as a depth plus a bucket id, bucket name and photo id.
 * Each constructor sets the depth from the fields it receives: none gives FOLDER, a bucket gives
 * LIST, a bucket and photo give END. The KEY constants are string keys for these four values.
 */
package com.welsatra.camera.open.gallery.model;

public class GalleryPosition {
	public static enum Depth {
		FOLDER,	// 최상단
		LIST,	// 폴더 선택 후
		END		// 사진 하나 선택 후
	}

	public static final String KEY_DEPTH = "gp.key.depth ";
	public static final String KEY_BUCKET_ID = "gp.key.bucketId";
	public static final String KEY_BUCKET_NAME = "gp.key.bucketName";
	public static final String KEY_PHOTO_ID = "gp.key.photoId";

	/**
	 * With the no-argument constructor, ids stay 0 and the name stays null.
	 */
	private Depth depth = Depth.FOLDER;
	private long bucketId;
	private String bucketName;
	private long photoId;

	public GalleryPosition() {
	}
	
	/**
	 * Depth.LIST
	 * @param bucketId
	 * @param bucketName
	 */
	public GalleryPosition(long bucketId, String bucketName) {
		this.depth = Depth.LIST;
		this.bucketId = bucketId;
		this.bucketName = bucketName;
	}
	
	/**
	 * Depth.END
	 * @param bucketId
	 * @param bucketName
	 * @param photoId
	 */
	public GalleryPosition(long bucketId, String bucketName, long photoId) {
		this.depth = Depth.END;
		this.bucketId = bucketId;
		this.bucketName = bucketName;
		this.photoId = photoId;
	}

	public Depth getDepth() {
		return depth;
	}

	/**
	 * Changing the depth leaves the bucket and photo fields as they were, so values from a deeper
	 * level stay after moving up.
	 */
	public void setDepth(Depth depth) {
		this.depth = depth;
	}

	public long getBucketId() {
		return bucketId;
	}

	public void setBucketId(long bucketId) {
		this.bucketId = bucketId;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}
	
}
