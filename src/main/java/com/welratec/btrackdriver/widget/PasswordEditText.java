/*
 * Masks only what is drawn: getText still returns the typed characters, and the masking lasts
 * until another transformation method is set.
 */
package com.welratec.btrackdriver.widget;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text whose characters are shown masked, as a password field's are.
 */
public final class PasswordEditText extends AppCompatEditText {
    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
}
