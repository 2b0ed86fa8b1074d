package com.telrelix.paytype.cmmmlib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows the MM SDK's answers that IAPListener posts: 10000 when init finished, 10001 when billing
 * finished (arg1 the SDK's code).
 */
public class IAPHandler extends Handler {
	public static final int INIT_FINISH = 10000;
	public static final int BILL_FINISH = 10001;

	private final Context context;

	/**
	 * No Looper is passed, so messages are handled on the creating thread's Looper.
	 */
	public IAPHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == INIT_FINISH) {
			Toast.makeText(context, "计费初始化完成", Toast.LENGTH_SHORT).show();
		} else if (msg.what == BILL_FINISH) {
			// Only codes 102 and 104 count as paid; any other code is shown as a failure together
			// with the code.
			boolean paid = msg.arg1 == 102 || msg.arg1 == 104;
			Toast.makeText(context, paid ? "计费成功" : "计费失败，代码：" + msg.arg1, Toast.LENGTH_SHORT).show();
		}
	}
}
