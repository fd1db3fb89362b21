/*
 * Holds the state of one recording session: output and temporary file paths, an ordered list of
 * clips, timing values and the recording status. reset creates a matching set of timestamped file
 * names and one empty clip; addClip appends clips, and the last clip in the list is always the
 * current one, whose duration stopClip fills in. Total time is the sum of clip durations. Preview
 * getters return the single clip's files when there is exactly one clip and the merged temporary
 * files otherwise. The model can be saved either as a Parcel or as Gson JSON inside a Bundle.
 */
package com.welsatra.camera.open.shooting.record.model;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.shooting.model.Orientation;
import com.welsatra.camera.open.shooting.record.utils.VideoFileUtil;
import com.google.gson.Gson;
import com.linecorp.b612.android.filter.oasis.utils.Size;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoModel implements Parcelable {
	public static final String PREFIX_TEMP = "lc.temp.";
	private static final String PREFIX_VIDEO = "linecamera_video_";
	private static final String AUDIO_TEMP_EXT = ".pcm";
	private static final String AAC_TEMP_EXT = ".aac";
	private static final String MP4_EXT = ".mp4";
	public static final String VIDEO_TEMP_EXT = ".dat";
	private static final String KEY_STATE = "key.videomodel";

	/**
	 * Volatile, so a cancel flag written on one thread is visible to other threads that read it.
	 */
	private volatile boolean isCancel;

	private boolean disableAudio;
	private boolean checkDoneAudioPermission;

	public VideoModel() {
	}

	private File tempVideoFile;
	private File watermarkVideoFile;
	private File tempAudioFile;
	private File tempAudioAACFile;
	private File mergeListFile;
	private File saveFile;

	/**
	 * Must read fields in exactly the order writeToParcel writes them. needToBusPaused,
	 * saveRequest, checkDoneAudioPermission and isCancel are not in the parcel, so they come back
	 * with their default values.
	 */
	protected VideoModel(Parcel in) {
		saveFile = (File) in.readSerializable();
		tempVideoFile = (File) in.readSerializable();
		watermarkVideoFile = (File) in.readSerializable();
		tempAudioFile = (File) in.readSerializable();
		tempAudioAACFile = (File) in.readSerializable();
		mergeListFile = (File) in.readSerializable();
		beginTime = in.readLong();
		pausedTime = in.readLong();
		pausedDuration = in.readLong();
		duration = in.readLong();
		int tmpRecordStatus = in.readInt();
		// -1 decodes to null; any other value indexes values(), so reordering the RecordStatus
		// constants changes how existing parcels decode.
		recordStatus = tmpRecordStatus == -1 ? null : RecordStatus.values()[tmpRecordStatus];
		videoSize = (Size) in.readSerializable();
		clipList = in.createTypedArrayList(Clip.CREATOR);
		isSelected = in.readByte() != 0;
		recordTime = in.readLong();
		int tmpOrientation = in.readInt();
		orientation = tmpOrientation == -1 ? null : Orientation.values()[tmpOrientation];
		disableAudio = in.readByte() != 0;
	}

	public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
		@Override
		public VideoModel createFromParcel(Parcel in) {
			return new VideoModel(in);
		}

		@Override
		public VideoModel[] newArray(int size) {
			return new VideoModel[size];
		}
	};

	/**
	 * A null bundle gives a fresh model with status IDLE and no clips or files until reset is
	 * called. A saved model that was in PAUSE_REQUEST comes back as PAUSED and sets
	 * needToBusPaused, so needToRestore reports the restore once.
	 */
	public static VideoModel build(Bundle state) {
		VideoModel videoModel;
		if (state != null) {
			Gson gson = new Gson();
			String json = state.getString(KEY_STATE);
			videoModel = gson.fromJson(json, VideoModel.class);

			if (videoModel.getRecordStatus() == RecordStatus.PAUSE_REQUEST) {
				videoModel.recordStatus = RecordStatus.PAUSED;
				videoModel.needToBusPaused = true;
			}
		} else {
			videoModel = new VideoModel();
		}

		return videoModel;
	}

	/**
	 * Starts a new session with new file names and one clip, and clears the pause and begin
	 * timing. orientation, videoSize, recordTime, duration and isCancel are not changed.
	 */
	public void reset() {
		initFiles();
		isSelected = false;
		pausedDuration = 0;
		pausedTime = 0;
		beginTime = 0;
		saveRequest = false;
		disableAudio = false;
		recordStatus = RecordStatus.IDLE;
	}

	/**
	 * Every name uses the same millisecond value. For example, now=123 gives
	 * linecamera_video_123.mp4, lc.temp.123.mp4, lc.temp._watermark_123.dat, lc.temp.123.pcm,
	 * lc.temp.123.aac and merge_123.txt.
	 */
	private void initFiles() {
		File root = VideoFileUtil.getRoot();
		long now = System.currentTimeMillis();

		saveFile = new File(root, PREFIX_VIDEO + now + MP4_EXT);
		tempVideoFile = new File(root, PREFIX_TEMP + now + MP4_EXT);
		watermarkVideoFile = new File(root, PREFIX_TEMP + "_watermark_" + now + VIDEO_TEMP_EXT);
		tempAudioFile = new File(root, PREFIX_TEMP + now + AUDIO_TEMP_EXT);
		tempAudioAACFile = new File(root, PREFIX_TEMP + now + AAC_TEMP_EXT);
		mergeListFile = new File(root, "merge_" + now + ".txt");
		clipList.clear();
		clipList.add(new Clip());
	}

	/**
	 * Builds a new name from the current time on each call. For example, now=123 gives
	 * lc.temp._temp_123.dat. Two calls in the same millisecond return the same path.
	 */
	public File getTempFile() {
		File root = VideoFileUtil.getRoot();
		long now = System.currentTimeMillis();
		return new File(root, PREFIX_TEMP + Const.TEMP_DIR + now + VIDEO_TEMP_EXT);
	}

	/**
	 * One recorded segment. Its video and audio slice files are chosen by VideoFileUtil when the
	 * clip is constructed. stopClip later sets its duration and audio flag.
	 */
	public static class Clip implements Parcelable {
		File videoFile;
		File audioFile;
		long duration;
		boolean disableAudio;

		Clip() {
			videoFile = VideoFileUtil.getSliceTempFile(MP4_EXT);
			audioFile = VideoFileUtil.getSliceTempFile(AUDIO_TEMP_EXT);
		}

		public File getAudioFile() {
			return audioFile;
		}

		public long getDuration() {
			return duration;
		}

		public File getVideoFile() {
			return videoFile;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeSerializable(videoFile);
			dest.writeSerializable(audioFile);
			dest.writeLong(duration);
			dest.writeByte((byte) (disableAudio ? 1 : 0));
		}

		public static final Creator<Clip> CREATOR = new Creator<Clip>() {
			@Override
			public Clip createFromParcel(Parcel in) {
				return new Clip(in);
			}

			@Override
			public Clip[] newArray(int size) {
				return new Clip[size];
			}
		};

		/**
		 * Reads the fields in the same order that writeToParcel writes them.
		 */
		protected Clip(Parcel in) {
			videoFile = (File) in.readSerializable();
			audioFile = (File) in.readSerializable();
			duration = in.readLong();
			disableAudio = in.readByte() != 0;
		}
	}

	/**
	 * The last element is the current clip used by stopClip and the clip file getters. These calls
	 * need at least one element, which reset supplies.
	 */
	private ArrayList<Clip> clipList = new ArrayList<>();
	private boolean isSelected;
	private RecordStatus recordStatus = RecordStatus.IDLE;
	private long beginTime;
	private long pausedTime;
	private long pausedDuration;
	private long duration;
	private long recordTime;
	private Size videoSize = new Size();
	private Orientation orientation;
	/**
	 * Set only by build when a pause request is restored; needToRestore consumes it.
	 */
	private boolean needToBusPaused;

	private boolean saveRequest;

	/**
	 * One-shot check: returns true once after such a restore, then false until the next restore.
	 */
	public boolean needToRestore() {
		if (!needToBusPaused) {
			return false;
		}
		needToBusPaused = false;
		return true;
	}

	public File getMergeListFile() {
		return mergeListFile;
	}

	public void addClip() {
		clipList.add(new Clip());
	}

	/**
	 * Needs a non-empty list; the current clip becomes the previous one.
	 */
	public void removeLastClip() {
		clipList.remove(clipList.size() - 1);
	}

	/**
	 * The duration is currentTime minus beginTime, so a begin of 1000 and a stop at 4500 give 3500
	 * ms. Clearing recordTime stops getVideoTime from counting the finished clip twice.
	 */
	public void stopClip(long currentTime) {
		getClip().duration = currentTime - beginTime;
		getClip().disableAudio = isDisableAudio();
		recordTime = 0;

		Const.VideoLOG.debug("stopClip: " + getClip().getDuration());
	}

	public long getCurrentClipDuration(long now) {
		return now - beginTime;
	}

	private Clip getClip() {
		return clipList.get(clipList.size() - 1);
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean selected) {
		isSelected = selected;
	}

	public void setBeginTime(long time) {
		beginTime = time;
		Const.VideoLOG.debug("video start Time: " + beginTime);
		pausedDuration = 0;
	}

	public File getPreviewVideo() {
		return shouldMergeVideo() ? getTempVideoFile() : getTempVideoClipFile();
	}

	public File getPreviewAudio() {
		return shouldMergeVideo() ? getTempAudioFile() : getTempAudioClipFile();
	}

	public List<Clip> getClipList() {
		return clipList;
	}

	/**
	 * Sums the stored clip durations; the duration field set by setDuration is not used here.
	 */
	public long getDuration() {
		long duration = 0;
		for (Clip clip : getClipList()) {
			duration += clip.getDuration();
		}
		return duration;
	}

	public void setCheckDoneAudioPermission(boolean checkDoneAudioPermission) {
		this.checkDoneAudioPermission = checkDoneAudioPermission;
	}

	/**
	 * Below API 23 (M) there is no runtime permission check, so this is always true there.
	 */
	public boolean isCheckDoneAudioPermission() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}

		return checkDoneAudioPermission;
	}

	/**
	 * If any single clip was recorded with audio disabled, the whole video counts as having no
	 * audio. Otherwise the model's own flag decides.
	 */
	public boolean isDisableAudio() {
		for (Clip clip : getClipList()) {
			if (clip.disableAudio) {
				return true;
			}
		}
		return disableAudio;
	}

	public void setDisableAudio(boolean disableAudio) {
		this.disableAudio = disableAudio;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getBeginTime() {
		return beginTime;
	}

	/**
	 * Adds the in-progress recordTime unless the model is paused. For example, clips of 2000 and
	 * 3000 with recordTime 1500 give 6500 while recording and 5000 while paused.
	 */
	public long getVideoTime() {
		long time = 0;
		for (Clip clip : clipList) {
			time += clip.duration;
		}
		return isPaused() ? time : (time + recordTime);
	}

	public long getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}

	/**
	 * setBeginTime resets pausedDuration to 0, so right after a new start this is just now minus
	 * beginTime.
	 */
	public long getVideoTime(long now) {
		return now - beginTime - pausedDuration;
	}

	public void setRecordStatus(RecordStatus recordStatus) {
		this.recordStatus = recordStatus;
	}

	public boolean isRecordStarted() {
		return recordStatus != RecordStatus.IDLE;
	}

	/**
	 * Any status other than IDLE or PAUSED counts as recording, including CANCEL, SAVE and FINISH.
	 */
	public boolean isRecording() {
		return recordStatus != RecordStatus.IDLE && recordStatus != RecordStatus.PAUSED;
	}

	public boolean isPaused() {
		return recordStatus == RecordStatus.PAUSED;
	}

	public RecordStatus getRecordStatus() {
		return recordStatus;
	}

	public File getSaveFile() {
		return saveFile;
	}

	public File getTempVideoClipFile() {
		return getClip().videoFile;
	}

	public File getTempVideoFile() {
		return tempVideoFile;
	}

	public File getTempAudioClipFile() {
		return getClip().audioFile;
	}

	public File getTempAudioFile() {
		return tempAudioFile;
	}

	public File getTempAudioAACFile() {
		return tempAudioAACFile;
	}

	public File getWatermarkVideoFile() {
		return watermarkVideoFile;
	}

	public boolean isSaveRequest() {
		return saveRequest;
	}

	public void setSaveRequest(boolean saveRequest) {
		this.saveRequest = saveRequest;
	}

	/**
	 * Copies the width and height into the model's own Size instead of keeping the caller's
	 * object.
	 */
	public void setVideoSize(Size videoSize) {
		this.videoSize.set(videoSize.width, videoSize.height);
	}

	public Orientation getOrientation() {
		return orientation;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public Size getVideoSize() {
		return videoSize;
	}

	/**
	 * Exactly one clip means previews read the clip files directly. Zero or several clips mean the
	 * merged temporary files are used.
	 */
	public boolean shouldMergeVideo() {
		return getClipList().size() != 1;
	}

	/**
	 * Serializes the model with Gson under KEY_STATE, which build reads back.
	 */
	public void onSaveState(Bundle outState) {
		Gson gson = new Gson();
		String json = gson.toJson(this);
		outState.putString(KEY_STATE, json);
	}

	public boolean isCancel() {
		return isCancel;
	}

	public void setIsCancel(boolean cancel) {
		isCancel = cancel;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must stay in step with the Parcel constructor. Enums are written as
	 * ordinals, with -1 for null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(saveFile);
		dest.writeSerializable(tempVideoFile);
		dest.writeSerializable(watermarkVideoFile);
		dest.writeSerializable(tempAudioFile);
		dest.writeSerializable(tempAudioAACFile);
		dest.writeSerializable(mergeListFile);
		dest.writeLong(beginTime);
		dest.writeLong(pausedTime);
		dest.writeLong(pausedDuration);
		dest.writeLong(duration);
		dest.writeInt(recordStatus == null ? -1 : recordStatus.ordinal());
		dest.writeSerializable(videoSize);
		dest.writeTypedList(clipList);
		dest.writeByte((byte) (isSelected ? 1 : 0));
		dest.writeLong(recordTime);
		dest.writeInt(orientation != null ? orientation.ordinal() : -1);
		dest.writeByte((byte) (disableAudio ? 1 : 0));
	}
}
