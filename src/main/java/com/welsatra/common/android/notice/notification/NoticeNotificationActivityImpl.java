/*
 * Shows the pending notices from NotificationDataManager.getLastNoticeList() one at a time inside
 * a host activity. On each resume, and after each notice is handled, showNoticesByOrder picks the
 * first notice whose open/close window is current. Depending on its type, it shows that notice as
 * a full-screen page, shows it as a dialog, or drops it, and it finishes the activity once none
 * remain. Handlers mark a notice read and remove it from that shared list before looping again, so
 * that removal is what moves the sequence forward. NotificationManager holds the shared running
 * flag and the activity instance that the link handlers open URLs from.
 */
package com.welsatra.common.android.notice.notification;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.welsatra.common.android.notice.AbstractLineNoticeListener;
import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.commons.LogObject;
import com.welsatra.common.android.notice.commons.StringUtils;
import com.welsatra.common.android.notice.notification.control.NotificationDataManager;
import com.welsatra.common.android.notice.notification.model.NotificationData;
import com.welsatra.common.android.notice.notification.model.NotificationType;
import com.welsatra.common.android.notice.notification.util.NotificationUtil;
import com.welsatra.common.android.notice.notification.util.NotificationUtil.ValidDateOption;
import com.welsatra.common.android.notice.notification.view.DialogBuilder;
import com.welsatra.common.android.notice.notification.view.EventPageBaseView;
import com.welsatra.common.android.notice.notification.view.EventPageBaseView.EventPageListener;
import com.welsatra.common.android.notice.notification.view.EventPageView;
import com.welsatra.common.android.notice.notification.view.SystemDialogBuilder;
import com.welsatra.common.android.notice.res.NoticeLanguage;
import com.welsatra.common.android.notice.util.LanLinkUtil;

import java.util.List;

public class NoticeNotificationActivityImpl {
	
	private static LogObject log = new LogObject("LAN-Activity");				
	
	private Activity activity;
	
	/**
	 * The notice being shown; the page close and read handlers act on it.
	 */
	private NotificationData currentNotification = null;
	/**
	 * Kept so onPause can dismiss whatever dialog is on screen.
	 */
	private Dialog mCurrentDialog = null;

	private EventPageBaseView eventPage = null;

	/**
	 * onCreate sets running to true, so a first onResume leaves this false; after onPause clears
	 * running, the next onResume sets it true. Only that second case triggers a server resync for
	 * update and maintenance notices.
	 */
	private boolean mIsShowingResumed = false;

	
	public NoticeNotificationActivityImpl(Activity act){
		activity = act;
	}

	public void onCreate(Bundle savedInstanceState) {
		
		log.debug("NoticeNotificationActivity onCreate");
		// Registers this activity so the link listeners can start browsers and stores from it.
		NotificationManager.setRunning(true);
		NotificationManager.setNotificationInstance(activity);
		
		//Orientationの指定
		if (NotificationConfig.getOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED){
			activity.setRequestedOrientation(NotificationConfig.getOrientation());
		}
	}
	
	public void onResume() {

		log.debug("NoticeNotificationActivity onResume");
		if (!NotificationManager.isRunning()){
			NotificationManager.setRunning(true);
			mIsShowingResumed = true;
		}			
		
		List<NotificationData> noticeList = NotificationDataManager.getLastNoticeList();

		// Nothing to show, so the listener is told and the activity closes at once.
		if (noticeList == null || noticeList.isEmpty()){
			finishWithEvent();
		}else{
			log.debug("onResume noticeList cnt:" + noticeList.size());
			showNoticesByOrder();
		}
	}

	public void onPause() {

		log.debug("NoticeNotificationActivity onPause");
		NotificationManager.setRunning(false);
		mIsShowingResumed = false;
		
		// The dismissed notice stays in the list, so the next onResume rebuilds the dialog for it.
		if (mCurrentDialog != null){
			if (mCurrentDialog.isShowing()){
				mCurrentDialog.dismiss();
			}
		}

	}

