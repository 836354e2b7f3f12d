/*
 * Adds nothing to VideoView; its three constructors only pass context, attributes and style
 * through, which lets layouts inflate it.
 */
package com.ralvotec.heyletsapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/** VideoView used in the experience list items. */
public class CustomVideoView extends VideoView {

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
