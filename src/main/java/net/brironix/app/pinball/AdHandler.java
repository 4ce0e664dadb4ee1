/*
 * Switches the activity's ad view by message code: 3 hides it with GONE, so it also gives up its
 * layout space, 2 makes it visible, and 5 hands a new ai to adView.a.
 */
package net.brironix.app.pinball;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.ads.ai;

final class AdHandler extends Handler {
	private PinballActivity activity;

	AdHandler(PinballActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 3:
			if (this.activity.adView != null) {
				this.activity.adView.setVisibility(View.GONE);
			}
			break;
		case 2:
			if (this.activity.adView != null) {
				this.activity.adView.setVisibility(View.VISIBLE);
			}
			break;
		case 5:
			ai adRequest = new ai();
			activity.adView.a(adRequest);
		}
	}
}
