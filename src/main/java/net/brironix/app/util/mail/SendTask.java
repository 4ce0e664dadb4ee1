/*
 * Runnable that steps a status display through a fixed sequence on the activity's Handler. For
 * steps 0 to 2 it shows a toast and sets the sendingMsg text. Step 0 shows a preparing message and
 * formats the device records, step 1 lists the recipients, and step 2 clears the records and shows
 * a failure message. After every run, sendState grows by one and the task posts itself again while
 * sendState is at most 3.
 */
package net.brironix.app.util.mail;

import android.widget.TextView;
import android.widget.Toast;

import net.brironix.app.pinball.free.R;

final class SendTask implements Runnable {

	private MailActivity activity;

	private String recipients[];

	private EmptyHolder holder;

	SendTask(MailActivity activity) {
		this.activity = activity;
		this.holder = new EmptyHolder();
		this.recipients = new String[] { "receiver.one@mail.example", "receiver.two@mail.example" }; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public final void run() {
		String msg = ""; //$NON-NLS-1$
		switch (activity.sendState) {
		case 0:
			msg = "准备发送测试结果..."; //$NON-NLS-1$
			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			((TextView) activity.findViewById(R.id.sendingMsg)).setText(msg);
			DeviceInfo.dump();
			break;
		case 1:
			msg = ""; //$NON-NLS-1$
			// Joins the recipients with commas and puts none after the last, so two entries give
			// "a,b".
			for (int i = 0; i < this.recipients.length; i++) {
				msg += this.recipients[i]
						+ (i == this.recipients.length - 1 ? "" : ","); //$NON-NLS-1$ //$NON-NLS-2$
			}
			msg = "正在发送测试结果...\n请耐心等候, 请确保您的手机能够上网\n收件箱:" + msg; //$NON-NLS-1$
			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			((TextView) activity.findViewById(R.id.sendingMsg)).setText(msg);
			// This post comes on top of the one at the end of run and queues one more run. Runs
			// whose sendState has no case only advance the counter.
			activity.handler.post(activity.sendTask);
			break;

		case 2:
			try {
				DeviceInfo.clear();
				msg = "测试结果发送失败! 按返回键退出"; //$NON-NLS-1$
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
				((TextView) activity.findViewById(R.id.sendingMsg)).setText(msg);
			} catch (Exception e) {
				DeviceInfo.clear();
				msg = "测试结果发送失败! 按返回键退出"; //$NON-NLS-1$
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
				((TextView) activity.findViewById(R.id.sendingMsg)).setText(msg);
			}

			break;
		}

		activity.sendState++;
		if (activity.sendState <= 3)
			activity.handler.post(activity.sendTask);
	}
}
