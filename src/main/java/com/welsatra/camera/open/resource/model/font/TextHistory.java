/*
 * Holds one saved text entry: its lines of content plus the font type, id, format, scale and size
 * used to draw them. The content lines live in memory as a list and are flattened to and from a
 * single CSV line through getContent and setContent, so one text value can hold several lines. The
 * font file is found by passing fontId and fontFormat to the fontType.
 */
package com.welsatra.camera.open.resource.model.font;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.welsatra.common.android.utils.model.BaseModel;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.naver.android.commons.lang.LogObject;

public class TextHistory extends BaseModel {
	
	static final LogObject LOG = new LogObject("database");
	
	public String name;
	public FontType fontType = FontType.SYSTEM; 
	public FontFormat fontFormat = FontFormat.TTF;
	public String fontId;
	public float scale;
	private List<String> contentList = new ArrayList<String>();
	public float fontSize;
	
	public TextHistory() {
		super();
	}

	public TextHistory(String name, List<String> contentList, String fontId,
			FontType fontType, FontFormat fontFormat, float scale, float fontSize) {
		super();
		this.name = name;
		this.fontId = fontId;
		this.contentList = contentList;
		this.fontType = fontType;
		this.fontFormat = fontFormat;
		this.scale = scale;
		this.fontSize = fontSize;
	}
	
	/**
	 * Shortcut for downloaded fonts: the numeric id becomes its decimal string, so 42 is stored as
	 * "42", and fontType is fixed to DOWNLOADED.
	 */
	public TextHistory(String name, List<String> content, long fontId, FontFormat fontFormat, float scale, float fontSize){
		this(name, content, Long.toString(fontId), FontType.DOWNLOADED, fontFormat, scale, fontSize);
	}
	
	public void setContentList(List<String> contentList) {
		this.contentList = contentList;
	}

	public List<String> getContentList() {
		return contentList;
	}

	public File getFontPath() {
		return fontType.getFontPath(fontId, fontFormat);
	}
	
	// Serializes the content list as a single CSV line
	public String getContent(){  
		// Stays empty if writing fails, so a caller gets an empty string and a logged warning
		// rather than an exception.
		String content = "";
		StringWriter sw = new StringWriter();
		try {
			CSVWriter w = new CSVWriter(sw);
			String[] array = contentList.toArray(new String[contentList.size()]);
			w.writeNext(array);
			w.close();
			content = sw.getBuffer().toString();
		} catch (IOException e) {
			LOG.warn(e);
		}
		return content;
	}
	
	public void setContent(String content){
		StringReader reader = new StringReader(content);
		CSVReader r = new CSVReader(reader);
		try {
			String[] array = r.readNext();
			r.close();
			// Copying into a new ArrayList keeps the list growable, which the fixed-size
			// Arrays.asList view is not. On an IOException the previous list is kept.
			contentList = new ArrayList<String>(Arrays.asList(array));
		} catch (IOException e) {
			LOG.warn(e);
		}
	}
}