	public void onDestroy() {

		log.debug("NoticeNotificationActivity onDestroy");
		// Clears the shared instance so no link handler uses a destroyed activity.
		NotificationManager.setNotificationInstance(null);	
		
		if (eventPage != null){
			((ViewGroup) eventPage).removeAllViews();
			eventPage = null;
		}
		
		mCurrentDialog = null;

		currentNotification = null;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the back key is reported as handled; every other key falls through to default
		// handling.
		boolean isUsed = true;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 戻るキーの場合
			closeEventWebView();
			break;

		default:
			isUsed = false;
			break;
		}

		return isUsed;
	}

	

	private synchronized void showNoticesByOrder(){

		List<NotificationData> noticeList = NotificationDataManager.getLastNoticeList();

		if ((noticeList == null) || noticeList.isEmpty()){
			finishWithEvent();
			return;
		}

		NotificationData current = null;

		// List order decides priority, and the first notice inside its window wins. Example: for
		// [A closed yesterday, B open now], B is shown and A stays in the list untouched.
		for(NotificationData noticeData : noticeList ) {
			 
			if (NotificationUtil.isValidDate(noticeData.getOpen(), noticeData.getClose(), ValidDateOption.BETWEEN_OPEN_CLOSE)){				
				current = noticeData;
				break;
			}
		}
		
		// A non-empty list whose notices are all outside their windows still ends the activity.
		if (current == null){
			finishWithEvent();
			return;
		}
		
		log.debug("show notice id:" + current.getId() + " type:" + current.getType() + " title:" + current.getTitle());

		currentNotification = current;
		
		NotificationType type = current.getType();
		
		switch (type) {
		
			case page:
				
				showPageNotice(current);
				break;
				
			case banner2:

				showBannerNotice2(current);			
				break;

			// This branch takes system, update, forceupdate and maintenance notices;
			// showPopupNotice drops any other type.
			default:
				
				showPopupNotice(current);
				break;
		}
	}

	
	private void finishWithEvent(){

		AbstractLineNoticeListener listener = LineNoticeConfig.getListener();
		
		if (listener != null){
			listener.onFinishShowNotifications();
		}
		
		activity.finish();
	}
	
	
	private void showPageNotice(NotificationData pageData){
		
		// Clears the previous page's children before a new page view replaces it.
		if (eventPage != null){
			((ViewGroup) eventPage).removeAllViews();
		}
		
		// EventPage 生成
		eventPage = new EventPageView(activity);		
		eventPage.setEventListener(new Listener());		
		
		RelativeLayout.LayoutParams parentsL = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// The page becomes the whole content view and fills the screen.
		activity.setContentView(eventPage, parentsL);

		eventPage.showView(pageData.getContentUrl());
	}
	
	private void showBannerNotice2(NotificationData data){
		
		// bannerはcore表示時は表示しない。
		NotificationDataManager.getLastNoticeList().remove(data);
		// banner2 notices are removed without being shown or marked read, then the next notice is
		// picked recursively.
		showNoticesByOrder();
	}
	
	private void showPopupNotice(NotificationData data){
		
		Dialog dialog = null;
		
		NotificationType type = data.getType();
        
		switch (type) {
		case system:

			dialog = makeNomalNotice(data);
			break;
			
		case update:
	
			dialog = makeUpdateNotice(data);
			break;

		case forceupdate:

			// Forced updates and maintenance ask the server again before showing, but only after a
			// pause and resume.
			updateNotifications();
 			
			dialog = makeUpdateNotice(data);
			break;

		case maintenance:
	
			updateNotifications();
			
			dialog = makeMaintenanceNotice(data);
			break;

		default:
			log.debug("showPopupNotice unknown type " + type.name());
			break;
		}
		
		// A null dialog means an unhandled type; removing it keeps the loop from picking the same
		// notice forever.
		if (dialog == null){
			NotificationDataManager.getLastNoticeList().remove(data);
			showNoticesByOrder();
			return;
		}
		
		// A touch outside never closes the dialog; only the buttons and, when cancelable, the back
		// key do.
		dialog.setCanceledOnTouchOutside(false);

		mCurrentDialog = dialog;
		
		if (mCurrentDialog != null){
			// A failed show is only logged, and the notice remains in the list for the next
			// resume.
			try {
				mCurrentDialog.show();
			} catch (Exception e) {
				log.error("showPopupNotice e:" + e);
			}
		}
	}
	
	private synchronized void readEventWebView(){

		// Marks the page read and removes it, but the page stays on screen until it is closed.
		NotificationUtil.notifytReadNotification(currentNotification.getId(), currentNotification.isRepeat());
		NotificationDataManager.getLastNoticeList().remove(currentNotification);
	}

	
	private synchronized void closeEventWebView(){
		
		// With no page shown, this only re-evaluates the list; with a page, it marks it read,
		// removes it and hides the view first.
		if (eventPage != null){

			NotificationUtil.notifytReadNotification(currentNotification.getId(), currentNotification.isRepeat());
			NotificationDataManager.getLastNoticeList().remove(currentNotification);

			eventPage.setVisibility(View.GONE);
			((ViewGroup) eventPage).removeAllViews();
		}
		
		showNoticesByOrder();
	}

	//リスナー
	private class Listener implements EventPageListener
	{
		@Override
		public void onClickClose(){
			closeEventWebView();
		}

		@Override
		public void onReadEvent(){
			readEventWebView();
		}
	}

	
	private DialogBuilder selectDialogBuilder(){

			// Every dialog is built by SystemDialogBuilder.
			return new SystemDialogBuilder(activity);

	}
	
	private void updateNotifications(){
		
		log.debug("updateNotifications mIsShowingResumed " + mIsShowingResumed);
		
		// On a fresh start no resync happens; only a display resumed after a pause calls the
		// server again.
		if (mIsShowingResumed){				
			// Update系の後は再度checknoticeする
			NotificationManager.syncNoticeWithServer();
		}	
		
	}
	
	private Dialog makeNomalNotice(NotificationData notice){

		DialogBuilder builder = selectDialogBuilder();		
		
		builder.setTitle(notice.getTitle());
		builder.setMessage(notice.getBody());
		// Buttons depend on the format code: 2 gives link and close; 3 gives later and
		// do-not-show; 4 gives link, later and do-not-show; any other value gives a single OK.
		builder.setCancelable(true);
		
		//ダイアログのボタンを設定
		if (notice.getFormat() == 2){ //LINKあり
			
			builder.setPositiveButton(NoticeLanguage.getString("go_link"), new NormalLinkButtonClickListener(notice));
			builder.setNegativeButton(NoticeLanguage.getString("close"), new NormalCloseButtonClickListener(notice));
			
		}else if (notice.getFormat() == 3){ //LINKなし・2ボタン表示
			
			builder.setPositiveButton(NoticeLanguage.getString("later"), new NormalCloseButtonClickListener(notice));
			builder.setNegativeButton(NoticeLanguage.getString("do_not_show"), new DontShowAgainButtonListener(notice));

		}else if (notice.getFormat() == 4){ //LINKあり
			
			builder.setPositiveButton(NoticeLanguage.getString("go_link"), new NormalLinkButtonClickListener(notice));
			builder.setNeutralButton(NoticeLanguage.getString("later"), new NormalCloseButtonClickListener(notice));
			builder.setNegativeButton(NoticeLanguage.getString("do_not_show"), new DontShowAgainButtonListener(notice));

		}else{

			builder.setPositiveButton(NoticeLanguage.getString("ok"), new NormalCloseButtonClickListener(notice));
		}
		
		// The back key is treated like close: the notice is marked read and the next one is shown.
		builder.setOnCancelListener(new NormalCancelListener(notice));
		
		return builder.create();
	}
	
	private Dialog makeUpdateNotice(NotificationData notice){

		DialogBuilder builder = selectDialogBuilder();
		
		builder.setTitle(notice.getTitle());
		builder.setMessage(notice.getBody());

		if (notice.getType() == NotificationType.forceupdate){
			
			// A forced update cannot be cancelled and has one button and no cancel listener, so
			// the notice is never marked read from this dialog.
			builder.setCancelable(false);
			builder.setPositiveButton(NoticeLanguage.getString("update"), new ForceUpdateLinkButtonListener(notice));
			
		}else{
			
			builder.setCancelable(true);
			builder.setPositiveButton(NoticeLanguage.getString("update"), new UpdateLinkButtonClickListener(notice));
			
			//ダイアログのボタンを設定
			if (notice.getFormat() == 2){				
				
				// Format 2 adds later and do-not-show; any other format gets a single close
				// button.
				builder.setNeutralButton(NoticeLanguage.getString("later"), new NormalCloseButtonClickListener(notice));
				builder.setNegativeButton(NoticeLanguage.getString("do_not_show"), new DontShowAgainButtonListener(notice));
				
			}else{
				
				builder.setNegativeButton(NoticeLanguage.getString("close"), new NormalCloseButtonClickListener(notice));				
			}	

			builder.setOnCancelListener(new NormalCancelListener(notice));
		}
		
		return builder.create();
	}

	private Dialog makeMaintenanceNotice(NotificationData notice){

		DialogBuilder builder = selectDialogBuilder();

		builder.setTitle(notice.getTitle());
		builder.setMessage(notice.getBody());
		// Cancelling does not move on to the next notice; TerminateCancelListener sends the app to
		// the background instead.
		builder.setCancelable(true);

		//ダイアログのボタンを設定
		if (notice.getFormat() == 2){
			builder.setPositiveButton(NoticeLanguage.getString("show_contents"), new LinkAndTerminateButtonClickListener(notice));
		}

		builder.setNegativeButton(NoticeLanguage.getString("terminate"), new TerminateButtonListener());
		
		// Whitelisted users get an extra button that closes the notice like a normal popup and
		// continues the sequence.
		if (NotificationUtil.isWhiteListMaintenance(notice)){
			builder.setNeutralButton("WhiteListUser", new NormalCloseButtonClickListener(notice));
		}

		builder.setOnCancelListener(new TerminateCancelListener(notice));
		
		return builder.create();
	}
	
	//メンテナンスの前のアプリを落とす
	private void forceFinishApplication(){
		
		// Moves the whole task to the back without finishing the activity, so the remaining
		// notices are still listed on return.
		activity.moveTaskToBack(true);

		AbstractLineNoticeListener listener = LineNoticeConfig.getListener();
		
		if (listener != null){
			listener.onMoveTaskToBack();
		}
	}

	private class TerminateCancelListener  implements Dialog.OnCancelListener {
		
		/**
		 * The notice argument is ignored.
		 */
		public TerminateCancelListener(NotificationData notice){

		}
		
		@Override
		public void onCancel(DialogInterface dialog){

			forceFinishApplication();			
		}		
	}
	
	private class TerminateButtonListener  implements DialogInterface.OnClickListener {
		
		public TerminateButtonListener(){
			
		}		
		@Override
		public void onClick(DialogInterface dialog, int whichButton){
			dialog.dismiss();
			
			forceFinishApplication();			
		}
	}

	private class LinkAndTerminateButtonClickListener  implements DialogInterface.OnClickListener {
		
		private NotificationData mNotice;
		
		public LinkAndTerminateButtonClickListener(NotificationData notice){
			mNotice = notice;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int whichButton){
			dialog.dismiss();
			
			// The maintenance notice is neither marked read nor removed, so it appears again on
			// the next resume.
			LanLinkUtil.sendToBrowser(NotificationManager.getNotificationInstance(), mNotice.getLinkUrl());
			
			//メンテナンスに関しては表示させた時点で既読にはしない
			
			forceFinishApplication();			
		}		
	}
	
	// 通常のポップアップのキャンセルボタン
	private class NormalCancelListener  implements Dialog.OnCancelListener {
		
		/**
		 * Cancel marks the notice read using its repeat flag, then continues with the next notice.
		 */
		private NotificationData mNotice;
		public NormalCancelListener(NotificationData notice){
			mNotice = notice;
		}
		
		@Override
		public void onCancel(DialogInterface dialog){

			NotificationUtil.notifytReadNotification(mNotice.getId(), mNotice.isRepeat());
			NotificationDataManager.getLastNoticeList().remove(mNotice);
			showNoticesByOrder();
		}
		
	}
	
	// 通常のポップアップのOKボタン
	private class NormalCloseButtonClickListener implements DialogInterface.OnClickListener {

		protected NotificationData mNotice;
		
		public NormalCloseButtonClickListener(NotificationData notice) {
			mNotice = notice;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {

			dialog.dismiss();

			// The notice must leave the list before showNoticesByOrder runs, or the same notice
			// would be picked again.
			NotificationUtil.notifytReadNotification(mNotice.getId(), mNotice.isRepeat());
			NotificationDataManager.getLastNoticeList().remove(mNotice);

			showNoticesByOrder();
		}
	}
	
	// 通常のポップアップのリンクボタン
	private class NormalLinkButtonClickListener extends NormalCloseButtonClickListener {
		
		public NormalLinkButtonClickListener(NotificationData notice) {
			super(notice);
		}
		
		/**
		 * The superclass runs first, so the notice is marked read and the next one is already
		 * chosen before the link opens. The URL is then offered to the web handler, then the link
		 * handler, then the app, stopping at the first check that returns true.
		 */
		public void onClick(DialogInterface dialog, int whichButton){

			super.onClick(dialog, whichButton);

			String url = mNotice.getLinkUrl();
			
			log.debug("NormalLinkButton url -> " + url);
			
			if (StringUtils.isEmpty(url)) {
				return;
			}

			boolean isFinished = false;
			
			isFinished = LanLinkUtil.checkAndExecuteWebLink(NotificationManager.getNotificationInstance(), url);
			if (isFinished)
				return;
			
			isFinished = LanLinkUtil.checkAndExecuteLanLink(NotificationManager.getNotificationInstance(), url);
			if (isFinished)
				return;

			LanLinkUtil.sendLinkToApp(url);
		}

	}
	
	// DONOT表示ボタン
	private class DontShowAgainButtonListener implements DialogInterface.OnClickListener {

		private NotificationData mNotice;
		
		public DontShowAgainButtonListener(NotificationData notice) {
			mNotice = notice;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			dialog.dismiss();
			
			// Passes false as the repeat flag whatever the notice says, unlike the close and
			// cancel paths.
			NotificationUtil.notifytReadNotification(mNotice.getId(), false);
			NotificationDataManager.getLastNoticeList().remove(mNotice);
			showNoticesByOrder();
		}
	}
	
	// 更新ダイアログのリンクボタン(既読にした後アプリストアに飛ばす）・強制が出ない場合のみ
	private class UpdateLinkButtonClickListener extends NormalCloseButtonClickListener {
		
		public UpdateLinkButtonClickListener(NotificationData notice) {
			super(notice);
		}
		
		@Override
		public void onClick(DialogInterface dialog, int whichButton){

			// After the normal close handling, the market link is tried first; if that check
			// returns false, the browser opens linkUrl.
			super.onClick(dialog, whichButton);
			
			// WEB 更新
			String link = mNotice.getLinkUrl();
			String marketUrl = mNotice.getMarketAppLink();
			
			log.debug("UpdateLinkButtonClickListener linkUrl:" + link + " marketUrl:" + marketUrl);
			
			boolean isFinished = LanLinkUtil.checkAndExecutePlayStore(NotificationManager.getNotificationInstance(), marketUrl);
			if (isFinished)
				return;
			
			LanLinkUtil.sendToBrowser(NotificationManager.getNotificationInstance(), link);
		}		
	}
	
	// 強制更新ダイアログのリンクボタン
	private class ForceUpdateLinkButtonListener  implements DialogInterface.OnClickListener {
		
		/**
		 * Used for forced updates; the notice is not marked read or removed, so the dialog returns
		 * on every resume.
		 */
		private NotificationData mNotice;
		public ForceUpdateLinkButtonListener(NotificationData notice){
			mNotice = notice;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int whichButton){
			dialog.dismiss();
			
			// 強制更新は既読処理は行わない（未読のまま残す）
			
			String link = mNotice.getLinkUrl();
			String marketUrl = mNotice.getMarketAppLink();			
			log.debug("ForceUpdateLinkButtonListener linkUrl:" + link + " market:" + marketUrl);
			
			// アプリストアを開く
			boolean isFinished = LanLinkUtil.checkAndExecutePlayStore(NotificationManager.getNotificationInstance(), marketUrl);			
			
			// If the store could not be opened, the browser opens linkUrl, or marketUrl when
			// linkUrl is empty.
			if (!isFinished){
				String url = link;
				
				if (StringUtils.isEmpty(link)){
					url = marketUrl;
				}
				
				LanLinkUtil.sendToBrowser(NotificationManager.getNotificationInstance(), url);
			}

			// The app is always sent to the background after this button, whether or not a store
			// or browser opened.
			forceFinishApplication();
		}		
	}

}
