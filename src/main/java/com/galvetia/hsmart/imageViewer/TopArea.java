/*
 * Builds a horizontal title bar whose bold title text is centred vertically in the bar. createView
 * is the entry point and returns a TopView. For TYPE_NAVI the bar places a previous button, then
 * the title, then a next button; for any other type it holds only the title. Fixed child ids let
 * callers find the parts, and the setters return the view so calls can be chained.
 */
package com.galvetia.hsmart.imageViewer;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvetia.hsmart.core.view.param.LayoutParam;
import com.galvetia.hsmart.def.Def;

public class TopArea implements IViewArea {

	
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_NAVI = 1;
	public static final int TYPE_NAVIBACK = 2;
	
	public static TopView createView(Context context, int type) {
		return new TopView(context,type);
	}
	
	public static class TopView extends LinearLayout {
		private TextView tv;
		private ImageButton prev, next;
		/**
		 * These ids are the same in every TopView, so callers can look up the title and buttons
		 * with findViewById on any bar.
		 */
		public static final int TITLE = 10000;
		public static final int PREV = 10001;
		public static final int NEXT = 10002;
		
		public TopView(Context context, int type) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER_VERTICAL);

			// Only TYPE_NAVI creates the buttons; for TYPE_TEXT or TYPE_NAVIBACK, prev and next
			// stay null.
			if (type == TYPE_NAVI) {
				prev = new ImageButton(context);
				next = new ImageButton(context);

				prev.setId(PREV);
				next.setId(NEXT);
			}
			
			tv = new TextView(context);
			tv.setId(TITLE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Def.top_DipFontSize);
			tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Def.topTitleColor_02);
			tv.setTypeface(null, Typeface.BOLD);

			// Child order sets left-to-right position in the horizontal layout, so the title must
			// be added between the two buttons.
			if (type == TYPE_NAVI) {
				addView(prev);
			}
			addView(tv, LayoutParam.FF1);
			
			if (type == TYPE_NAVI) {
				addView(next);
			}
		}
		
		public TopView setTitle(CharSequence cs) {
			tv.setText(cs);
			return this;
		}
		
		public TopView setBackground(int resid) {
			this.setBackgroundResource(resid);
			return this;

		}

	}
}
