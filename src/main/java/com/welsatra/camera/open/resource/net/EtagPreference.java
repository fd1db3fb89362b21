package com.welsatra.camera.open.resource.net;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * 간단한 Etag 저장을 위한 SharedPreference 래퍼입니다.  
 * SharedPreference와 달리 이 모델은 해당 키에 대한 저장을 바로 수행합니다. apply 나 commit 따위를 직접호출할 필요가 없습니다.  
 *
 * */
public class EtagPreference {
	/** ETag 정보를 저장하기 위한 SharedPreferences 파일 명 **/
	public static final String PREFERENCE_FILE_NAME = "cameraEtag";
	/** ETag 정보를 저장할 때 키값 앞에 붙는 접두사의 상수 값 **/ 
	public static final String PREF_KEY_ETAG_PREFIX = "etag_prefix_";
	/** ETag 저장에 쓰일 Preference파일명의 접미사 */
	final String prefNamePostfix;
	
    
	private Context context;

	/**
	 * 생성자
	 * @param context 사용할 context
	 */
	public EtagPreference( Context context, String prefNamePostfix){
	    this.context = context;
	    this.prefNamePostfix = prefNamePostfix; 
	}
	
	public EtagPreference( Context context){
	    this(context,"");
	}
	
	/**
	 * etag 값을 preference에 설정한다
	 * @param key
	 *            설정할 Etag 값
	 * @param value
	 *            해당 etag 값
	 */
	public void setEtag( int key, String value) {
	    
	    // The file name is the fixed name plus the postfix, so instances with different postfixes
	    // keep separate ETag sets; an empty postfix uses the bare name.
	    SharedPreferences pref = context.getSharedPreferences(EtagPreference.PREFERENCE_FILE_NAME+prefNamePostfix,Context.MODE_MULTI_PROCESS);
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putString(getEtagPrefKey(key),value);
	    
	    // commit writes synchronously, so the value is stored once this method returns, at the
	    // cost of blocking the caller.
	    editor.commit();
	}
	
	 /**
     * etag 값을 preference로 부터 읽어옴. 존재하지 않을경우 null
     * @param key
     *            설정할 Etag 값
     * @return 해당 etag 값 . 없으면 null
     */
	public String getEtag (int key) {
		// MODE_MULTI_PROCESS is requested on each call so values written by other processes can be
		// seen.
		SharedPreferences pref = context.getSharedPreferences(EtagPreference.PREFERENCE_FILE_NAME+prefNamePostfix, Context.MODE_MULTI_PROCESS);
		return 	pref.getString(getEtagPrefKey(key), null);
		
	}
	
	/**
	 * 이 Preference파일에 저장된 모든 Etag 데이타 지운다.
	 */
	public void clear() {
		SharedPreferences pref = context.getSharedPreferences(EtagPreference.PREFERENCE_FILE_NAME+prefNamePostfix, Context.MODE_MULTI_PROCESS);
		// Removes every key in this file only, not other postfixed files.
		pref.edit().clear().commit();
	}
	
	/**
	 * etag값을 이 Preference에 설정하기 위한 키값을 얻는다.
	 * @param key
	 * @return
	 */
	private static String getEtagPrefKey (int key) {
		// An int key of 5 becomes "etag_prefix_5".
		return PREF_KEY_ETAG_PREFIX+key;
	}

}
