package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The text field of a reply or a chat message.
 */
public class EmojiconAutoMentionedTextView extends AppCompatEditText {
    public EmojiconAutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
