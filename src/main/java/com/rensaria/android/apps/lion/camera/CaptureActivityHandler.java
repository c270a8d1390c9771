package com.rensaria.android.apps.lion.camera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.query.CameraQueryInterface;

import java.util.Vector;

/**
 * This class handles all the messaging which comprises the state machine for
 * capture.
 */
public final class CaptureActivityHandler extends Handler {
	private static final String TAG = CaptureActivityHandler.class.getSimpleName();
	private final CameraQueryInterface activity;
	private DecodeThread decodeThread;
	private State state;
	/**
	 * These are static, so a new handler can wait for earlier instances' deferred quits. The count
	 * of quits still pending is read and changed only under initWaitObj.
	 */
	private static Object initWaitObj = new Object();
	static public Object waitObject = new Object();
	private static int pendingQuits = 0;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	public CaptureActivityHandler(final CameraQueryInterface activity, final Vector<BarcodeFormat> decodeFormats,
			final String characterSet, final ViewfinderView viewFinderView) {

		this.activity = activity;

		// Initialisation runs off the calling thread. While other instances' quits are still
		// pending, it blocks on initWaitObj until they have all finished.
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				Log.e(TAG, "CaptureActivityHandler()::Try to init");
				synchronized (initWaitObj) {
					while (pendingQuits > 0) {
						try {
							Log.e(TAG, "CaptureActivityHandler()::as waiting to quit handler so wait b4 init");
							initWaitObj.wait();
						} catch (InterruptedException e) {
						}
						Log.e(TAG, "CaptureActivityHandler()::wait over move on");
					}
				}
				// Under the same lock as quitSynchronously: a quit that came first has left DONE, and
				// then nothing is started.
				synchronized (CaptureActivityHandler.this) {
					if (state == State.DONE) {
						return;
					}
					// With no viewfinder there is no decode thread, so the preview restart below is
					// skipped.
					if (viewFinderView != null) {
						decodeThread = new DecodeThread(activity, decodeFormats, characterSet, new ViewfinderResultPointCallback(viewFinderView));
						decodeThread.start();
					} else {
						decodeThread = null;
					}
					// SUCCESS is set first because restartPreviewAndDecode only proceeds from SUCCESS.
					state = State.SUCCESS;

					// Start ourselves capturing previews and decoding.
					CameraManager.get().startPreview();
					if (viewFinderView != null) {
						restartPreviewAndDecode();
					}
				}

				if (activity != null) {
					activity.initDone();
				}
			}
		});

		th.start();

	}

	@Override
	public void handleMessage(Message message) {

		// Any exception in message handling is logged and then dropped.
		try {
			switch (message.what) {

			case R.id.auto_focus:
				// When one auto focus pass finishes, start another.
				if (state == State.PREVIEW) {
					CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
				}
				break;
			case R.id.restart_preview:
				Log.d(TAG, "Got restart preview message");
				restartPreviewAndDecode();
				break;
			case R.id.decode_succeeded:
				Log.d(TAG, "Got decode succeeded message");

				state = State.SUCCESS;
				Bundle bundle = message.getData();
				Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable("barcode_bitmap");
				activity.handleDecode((Result) message.obj, barcode);
				break;
			case R.id.decode_failed:
				// When one decode fails, request another frame.
				CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
				state = State.PREVIEW;
				break;
			case R.id.return_scan_result:
				Log.d(TAG, "Got return scan result message");
				break;
			case R.id.launch_product_query:
				Log.d(TAG, "Got product query message");
				break;

			}
		}
		catch (Exception ex) {
			Log.e(TAG, "handleMessage failed for " + message.what, ex);
		}

	}

	/**
	 * When the camera manager reports state 1, the quit moves to a background thread, counted as
	 * pending before it starts. That thread waits on waitObject until the state is no longer 1,
	 * then quits and wakes any waiting constructor. Otherwise the quit runs on the calling thread.
	 */
	public void checkWaitAndQuit() {
		Log.e(TAG, "checkWaitAndQuit::Try to quite");
		if (CameraManager.get().getState() == 1) {
			synchronized (initWaitObj) {
				pendingQuits++;
			}

			Thread th = new Thread(new Runnable() {

				@Override
				public void run() {
					synchronized (waitObject) {
						try {
							Log.e(TAG, "checkWaitAndQuit::As camera is busy go in wait mode");
							while (CameraManager.get().getState() == 1) {
								waitObject.wait();
							}
						} catch (InterruptedException e) {
						}

						Log.e(TAG, "Continue from wait..");
						quitSynchronously();

						// notify init
						synchronized (initWaitObj) {
							Log.e(TAG, "notify initwaitobject");
							pendingQuits--;
							initWaitObj.notifyAll();
						}
					}

				}
			});
			th.start();
		} else {
			this.quitSynchronously();
		}

	}

	public synchronized void quitSynchronously() {
		Log.e(TAG, "quitSynchronously::Quit handler");
		// DONE is set before stopping so that pending auto focus callbacks do not re-request
		// focus.
		state = State.DONE;
		CameraManager.get().stopPreview();
		if (decodeThread != null) {
			// The decode thread is asked to quit and then joined, so it has stopped before pending
			// results are purged.
			Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
			quit.sendToTarget();
			try {
				decodeThread.join();
			} catch (InterruptedException e) {
				// continue
			}
		}

		// Be absolutely sure we don't send any queued up messages
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);

	}

	/**
	 * Only acts from SUCCESS. It moves to PREVIEW, asks for a frame for the decode thread and
	 * starts the auto focus loop.
	 */
	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);

			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			activity.drawViewfinder();
		} else {
			Log.d(TAG, "IN ELSE of restartPreviewAndDecode");
		}

	}

}
