/*
 * Shows a progress dialog with a fixed style, using the default layout or a caller-supplied one,
 * and logs rather than throws any errors when it is shown or dismissed. An optional
 * DialogPositionUpdatable can adjust the dialog each time it is shown.
 */
package com.welsatra.camera.open.common.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welsatra.camera.open.R;

import jp.naver.android.commons.lang.LogObject;

public class SimpleProgressDialog extends Dialog {
	static final LogObject LOG = new LogObject("njapp");

    public static interface DialogPositionUpdatable {
        /**
         * A no-op updater, used when the caller supplies none.
         */
        DialogPositionUpdatable NULL = new DialogPositionUpdatable() {
            @Override
            public void update(Dialog dialog) {}
        };

        void update(Dialog dialog);
    }

	View rootView;

    DialogPositionUpdatable updatable = DialogPositionUpdatable.NULL;

	public SimpleProgressDialog(Context context) {
		super(context, R.style.changeableMessageDialog);
		this.init(context, 0);
	}

	public SimpleProgressDialog(Context context, int resourceID) {
		super(context, R.style.changeableMessageDialog);
		this.init(context, resourceID);
	}
	
	public SimpleProgressDialog(Context context, int resourceID, DialogPositionUpdatable updatable) {
		super(context, R.style.changeableMessageDialog);
        this.updatable = updatable;
		this.init(context, resourceID);
	}

    public SimpleProgressDialog(Context context, DialogPositionUpdatable dialogUpdatable) {
        this(context, 0 , dialogUpdatable);
    }
	
	private void init(Context context, int resourceID) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A resource id of 0 selects the default progress layout.
		rootView = inflater.inflate(resourceID == 0 ? R.layout.simple_progress_dialog : resourceID, null);
		this.setContentView(rootView);

		Window window = getWindow();
		// FLAG_ALT_FOCUSABLE_IM reverses the window's input-method focusability, so this dialog
		// does not take over the soft keyboard.
		window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
	
	public static SimpleProgressDialog show(Context context) {
		SimpleProgressDialog pd = new SimpleProgressDialog(context);
		pd.show();
		return pd;
	}
	
	@Override
	public void show() {
		try {
            // The updater runs before super.show, so any position change is in place when the
            // window first appears.
            updatable.update(this);
			super.show();
		} catch(Exception e) {
			// Errors from showing, such as a window token that is no longer valid, are only
			// logged.
			LOG.warn(e);
		}
	}
	
	@Override
	public void dismiss() {
		// Dismissing a dialog that is not showing does nothing, so it is harmless to call dismiss
		// more than once.
		if (!this.isShowing()) {
			return;
		}
		try {
			super.dismiss();
		} catch(Exception e) {
			LOG.warn(e);
		}
	}
}
