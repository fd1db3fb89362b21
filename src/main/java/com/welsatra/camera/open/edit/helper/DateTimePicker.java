/*
 * Lets the user pick a date or a time in a platform dialog seeded from takenTime, and hands the
 * choice to a listener as DateTimeProperties. Each show method resets its pair of cancel and done
 * flags, builds the dialog with Done and Cancel buttons and a back-key listener, then shows it.
 * The set callback reports only if neither flag is set and then marks done, so the listener hears
 * at most once per dialog, and not at all after a cancel. Done, cancel and back presses are sent
 * as stat events when an area code was given.
 */
package com.welsatra.camera.open.edit.helper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.edit.stamp.DateTimeProperties;
import com.welsatra.camera.open.edit.stamp.HourType;
import com.welsatra.common.android.utils.helper.AlertDialogHelper;
import com.welsatra.common.android.utils.nstat.NStatHelper;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

import jp.naver.android.commons.lang.StringUtils;

public class DateTimePicker {

    private Activity owner;

    private EditMode editMode;
    private String areaCode;
    private Date takenTime;

    public interface OnDateTimeSetCompletedListener {
        void onSetCompleted(DateTimeProperties date);
        void onCancel();
    }

    /**
     * Per-dialog guards: a cancel flag is set by the Cancel button or the back key, a done flag
     * after the first report, and the set callbacks return early when either is true.
     */
    private boolean datePickerCancelBtnClicked = false;
    private boolean timePickerCancelBtnClicked = false;
    private boolean datePickerDoneBtnClicked = false;
    private boolean timePickerDoneBtnClicked = false;

    public DateTimePicker(Activity owner, EditMode editMode, String areaCode, Date takenTime) {
        this.owner = owner;
        this.editMode = editMode;
        this.areaCode = areaCode;
        this.takenTime = takenTime;
    }
    public DateTimePicker(Activity owner, Date takenTime) {
        // no area code, so no click events are sent
        this(owner, EditMode.EDIT, null, takenTime);
    }

    public void showDatePickerDialog(final OnDateTimeSetCompletedListener listener) {
        showDatePickerDialog(listener, true);
    }

