/*
 * Stand-in for the AdMob SDK's com.admob.android.ads.AdView. The ads are not rebuilt: a plain
 * ViewGroup (MyAdView and NetmAdView extend it) whose ad request a(ai) shows a placeholder banner,
 * a coloured 50dp strip saying "Ad". Nothing is fetched from any network.
 */
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.ai;

public class AdView extends ViewGroup {

	private TextView banner;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The ad request: shows the placeholder banner (once) and makes the view visible. */
	public void a(ai request) {
		if (banner == null) {
			banner = new TextView(getContext());
			banner.setText("Ad");
			banner.setGravity(Gravity.CENTER);
			banner.setTextColor(Color.WHITE);
			banner.setBackgroundColor(0xFF2F6FC0);
			int height = (int) (50 * getResources().getDisplayMetrics().density);
			addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
		setVisibility(View.VISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, 0, r - l, child.getMeasuredHeight());
		}
	}
}
