/*
 * A vertical button that stacks an icon above a horizontally centered caption. Background and
 * caption colors come from static fields that are read once, in the constructor. The static
 * setters therefore only affect buttons created after they are called. The layout color is only
 * stored and returned here, for other code to read.
 */
package com.galvetia.hsmart.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContextMenuButton extends LinearLayout{
	
	private ImageView imgView;
	private TextView textView;

	private static int contextBgColor
			= 0xf0f0f0f0;

	private static int contextTextColor
			= 0xff888888;
	private static int contextLayoutColor
			= 0xf0f0f0f0;
	
	public ContextMenuButton(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundColor(contextBgColor);

		imgView = new ImageView(context);
		textView = new TextView(context);

		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setTextColor(contextTextColor);

		addView(imgView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	}
	
	public void setImageResource(int resId){
		imgView.setImageResource(resId);
	}
	
	public void setText(CharSequence chars){
		textView.setText(chars);
	}

	/**
	 * Sets the drawable as the ImageView's background rather than its image content, so it sits
	 * beneath any image set through setImageResource.
	 */
	public void setImageDrawable(Drawable drawable) {
		imgView.setBackgroundDrawable(drawable);
	}

	public void setImageColor(int color) {
		imgView.setBackgroundColor(color);
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so a hidden caption or icon gives up its space and the
	 * remaining child moves up.
	 */
	public void setVisibleText(boolean isVisible){
		if(textView != null){
			textView.setVisibility(isVisible ? VISIBLE : GONE);
		}
	}
	
	public void setVisibleIcon(boolean isVisible){
		if(imgView != null){
			imgView.setVisibility(isVisible ? VISIBLE : GONE);
		}
	}
	
	public static void setContextMenuButtonBgColor(int color) {
		contextBgColor = color;
	}
	
	public static void setContextMenuButtonTextColor(int color){
		contextTextColor = color;
	}
	
	/**
	 * Returns the caption color, the same value that setContextMenuButtonTextColor writes.
	 */
	public static int getContextMenuButtonColor(){
		return contextTextColor;
	}
	
	public static void setContextLayoutColor(int color) {
		contextLayoutColor = color;
	}
	
	public static int getContextLayoutColor() {
		return contextLayoutColor;
	}

}
