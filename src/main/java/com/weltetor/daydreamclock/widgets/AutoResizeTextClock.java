/*
 * Both settings are applied in the inflation constructor, so every clock inflated from a layout
 * gets them.
 */
package com.weltetor.daydreamclock.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

/**
 * TextClock whose text is sized to fit its view: one line, with the platform's uniform auto-size.
 */
public class AutoResizeTextClock extends TextClock {

    public AutoResizeTextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One line keeps auto-size from wrapping the text, so a narrower view gets a smaller font
        // instead.
        setMaxLines(1);
        setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
