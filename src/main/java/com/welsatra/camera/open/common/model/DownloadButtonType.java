/*
 * Maps each download or purchase state to a button appearance. Each constant's setButton passes
 * its own enabled flag, label and visibility to the shared setButtonStatus, so callers pick a
 * state and call setButton on it.
 */
package com.welsatra.camera.open.common.model;

import android.view.View;
import android.widget.Button;

import com.welsatra.camera.open.R;

/**
 * 다운로드 관련 버튼을 생성하기 위한 enum
 * 
 * 
 */
public enum DownloadButtonType {
	
	FREE_DOWNLOAD {
		@Override
		public void setButton(Button button) {
			setButtonStatus(button, true, R.string.download, View.VISIBLE);
		}
	},
	PURCHASE {
		@Override
		public void setButton(Button button) {
			setButtonStatus(button, true, R.string.purchase, View.VISIBLE);
		}
	},
	PURCHASED_DOWNLOAD {
		@Override
		public void setButton(Button button) {
			setButtonStatus(button, true, R.string.download_purchased, View.VISIBLE);
		}
	},
	/**
	 * Same label as PURCHASE, but the button is disabled.
	 */
	DISABLE_PURCHASE {
		@Override
		public void setButton(Button button) {
			setButtonStatus(button, false, R.string.purchase, View.VISIBLE);
		}
	},
	DOWNLOADING {
		@Override
		public void setButton(Button button) {
			setButtonStatus(button, true, R.string.downloading, View.VISIBLE);
		}
	},
	/**
	 * Shown but disabled, so a finished download cannot be tapped again.
	 */
	DOWNLOADED {
		@Override
		public void setButton(Button button) {
			setButtonStatus(button, false, R.string.downloaded, View.VISIBLE);
			
		}
	},
	DISABLE_DOWNLOAD {
		@Override
		public void setButton(Button button) {
			setButtonStatus(button, false, R.string.download, View.VISIBLE);
			
		}
	},
	/**
	 * Disabled as well as hidden, and the label is still set. Making the view visible again
	 * without another setButton call therefore shows a disabled download button.
	 */
	GONE {
		@Override
		public void setButton(Button button) {
			setButtonStatus(button, false, R.string.download, View.GONE);
		}
	};
	
	public abstract void setButton(Button button);

    /**
     * Applies the enabled state, then the text, then visibility; textId must be a string resource
     * id.
     */
    public static void setButtonStatus(Button button, boolean enabled, int textId, int visibility) {
        button.setEnabled(enabled);
        button.setText(textId);
        button.setVisibility(visibility);
    }
}
