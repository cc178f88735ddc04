/*
 * View that carries three public flags, pressed, enabled and animating, for other code to read and
 * set; every constructor starts it unpressed and enabled.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BlockView extends View {

	public boolean pressed;
	public boolean enabled;
	/**
	 * No constructor sets animating, so it starts at the Java default, false.
	 */
	public boolean animating;
	
	public BlockView(Context context) {
		super(context);
		this.pressed = false;
		this.enabled = true;
	}

	public BlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.pressed = false;
		this.enabled = true;
	}

	public BlockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.pressed = false;
		this.enabled = true;
	}


}
