/*
 * A dialog that asks for one line of text. It builds its content from a caller-supplied layout
 * using the walkr_dialog style, then shows or removes the optional positive and negative buttons.
 * Both buttons share one click listener, and the text is read back through getInput. show focuses
 * the field and opens the soft keyboard, and dismiss closes the keyboard before the dialog goes
 * away. The layout must contain input_title and input_edit, because setTitle, getInput, show and
 * dismiss use them without null checks.
 */
package com.caldazo.walkr.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.caldazo.walkr.R;

public class InputDialog extends Dialog {

    private TextView titleView;
    private EditText inputEdit;
    private View positiveButton;
    private View negativeButton;

    public InputDialog(Context context, int layoutResourceId) {
        this(context, layoutResourceId, true, true);
    }

    /**
     * Either button may be missing from the layout, hence the null checks. Disabled buttons are
     * set to GONE so they take no space, rather than INVISIBLE.
     */
    public InputDialog(Context context, int layoutResourceId, boolean hasPositiveButton, boolean hasNegativeButton) {
        super(context, R.style.walkr_dialog);
        setContentView(layoutResourceId);
        titleView = (TextView) findViewById(R.id.input_title);
        inputEdit = (EditText) findViewById(R.id.input_edit);
        positiveButton = findViewById(R.id.input_button_positive);
        negativeButton = findViewById(R.id.input_button_negative);
        if (positiveButton != null) {
            positiveButton.setVisibility(hasPositiveButton ? View.VISIBLE : View.GONE);
        }
        if (negativeButton != null) {
            negativeButton.setVisibility(hasNegativeButton ? View.VISIBLE : View.GONE);
        }
    }

    public String getInput() {
        return inputEdit.getText().toString();
    }

    public void setInputMode(int type) {
        inputEdit.setInputType(type);
    }

    /**
     * Both buttons get the same listener, so the listener must tell them apart by the clicked
     * view, for example its id.
     */
    public void setButtonListener(View.OnClickListener listener) {
        if (positiveButton != null) {
            positiveButton.setOnClickListener(listener);
        }
        if (negativeButton != null) {
            negativeButton.setOnClickListener(listener);
        }
    }

    public void setInput(String input) {
        inputEdit.setText(input);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden through the field's window token before super.dismiss, while the
        // field is still attached to the dialog's window.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        super.dismiss();
    }

    @Override
    public void setTitle(int textId) {
        titleView.setText(textId);
    }

    @Override
    public void show() {
        super.show();
        // Focus is requested after super.show so the soft keyboard toggled next opens for the text
        // field.
        inputEdit.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(2, 0);
    }
}
