/*
 * Builds a date/time stamp image by loading a stamp background and drawing on it, for each font
 * detail, one cell cut from that detail's font strip image. makeDateTimeStampBitmap drives the
 * flow. It loads the background without memory cache and gets a mutable copy. Then, for each
 * detail, it resolves the format, loads the font image with memory cache on, picks a cell index
 * from the stamp's date/time values, crops and scales the cell, and draws it centred on the
 * detail's position. Glide loads block the calling thread.
 */
package com.welsatra.camera.open.edit.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.welsatra.camera.open.resource.model.font.DateTimeFont;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

public class DateTimeStampMaker {
	public static final LogObject LOG = new LogObject("DateStampMaker");
	//아날로그 시계 타입에만 해당하는 offset
	private static final int TIME_STAMP_ANALOG_CLOCK_OVERLAP_Y_DISTANCE = 15;
	private final Paint bitmapFilterPaint;
	private final Context context;
	public DateTimeStampMaker(Context context) {
		this.context = context;
		bitmapFilterPaint = new Paint();
		bitmapFilterPaint.setFilterBitmap(true);
		bitmapFilterPaint.setAntiAlias(true);
	}


	/**
	 * Blank input gives null, and the three separator characters map to fixed constants. Any other
	 * string is upper-cased with the English locale and looked up by enum name. An unknown name is
	 * logged and yields null, which makes the caller stop drawing and return what it has drawn so
	 * far.
	 */
	private DateTimeFontFormat getDateTimeFormat(String value) {
		if(StringUtils.isBlank(value)) {
			return null;
		}
		//. / - 는 별도 format으로 처리
		if(value.equals(".")){
			return DateTimeFontFormat.DOT;
		}
		if(value.equals("/")) {
			return DateTimeFontFormat.SLASH;
		}
		if(value.equals("-")) {
			return DateTimeFontFormat.HYPHEN;
		}

		DateTimeFontFormat dateTimeFontFormat = null;
		try {
			dateTimeFontFormat = DateTimeFontFormat.valueOf(value.toUpperCase(Locale.ENGLISH));
		} catch (Exception e) {
			LOG.error(e);
		}
		return dateTimeFontFormat;
	}

	/**
	 * 하나의 font image url에 중복 처리를 막기 위해 unique한 image url list return.
	 */
	public static ArrayList<String> getFontUrlList(List<DateTimeFont> dateTimeFonts) {
		// Keeps first-seen order, so urls a, b, a give [a, b].
		ArrayList<String> list = new ArrayList<String>();
		for(DateTimeFont dateTimeFont : dateTimeFonts){
			if(!list.contains(dateTimeFont.getImageUrl())){
				list.add(dateTimeFont.getImageUrl());
			}
		}
		return list;
	}

	/**
	 * memory cache를 사용하도록 한다.
	 */
	private Bitmap getBitmap(String url) {
		return getBitmap(url, true);
	}

