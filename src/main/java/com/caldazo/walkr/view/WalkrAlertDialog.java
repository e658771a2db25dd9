/*
 * A styled message dialog with a title, body text and up to three buttons: positive, negative and
 * neutral. Views come from a caller-supplied layout, and every one of them is null-checked. A
 * layout may therefore leave out any of them, and the setters then do nothing. One click listener
 * serves all three buttons. The dialog cancels when touched outside.
 */
package com.caldazo.walkr.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caldazo.walkr.R;

public class WalkrAlertDialog extends Dialog {

    private TextView titleView;
    private TextView contentView;
    private View positiveButton;
    private View negativeButton;
    private View neutralButton;

    /**
     * Shows all three buttons.
     */
    public WalkrAlertDialog(Context context, int layoutResourceId) {
        this(context, layoutResourceId, true);
    }

    /**
     * Positive and negative are always shown; only the neutral button is chosen by the caller.
     */
    public WalkrAlertDialog(Context context, int layoutResourceId, boolean hasNeutralButton) {
        this(context, layoutResourceId, true, true, hasNeutralButton);
    }

    /**
     * A button flagged off becomes GONE, which also collapses its space in the layout.
     */
    public WalkrAlertDialog(Context context, int layoutResourceId, boolean hasPositiveButton, boolean hasNegativeButton, boolean hasNeutralButton) {
        super(context, R.style.walkr_dialog);
        setContentView(layoutResourceId);
        titleView = (TextView) findViewById(R.id.alert_title);
        contentView = (TextView) findViewById(R.id.alert_content);
        positiveButton = findViewById(R.id.alert_button_positive);
        negativeButton = findViewById(R.id.alert_button_negative);
        neutralButton = findViewById(R.id.alert_button_never);
        if (positiveButton != null) {
            positiveButton.setVisibility(hasPositiveButton ? View.VISIBLE : View.GONE);
        }
        if (negativeButton != null) {
            negativeButton.setVisibility(hasNegativeButton ? View.VISIBLE : View.GONE);
        }
        if (neutralButton != null) {
            neutralButton.setVisibility(hasNeutralButton ? View.VISIBLE : View.GONE);
        }
        // A touch outside the dialog cancels it, as the back key does.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setTitle(int titleId) {
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

    public void setContentText(int textId) {
        if (contentView != null) {
            contentView.setText(textId);
        }
    }

    /**
     * The same listener is set on every button found, so it has to separate them by the clicked
     * view.
     */
    public void setButtonListener(View.OnClickListener listener) {
        if (positiveButton != null) {
            positiveButton.setOnClickListener(listener);
        }
        if (negativeButton != null) {
            negativeButton.setOnClickListener(listener);
        }
        if (neutralButton != null) {
            neutralButton.setOnClickListener(listener);
        }
    }
}
