/*
 * Opens a 24-hour time picker dialog set to the "time_hour" and "time_minute" arguments, and
 * forwards the chosen hour and minute to the listener, if one is set.
 */
package com.caldazo.avengers.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.widget.TimePicker;

/**
 * A time picker that starts at the "time_hour" and "time_minute" arguments and reports the pick.
 */
public class TimePickerFragment extends DialogFragment {
    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }

    /**
     * A plain field that is not saved, so on a dialog the system recreates it is null until set
     * again.
     */
    private OnTimeSetListener listener;

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must be set before the dialog is shown. A missing key gives 0 from getInt,
        // so the picker starts at 0:00.
        Bundle args = getArguments();
        return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // A pick made while no listener is set is dropped.
                if (listener != null) {
                    listener.onTimeSet(hourOfDay, minute);
                }
            }
        }, args.getInt("time_hour"), args.getInt("time_minute"), true);
    }
}
