/*
 * Provides shared, ready-made layout parameter constants so views can take common width and height
 * combinations. In each name the first letter gives the width and the second the height (F for
 * FILL_PARENT, W for WRAP_CONTENT). A trailing 1 marks a LinearLayout variant with weight 1. Each
 * object is built once, when the class loads.
 */
package com.galvetia.hsmart.core.view.param;

import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * {@link android.view.View#setLayoutParams(ViewGroup.LayoutParams)}호출시 사용되는 Param Wrapper Class 정적(Static)으로 선언하여 사용
 * 각 값에 대한 설명은 {@link ViewGroup.LayoutParams}를 참조
 */
public class LayoutParam {
	public static final ViewGroup.LayoutParams FW = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	/**
	 * Weight 1f lets a LinearLayout child take a share of leftover space along the layout's
	 * orientation.
	 */
	public static final LinearLayout.LayoutParams FW1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
	public static final ViewGroup.LayoutParams WF = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
	public static final LinearLayout.LayoutParams WF1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.FILL_PARENT, 1f);
	public static final ViewGroup.LayoutParams WW = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	public static final LinearLayout.LayoutParams FF1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT, 1f);
	public static final ViewGroup.LayoutParams FF = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
}