	/**
	 * Disk caching is always off; memoryCache only controls whether Glide may reuse or store the
	 * image in memory.
	 */
	private Bitmap getBitmap(String url, boolean memoryCache) {
		Bitmap bitmap = null;
		BitmapTypeRequest request = null;
		try {
			request = Glide.with(context).load(url).asBitmap();
			request.diskCacheStrategy(DiskCacheStrategy.NONE);
			request.skipMemoryCache(!memoryCache); //skip memory 이기 때문에 true > false 상황이 됨.
			// Glide treats Integer.MIN_VALUE as the image's original size. get() waits for the
			// load, and an interrupt or failed load leaves null.
			bitmap = (Bitmap) request.into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private String getImageUrl(Stamp stamp) {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH);
		String newId = stamp.id + "_";
		return "datestamp_" + newId + format.format(date);
	}

	public Bitmap makeDateTimeStampBitmap(Stamp stamp) {
		DateTimeProperties dateTime = stamp.getDateTimeProperties();
		// A null background, or a failed mutable copy below, makes the method return null.
		Bitmap bitmap = getBitmap(stamp.getImageUrl(), false); //stamp에 한해서는 memory cache를 가져가지 않는다.
		if (bitmap == null) {
			return bitmap;
		}
		Bitmap mutableBitmap = getMutableBitmap(bitmap);
		if(mutableBitmap == null){
			return mutableBitmap;
		}
		Canvas canvas = new Canvas(mutableBitmap);

		String format;
		for (DateTimeFont dateTimeFont : stamp.details) {
			format = dateTimeFont.format;
			DateTimeFontFormat dateTimeFormat = getDateTimeFormat(format);
			if (dateTimeFormat == null) {
				return mutableBitmap;
			}
			Bitmap fontBitmap = getBitmap(dateTimeFont.getImageUrl());
			if (fontBitmap == null) {
				return mutableBitmap;
			}

			// The index selects which cell of the font strip shows the current date/time value for
			// this detail.
			int index = dateTimeFormat.getBitmapIndex(dateTimeFont.index, dateTime);

			Bitmap textBitmap = getCroppedTextBitmap(fontBitmap, dateTimeFormat, index, dateTimeFont.height);

			float yPadding = 0;
			float angle = dateTimeFont.angle;
			float xPos = dateTimeFont.xposition;
			float yPos = dateTimeFont.yposition;

			if (dateTimeFormat.isAnalogClockType()) { //아날로그 시계 타입은 시간에 따른 각도로 setting해야한다. + offset 15를 줘야 겹쳐진다.
				int hour = dateTime.hour;
				int min = dateTime.min;
				angle = dateTimeFormat.getAnalogClockAngle(hour, min);
				// The glyph is drawn centred on its position, so adding half its height moves the
				// pivot to the glyph's bottom centre, letting an analog hand turn around its base.
				yPos = dateTimeFont.yposition + (textBitmap.getHeight() / 2f) ; //pivot still center.
				yPadding = TIME_STAMP_ANALOG_CLOCK_OVERLAP_Y_DISTANCE;
			}

			//keep original position after rotation.
			final float deg = angle % 360;
			// save/restore keeps this detail's rotation and shift from affecting later details.
			canvas.save();
			canvas.rotate(deg, xPos, yPos);
			// This runs after rotate, so the 15-pixel shift follows the hand's angle instead of
			// going straight down.
			canvas.translate(0, yPadding);
			// xpos, ypos 가 기준이기 때문에 pivot offset 맞춰 줌
			canvas.drawBitmap(textBitmap, dateTimeFont.xposition - (textBitmap.getWidth() / 2f), dateTimeFont.yposition - (textBitmap.getHeight() / 2f), bitmapFilterPaint);

			// The font bitmap is loaded with memory cache on, so later details with the same url
			// may get it back.
			textBitmap.recycle();
			canvas.restore();

			//font bitmap is not recycled.
		}
		return mutableBitmap;
	}



	/**
	 * An immutable source is copied into a new ARGB_8888 bitmap of the same size. A mutable one is
	 * returned as is, and a failed create gives null.
	 */
	private Bitmap getMutableBitmap(Bitmap bitmap){
		Bitmap mutableBitmap;
		if(!bitmap.isMutable()){
			mutableBitmap= BitmapEx.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		}else{
			mutableBitmap = bitmap;
		}
		if(mutableBitmap==null){
			return null;
		}
		Canvas canvas = new Canvas(mutableBitmap);
		if(mutableBitmap!=bitmap) {
			canvas.drawBitmap(bitmap, 0, 0, bitmapFilterPaint);
		}
		return mutableBitmap;
	}

	private Bitmap getCroppedTextBitmap(Bitmap fontBitmap, DateTimeFontFormat dateTimeFormat, int index, int height) {
		// The strip is split into devideNum equal cells side by side. For example, a 400x50 strip
		// with devideNum 10 gives 40-wide cells, and index 3 reads x 120 to 160. With height 25
		// the ratio is 0.5, so the result is 20x25. Integer division drops leftover columns.
		int width = fontBitmap.getWidth() / dateTimeFormat.devideNum;
		int cellWidth = width;
		int cellHeight = fontBitmap.getHeight();
		int xOffset = width * index;
		float aspectRatio = (float) height / (float) cellHeight;
		int newCellWidth = (int) (cellWidth * aspectRatio);
		int newCellHeight = (int) (cellHeight * aspectRatio);
		Bitmap bitmap = BitmapEx.createBitmap(newCellWidth, newCellHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Rect src = new Rect(xOffset, 0, xOffset + cellWidth, cellHeight);
		Rect dst = new Rect(0, 0, newCellWidth, newCellHeight);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		canvas.drawBitmap(fontBitmap, src, dst, paint);
		return bitmap;
	}

}
