/*
 * Collects the notification types to show, creating the list lazily on the first add.
 */
package com.welsatra.common.android.notice.model;

import com.welsatra.common.android.notice.notification.model.NotificationType;

import java.util.ArrayList;
import java.util.List;

/**
 * 공지/알림 설정 옵션
 */
public class NoticeOption {
	
    /**
     * 보일 타입
     */
	public List<NotificationType> notificationTypes = null;
	
	/**
	 * addDefaultType
	 */
	public void addDefaultType(){
    	if(notificationTypes == null){
    		notificationTypes = new ArrayList<NotificationType>();    	
    	}
    	
		// Adds five fixed types; the list accepts duplicates, so calling this twice, or after
		// adding one of them with addShowingType, repeats entries.
		notificationTypes.add(NotificationType.update);
		notificationTypes.add(NotificationType.system);
		notificationTypes.add(NotificationType.forceupdate);
		notificationTypes.add(NotificationType.maintenance);
		notificationTypes.add(NotificationType.page);
	}
	
	/**
	 * addShowingType
	 * @param notiType - 보일 타입
	 */
	public void addShowingType(NotificationType notiType){
    	if(notificationTypes == null){
    		notificationTypes = new ArrayList<NotificationType>();    	
    	}
		
    	// Appends without any check, including for null.
    	notificationTypes.add(notiType);		
	}
}
