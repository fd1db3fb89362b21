/*
 * Downloads one image over HTTP on a background thread and stores its bytes in the notification
 * database, keyed by the image URL and the notice id. doInBackground sends a plain GET with Apache
 * HttpClient and reads the whole body into memory. It returns null for an empty URL, a non-200
 * status, a missing entity or any exception. onPostExecute writes only non-null results through
 * NotificationPrefDBHelper.
 */
package com.welsatra.common.android.notice.notification;

import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.commons.CustomAsyncTask;
import com.welsatra.common.android.notice.commons.LogObject;
import com.welsatra.common.android.notice.commons.StringUtils;
import com.welsatra.common.android.notice.notification.db.NotificationPrefDBHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageDownloadTask  extends CustomAsyncTask<Void, Void, byte[]> {

	private static LogObject log = new LogObject("LAN-NotificationTask");

	/**
	 * Both fields are set once in the constructor and read on both the background and the result
	 * side.
	 */
	String 	imageUrl;
	long 	notiId;

	public ImageDownloadTask(String imageUrl, long notiId)
	{
		this.imageUrl = imageUrl;
		this.notiId = notiId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected byte[] doInBackground(Void... params) {
		log.debug("ImageDownloadTask start " + imageUrl);

		byte [] result;

		// An empty URL yields null without any network call, so nothing is written to the
		// database.
		if (StringUtils.isEmpty(imageUrl)){
			return null;
		}


		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(imageUrl);

		try{
			HttpResponse httpResponse = httpClient.execute(getRequest);
			int responseCode = httpResponse.getStatusLine().getStatusCode();

			// Any status other than 200 counts as failure; a redirect status, for example, returns
			// null here.
			if (responseCode != HttpStatus.SC_OK) {
				return null;
			}

			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity == null) {
				return null;
			}

			InputStream inputStream = null;
			try {
				inputStream = httpEntity.getContent();

				int bytesRead = -1;
				// 1024 * 1024 = 1,048,576 bytes is only the size of each read chunk; the output
				// stream grows to hold the whole body, so the total size is not limited.
				int lenMax = 1024 * 1024 * 1;
				byte[] buf = new byte[lenMax];

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while ((bytesRead = inputStream.read(buf)) != -1) {
					bos.write(buf, 0, bytesRead);
				}
				
				inputStream.close();

				result = bos.toByteArray();
				log.debug("ImageDownload Success " + imageUrl);
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
				// consumeContent releases whatever is left of the entity, so the connection is not
				// left half read.
				httpEntity.consumeContent();
			}
		}catch(Exception e){
			log.error("ImageDownloadTask ", e);
			return null;
		}

		return result;
	}

	protected void onPostExecute(byte[] result) {

		// Only a successful download reaches the database; a failed one leaves no row.
		if (result != null) {
			NotificationPrefDBHelper db = new NotificationPrefDBHelper(LineNoticeConfig.getContext());
			db.insertBannerImg(imageUrl, notiId, result);
		}
		super.onPostExecute(result);
	}
}
