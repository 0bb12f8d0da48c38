package com.jh.mvp.common.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.HttpURLConnection;

/**
 * Receives the outcome of one JHHttpRequest. The request thread sends start, response, finish and
 * failure messages; when the handler was made on a thread with a Looper they are posted to it,
 * otherwise (or when handler is cleared) they run on the request thread.
 */
public class JHResponseHandler {
	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	protected static final int START_MESSAGE = 2;
	protected static final int FINISH_MESSAGE = 3;

	protected Handler handler;

	public JHResponseHandler() {
		// new Handler() binds to this thread's Looper and throws when there is none, so the
		// handler is only made when a Looper exists.
		if (Looper.myLooper() != null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					JHResponseHandler.this.handleMessage(msg);
				}
			};
		}
	}

	public void onStart() {
	}

	public void onFinish() {
	}

	public void onSuccess(int statusCode, String response) {
	}

	public void onFailure(Throwable e, String errorResponse) {
	}

	protected void sendStartMessage() {
		sendMessage(obtainMessage(START_MESSAGE, null));
	}

	protected void sendFinishMessage() {
		sendMessage(obtainMessage(FINISH_MESSAGE, null));
	}

	protected void sendResponseMessage(String response) {
		// The status is always HTTP_OK (200), so onSuccess receives no other code from this class.
		sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] { HttpURLConnection.HTTP_OK, response }));
	}

	protected void sendFailureMessage(Throwable e, String errorResponse) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { e, errorResponse }));
	}

	protected void handleMessage(Message msg) {
		Object[] objs;
		switch (msg.what) {
		case SUCCESS_MESSAGE:
			// Message.obj carries the arguments as an Object[] whose order must match
			// sendResponseMessage and sendFailureMessage.
			objs = (Object[]) msg.obj;
			onSuccess((Integer) objs[0], (String) objs[1]);
			break;
		case FAILURE_MESSAGE:
			objs = (Object[]) msg.obj;
			onFailure((Throwable) objs[0], (String) objs[1]);
			break;
		case START_MESSAGE:
			onStart();
			break;
		case FINISH_MESSAGE:
			onFinish();
			break;
		}
	}

	private void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			// Without a handler the callback runs at once, on the thread that sent the message.
			handleMessage(msg);
		}
	}

	private Message obtainMessage(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		return msg;
	}
}
