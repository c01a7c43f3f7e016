package com.valroro.frozenphone;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image button of patterns 4 and 5, which MainActivity swaps to the unlocked icon.
 */
public class HImageView extends ImageView {

	public HImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
