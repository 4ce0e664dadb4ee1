/*
 * Screen that shows the mail layout, gathers device build info and starts SendTask on a
 * main-thread Handler. SendTask advances sendState and reposts itself, and the back key ends the
 * whole process.
 */
package net.brironix.app.util.mail;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.KeyEvent;

import net.brironix.app.pinball.free.R;

public class MailActivity extends Activity {

	/**
	 * Step counter read and advanced by SendTask.
	 */
	int sendState = 0;

	Handler handler;

	Runnable sendTask = new SendTask(this);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail);
		DeviceInfo.collectDeviceInfo();
		handler = new Handler();
		handler.post(sendTask);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Process.killProcess(Process.myPid());
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