    /**
     * Passing false for visibilitYear hides the year column, leaving only month and day to pick.
     */
    public void showDatePickerDialog(final OnDateTimeSetCompletedListener listener,
            final boolean visibilitYear) {
        datePickerCancelBtnClicked = false;
        datePickerDoneBtnClicked = false;
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (datePickerCancelBtnClicked || datePickerDoneBtnClicked) {
                    return;
                }

                sendNClickEvent("donebutton");

                if (listener != null) {
                    // The dialog's month is zero-based, so it is shifted by one before building
                    // the result; a picked month index of 0 becomes 1.
                    DateTimeProperties date = new DateTimeProperties(year, monthOfYear + 1, dayOfMonth);
                    listener.onSetCompleted(date);
                }

                datePickerDoneBtnClicked = true;
            }
        };

        DatePickerDialog datePickerDialog = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Date.getYear counts years from 1900, hence the added 1900, while getMonth is already
            // zero-based as the dialog expects and getDate is the day of the month.
            datePickerDialog = new DatePickerDialog(owner, DatePickerDialog.THEME_HOLO_LIGHT, dateSetListener, takenTime.getYear()+1900, takenTime.getMonth(), takenTime.getDate());
        } else {
            datePickerDialog = new DatePickerDialog(owner, dateSetListener, takenTime.getYear()+1900, takenTime.getMonth(), takenTime.getDate());
        }

        datePickerDialog.setTitle(R.string.enter_date);

        // The dialog is its own click listener, so Done goes through the dialog's normal handling,
        // which delivers the chosen date to onDateSet.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, owner.getString(R.string.done), datePickerDialog);
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, owner.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendNClickEvent("cancelbutton");
                datePickerCancelBtnClicked = true;

                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        datePickerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Only the key-up of back is handled, so one press counts once; returning false
                // lets the dialog still close on back.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    sendNClickEvent("backbutton");
                    datePickerCancelBtnClicked = true;

                    if (listener != null) {
                        listener.onCancel();
                    }
                }

                return false;
            }
        });
        setYearPickerVisbility(datePickerDialog, visibilitYear);

        AlertDialogHelper.showDialogSafely(datePickerDialog, owner);
    }

    private void setYearPickerVisbility(DatePickerDialog datePickerDialog, boolean visibilitYear) {

        // Nothing to do when the year should stay visible.
        if (datePickerDialog == null || visibilitYear == true) {
            return;
        }
        DatePicker datePicker = datePickerDialog.getDatePicker();
        try {
            // getDeclaredFields searches only the picker's own runtime class, and the year view is
            // taken from whichever of the two field names it declares. Any failure, such as
            // neither field existing, is swallowed and the year simply stays visible.
            Field[] fields = datePicker.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.getName().equals("mYearPicker") || field.getName().equals("mYearSpinner")) {
                    field.setAccessible(true);
                    View yearPicker = (View) field.get(datePicker);
                    yearPicker.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    public void showTimePickerDialog(final OnDateTimeSetCompletedListener listener, final boolean is24Hour) {
        timePickerCancelBtnClicked = false;
        timePickerDoneBtnClicked = false;
        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // Forwards to the shared handler with the 24-hour choice captured from this call.
                DateTimePicker.this.onTimeSet(listener, is24Hour, hour, minute);
            }
        };

        TimePickerDialog timePickerDialog = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            timePickerDialog = new TimePickerDialog(owner, TimePickerDialog.THEME_HOLO_LIGHT, timeSetListener, takenTime.getHours(), takenTime.getMinutes(), is24Hour);
        } else {
            timePickerDialog = new TimePickerDialog(owner, timeSetListener, takenTime.getHours(), takenTime.getMinutes(), is24Hour);
        }

        timePickerDialog.setTitle(R.string.enter_time);

        timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, owner.getString(R.string.done), timePickerDialog);
        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, owner.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendNClickEvent("cancelbutton");
                timePickerCancelBtnClicked = true;

                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        timePickerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    sendNClickEvent("backbutton");
                    timePickerCancelBtnClicked = true;

                    if (listener != null) {
                        listener.onCancel();
                    }
                }

                return false;
            }
        });

        AlertDialogHelper.showDialogSafely(timePickerDialog, owner);
    }

    /**
     * Turns the dialog's 0 to 23 hour into the stamp's form. For a 12-hour stamp, hour 0 gives AM
     * 12, hour 12 gives PM 12 and hour 15 gives PM 3; for a 24-hour stamp the type is NONE and the
     * hour passes through. The minute is unchanged either way.
     */
    private void onTimeSet(OnDateTimeSetCompletedListener listener, boolean is24Hour, int hour, int munute) {
        if (timePickerCancelBtnClicked || timePickerDoneBtnClicked) {
            return;
        }
        // Only the hour and minute matter here; the calendar's date is today's and serves just to
        // derive AM/PM and the 12-hour value.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, munute);

        int h;
        HourType type;
        if (!is24Hour)
        {
            type =  (calendar.get(Calendar.AM_PM) == Calendar.AM ? HourType.AM : HourType.PM);
            // Calendar.HOUR runs 0 to 11, so midnight and noon both read 0 and are shown as 12.
            h = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
        }
        else
        {
            type = HourType.NONE;
            h = hour;
        }

        if (listener != null) {
            listener.onSetCompleted(new DateTimeProperties(type, h, munute));
        }
        timePickerDoneBtnClicked = true;
    }

    private void sendNClickEvent(String id) {

        // Without an area code no event is sent, as with the two-argument constructor.
        if (StringUtils.isBlank(areaCode)) {
            return;
        }

        NStatHelper.sendEvent(editMode, areaCode, id);
    }
}
