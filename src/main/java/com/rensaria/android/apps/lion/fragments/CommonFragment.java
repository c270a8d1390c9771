/*
 * Runs a camera screen with two searches: a barcode scan whose decoded text is sent as a product
 * query, and a snapshot whose picture is recognised remotely and whose label becomes a product
 * search. setMode hides the widgets of the old mode and builds those of the new one, and each
 * build ends in initHandler, which creates the CaptureActivityHandler that drives preview and
 * decoding and calls back through the CameraQueryInterface methods. Surface callbacks and onResume
 * open the camera driver and onPause closes it; startCamera restarts the camera by running onPause
 * and then onResume. A snapshot search runs on a worker thread that shares cancelTask,
 * mImageSearchOn and iqe with the UI thread, and results return through onVisualSearchComplete or
 * onVisualSearchError. Each mode also has a history panel loaded from UserPreferences whose items
 * open product details or a text search.
 */
package com.rensaria.android.apps.lion.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.zxing.Result;
import com.iqengines.javaiqe.javaiqe;
import com.rensaria.android.R;
import com.rensaria.android.apps.lion.ProductDetailsActivity;
import com.rensaria.android.apps.lion.ProductShoppingActivity;
import com.rensaria.android.apps.lion.SearchActivity;
import com.rensaria.android.apps.lion.adapters.BrowseListAdapter;
import com.rensaria.android.apps.lion.adapters.ImageSearchHistory;
import com.rensaria.android.apps.lion.cache.ApplicationMode;
import com.rensaria.android.apps.lion.cache.DataStore;
import com.rensaria.android.apps.lion.cache.UserPreferences;
import com.rensaria.android.apps.lion.camera.AnimHelper;
import com.rensaria.android.apps.lion.camera.CameraImageUtil;
import com.rensaria.android.apps.lion.camera.CameraManager;
import com.rensaria.android.apps.lion.camera.CaptureActivityHandler;
import com.rensaria.android.apps.lion.camera.PostViewPictureTakenEvent;
import com.rensaria.android.apps.lion.camera.RawPictureTakeEvent;
import com.rensaria.android.apps.lion.camera.ViewfinderView;
import com.rensaria.android.apps.lion.query.CameraQueryInterface;
import com.rensaria.android.apps.lion.query.IVisualSearchListener;
import com.rensaria.android.apps.lion.query.RensariaQueryManager;
import com.rensaria.android.apps.lion.query.QueryUtil;
import com.rensaria.android.apps.lion.query.domain.ImageSearchResponse;
import com.rensaria.android.apps.lion.query.domain.ProductPaneItem;
import com.rensaria.android.apps.lion.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as surface callback, click and list-item listener, JPEG picture callback,
 * visual-search listener and camera error callback; startCamera registers it for camera errors and
 * onClick passes it to takePicture.
 */
public class CommonFragment extends Fragment implements
		SurfaceHolder.Callback, CameraQueryInterface, AdapterView.OnItemClickListener, View.OnClickListener,
		Camera.PictureCallback, IVisualSearchListener, Camera.ErrorCallback {

	public static final String TAG = CommonFragment.class.getSimpleName();

	/**
	 * Set in onAttach and used for resources, toasts and runOnUiThread; the cast throws
	 * ClassCastException if the host is any other activity.
	 */
	private ProductShoppingActivity mActivity = null;

	TextView returnToStatusView;

	/**
	 * Holds the rotated and scaled snapshot that is shown and searched; prepareBitmapForView
	 * recycles the previous one before making a new one.
	 */
	private Bitmap rotatedSearchBitmap = null;

	private View mCommonView;
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume adds the holder callback only
	 * while it is false, and surfaceCreated opens the camera only on a false-to-true change.
	 */
	private boolean hasSurface = false;
	private Source source;
	/**
	 * The last decoded barcode; the back key clears it and restarts the preview.
	 */
	private Result lastResult;
	private PostViewPictureTakenEvent mPostViewCallback;
	private RawPictureTakeEvent mRawCallback;
	/**
	 * Written at the start of toggleModeTo, before mCurrentMode changes, so onPictureTaken also
	 * sees a mode that has been requested but not yet stored.
	 */
	private int mModeToChange = -1;
	/**
	 * Starting at 2 lets the first setMode(0) or setMode(1) pass the mode-changed checks in
	 * toggleModeTo.
	 */
	private int mCurrentMode = 2;

	private CameraQueryInterface cameraInterface;
	private Thread imageSearchThread = null;
	/**
	 * Raised by handleCancelImageSearch and cleared by startImageSearch; the worker checks it
	 * after saving the snapshot and before reporting a failure.
	 */
	private boolean cancelTask = false;
	/**
	 * handleCancelImageSearch drops this client to null, and handleImageSearch builds a new one
	 * when it finds null.
	 */
	private javaiqe iqe = new javaiqe(
			"YOUR_IQE_API_KEY", "YOUR_IQE_API_SECRET");
	/**
	 * True from the moment the worker submits a snapshot until a cancel, a finished search or a
	 * mode-2 picture; buildSnapMode then shows the processing layout instead of the shutter, and
	 * initHandler skips rebuilding an existing handler.
	 */
	private boolean mImageSearchOn = false;
	SurfaceView surfaceView;

	private enum Source {
		NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to ProductShoppingActivity.
		mActivity = (ProductShoppingActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the screen lit while this fragment's window is shown.
		mActivity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mCommonView = inflater.inflate(R.layout.common, container, false);
		// Publishes this fragment manager on a static field of the host activity.
		ProductShoppingActivity.fgMgr = getFragmentManager();
		// CameraManager must be initialised before any CameraManager.get() call from the surface
		// and handler paths.
		CameraManager.init(mCommonView.getContext());
		surfaceView = ((SurfaceView) mCommonView
				.findViewById(R.id.common_surface));
		// A transparent background lets the preview show through; buildImageSearchMode turns it
		// white while a search runs.
		setSurfaceViewBackGroundColor(Color.TRANSPARENT);
		return mCommonView;   
	}

	@Override
	public void onActivityCreated(Bundle savedInstance) {
		// cameraInterface is the object handed to each new CaptureActivityHandler.
		cameraInterface = this;
		// Both callbacks go to CameraManager.takePicture together with this fragment when the
		// shutter is pressed.
		mPostViewCallback = new PostViewPictureTakenEvent();
		mRawCallback = new RawPictureTakeEvent();
		returnToStatusView = (TextView) mCommonView
				.findViewById(R.id.return_to_scan);
		returnToStatusView.setOnClickListener(this);
		super.onActivityCreated(savedInstance);
	}

	/**
	 * toggleModeTo must run before mCurrentMode is updated because it compares the requested mode
	 * with the old one. Example: from mode 2, setMode(1) shows the surface if it was gone, hides
	 * the history panel and scan widgets, builds snap mode, and only then stores 1.
	 */
	public void setMode(int mode) {
		 toggleModeTo(mode);
		mCurrentMode = mode;
	}

	// Modes: 0 = barcode scan, 1 = image snap, 2 = no search
	private void toggleModeTo(int mode) {
		mModeToChange = mode;

		// Asking for the mode already current does nothing here, while mode 2 always hides both
		// sets of widgets; any other value changes no view, yet setMode still stores it.
		if (mode == 1 && mCurrentMode != 1) {
			// After onPause has made the surface GONE, showing it again lets a new surface be
			// created so surfaceCreated can reopen the camera.
			if (mCurrentMode == 2
					&& surfaceView.getVisibility() == View.GONE) {
				surfaceView.setVisibility(View.VISIBLE);
				setSurfaceViewBackGroundColor(Color.TRANSPARENT);
			}
			hideHistoryBar();
			hideScanMode();
			buildSnapMode();
		} else if (mode == 0 && mCurrentMode != 0) {
			if (mCurrentMode == 2
					&& surfaceView.getVisibility() == View.GONE) {
				surfaceView.setVisibility(View.VISIBLE);
				setSurfaceViewBackGroundColor(Color.TRANSPARENT);
			}
			hideHistoryBar();
			hideSnapMode();
			buildScanMode();
		} else if (mode == 2) {
			hideScanMode();
			hideSnapMode();
		}
	}

	/**
	 * Shows the viewfinder, hint text and scan-history label, then builds a handler for decoding.
	 */
	private void buildScanMode() {

		RelativeLayout rLayout = (RelativeLayout) mCommonView
				.findViewById(R.id.viewfinder_rel_layout);
		rLayout.setVisibility(View.VISIBLE);
		viewfinderView = (ViewfinderView) rLayout
				.findViewById(R.id.viewfinder_view);
		viewfinderView.setVisibility(View.VISIBLE);

		View txtMsg = mCommonView.findViewById(R.id.text_msg);
		txtMsg.setVisibility(View.VISIBLE);

		TextView statusBarTextView = (TextView) mCommonView
				.findViewById(R.id.status_view);
		statusBarTextView.setText(mActivity.getResources().getString(
				R.string.scan_history));
		statusBarTextView.setVisibility(View.VISIBLE);
		statusBarTextView.setOnClickListener(this);

		setSurfaceViewBackGroundColor(Color.TRANSPARENT);
		// A snapshot search still marked as running is left by restarting the camera before the
		// handler is built.
		if (mImageSearchOn) {
			startCamera();
		}
		initHandler();
	}

	/**
	 * Builds a handler whenever no snapshot search is running; while one runs, it builds one only
	 * if none exists and the mode is not 2. Example: mImageSearchOn true, handler null, mode 0
	 * gives a new handler; mImageSearchOn true with a live handler gives none.
	 */
	private synchronized void initHandler() {
		if (!mImageSearchOn
				|| ((this.handler == null) && (mCurrentMode != 2))) {
			Log.d(TAG, "Init handler-"+System.currentTimeMillis());
			// The camera spinner stays up and the shutter stays hidden until initDone reverses
			// both.
			mCommonView.findViewById(R.id.cam_pb)
					.setVisibility(View.VISIBLE);
			ImageView clickImage = (ImageView) mCommonView
					.findViewById(R.id.click_image);
			if (clickImage.getVisibility() == View.VISIBLE) {
				clickImage.setVisibility(View.GONE);
			}
			// viewfinderView is null in snap mode because hideScanMode clears it.
			this.handler = new CaptureActivityHandler(cameraInterface, null,
					null, viewfinderView);
		}
	}

	/**
	 * Hides the shutter bar, status text and processing layout, then stops the handler.
	 */
	private void hideSnapMode() {
		RelativeLayout rLayout = (RelativeLayout) mCommonView
				.findViewById(R.id.bottom_hidden);
		rLayout.setVisibility(View.GONE);

		((TextView) mCommonView.findViewById(R.id.status_view)).setText("");

		RelativeLayout processingLayout = (RelativeLayout) mCommonView
				.findViewById(R.id.processing_layout);
		processingLayout.setVisibility(View.GONE);

		destroyHandler();
	}

	/**
	 * Also used to reset the screen after a cancel or a finished search; the cancel button is
	 * hidden and the shutter enabled again.
	 */
	private void buildSnapMode() {
		RelativeLayout rLayout = (RelativeLayout) mCommonView
				.findViewById(R.id.bottom_hidden);
		rLayout.setVisibility(View.VISIBLE);

		ImageView clickImage = (ImageView) rLayout
				.findViewById(R.id.click_image);
		TextView cancelImage = (TextView) rLayout
				.findViewById(R.id.cancel_image);

		cancelImage.setVisibility(View.GONE);

		clickImage.setEnabled(true);
		clickImage.setOnClickListener(this);

		TextView statusBarTextView = (TextView) mCommonView
				.findViewById(R.id.status_view);
		statusBarTextView.setText(mActivity.getResources().getString(
				R.string.snap_history));
		statusBarTextView.setVisibility(View.VISIBLE);
		statusBarTextView.setOnClickListener(this);

		// While a search runs the shutter stays hidden and the processing layout is shown; no
		// handler is built in that case.
		if (mImageSearchOn) {
			clickImage.setVisibility(View.GONE);
			buildImageSearchMode();
		} else {
			setSurfaceViewBackGroundColor(Color.TRANSPARENT);
			initHandler();
		}
	}

	private void hideScanMode() {
		RelativeLayout rLayout = (RelativeLayout) mCommonView
				.findViewById(R.id.viewfinder_rel_layout);
		rLayout.setVisibility(View.GONE);
		View txtMsg = mCommonView.findViewById(R.id.text_msg);
		txtMsg.setVisibility(View.GONE);

		((TextView) mCommonView.findViewById(R.id.status_view)).setText("");

		if (this.viewfinderView != null) {
			this.viewfinderView.setVisibility(View.GONE);
		}
		// Clearing it makes drawViewfinder skip drawing, lets buildImageSearchMode run, and leaves
		// onResume to rely on mCurrentMode.
		viewfinderView = null;

		
		destroyHandler();

	}

	/**
	 * The handler is stopped before the driver closes, and the surface is hidden so it is
	 * destroyed; startCamera depends on this order.
	 */
	@Override
	public void onPause() {
		destroyHandler();
		CameraManager.get().closeDriver();
		surfaceView.setVisibility(View.GONE);
		super.onPause();
	}

	/**
	 * checkWaitAndQuit stops the handler, and clearing the field makes initHandler build a new
	 * one; with no handler it does nothing.
	 */
	private void destroyHandler() {
		if (this.handler != null) {
			Log.d(TAG, "destroyHandler called");
			this.handler.checkWaitAndQuit();
			this.handler = null;
		}
	}

	/**
	 * The surface is shown only in scan mode (viewfinderView set) or snap mode, and after showing
	 * it the calling thread sleeps one second before the surface state is checked.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume called");
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (this.viewfinderView != null || mCurrentMode == 1) {
			Log.d(TAG, "make surface view visible");
			surfaceView.setVisibility(View.VISIBLE);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// When a surface already exists nothing more happens here; the camera is opened only from
		// surfaceCreated.
		if (this.hasSurface) {
			Log.d(TAG, "has surface true");
		} else {
			Log.d(TAG, "has surface false");
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			// Push-buffer surfaces are what the camera preview needs on older Android releases;
			// newer releases set the type automatically.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	/**
	 * On a failure to open the camera no handler is built: the camera spinner is hidden and the
	 * user is told.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// Any exception from opening the driver, not only an IOException, ends in the catch below.
		try {
			CameraManager.get().openDriver(surfaceHolder);
			initHandler();
		} catch (Exception ioe) {
			mCommonView.findViewById(R.id.cam_pb).setVisibility(View.GONE);
			Toast.makeText(mActivity, "Camera not available", Toast.LENGTH_LONG).show();
			return;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Repeated surfaceCreated calls after the first are ignored until surfaceDestroyed clears
		// hasSurface.
		if (!this.hasSurface) {
			// Quit and cleared so that initHandler builds a fresh handler for the new surface even
			// while an image search is running.
			destroyHandler();
			this.hasSurface = true;
			Log.d(TAG, "surface created");
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surface destroyed");
		// Clearing the flag makes the next onResume add the holder callback again.
		this.hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(TAG, "surface changed");
	}

	/**
	 * Dispatches by view id: the status label opens history, the shutter takes a picture, cancel
	 * stops a search and the return link shows the history panel.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.status_view:
			showHideStatusView(view);
			break;
		case R.id.click_image:
			// The shutter is disabled so a second tap cannot start another capture; it is enabled
			// again by a failed decode, handleCancelImageSearch or buildSnapMode.
			view.setEnabled(false);
			FlurryAgent.onEvent("scan_cameraview_click_take_picture");
			CameraManager.get().takePicture(this,mRawCallback,mPostViewCallback);
			break;
		case R.id.cancel_image:
			handleCancelImageSearch();
			break;
		case R.id.return_to_scan:
			handleClickOnReturnToButton(view);
			break;
		}
	}

	/**
	 * In mode 0 the whole scan-history list goes to DataStore and details open at the tapped
	 * position; in mode 1 the tapped snap's description starts a text search; other modes do
	 * nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("ScanHistory", "Item clicked");
		ListView list = (ListView) parent;
		switch (mCurrentMode) {
		case 0:
			Intent i = new Intent(ProductShoppingActivity.self,
					ProductDetailsActivity.class);
			BrowseListAdapter bAdapter = (BrowseListAdapter) list.getAdapter();
			i.putExtra("selected_pos", position);
			ApplicationMode.getInstance(null).setApplicationMode(7);
			i.putExtra("search_type", 100);
			// The details screen is given the list through DataStore rather than the intent, so it
			// must be stored before startActivity.
			DataStore.getInstance().setProductSearchResults(
					bAdapter.getProductList());
			FlurryAgent.onEvent("scan_scanhistory_select_item");
			ProductShoppingActivity.self.startActivity(i);

			break;
		case 1:
			Intent searchIntent = new Intent(ProductShoppingActivity.self,
					SearchActivity.class);
			ImageSearchHistory imgHistory = (ImageSearchHistory) list
					.getAdapter();
			searchIntent.putExtra("search_text",
					((ImageSearchResponse) imgHistory.getItem(position))
							.getDescription());
			searchIntent.putExtra("start_search_type", 100);
			FlurryAgent.onEvent("snap_snaphistory_select_item");
			ProductShoppingActivity.self.startActivity(searchIntent);
			break;
		}
	}

	/**
	 * Returns null between destroyHandler and the next initHandler.
	 */
	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		Log.i(TAG, "bar code scanned");
		lastResult = rawResult;
		handleDecodeExternally(rawResult, barcode);
	}

	/**
	 * The drawing is posted to the UI thread, and the null check covers hideScanMode clearing the
	 * view between posting and running.
	 */
	@Override
	public void drawViewfinder() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (viewfinderView != null) {
					viewfinderView.drawViewfinder();
				}
			}
		});
	}

	@Override
	public void cancel() {

	}

	/**
	 * Hides the processing layout and cancel button, restores the see-through preview and marks no
	 * search as running.
	 */
	private void hideImageSearchMode() {
		TextView cancelImage = (TextView) mCommonView
				.findViewById(R.id.cancel_image);
		View relLayout = mCommonView.findViewById(R.id.processing_layout);
		relLayout.setVisibility(View.GONE);
		cancelImage.setVisibility(View.GONE);
		setSurfaceViewBackGroundColor(Color.TRANSPARENT);

		mImageSearchOn = false;
	}

	/**
	 * Acts only in snap mode, where viewfinderView is null; the white background covers the
	 * preview while processing.
	 */
	private void buildImageSearchMode() {
		if (viewfinderView == null) {
			TextView cancelImage = (TextView) mCommonView
					.findViewById(R.id.cancel_image);
			View relLayout = mCommonView.findViewById(R.id.processing_layout);
			relLayout.setVisibility(View.VISIBLE);
			setSurfaceViewBackGroundColor(mActivity.getResources().getColor(
					R.color.white));
			cancelImage.setVisibility(View.VISIBLE);
			cancelImage.setOnClickListener(this);

		}
	}

	/**
	 * Wakes every thread waiting on the lock shared through CaptureActivityHandler.waitObject;
	 * each path of onPictureTaken calls it after setting the camera state.
	 */
	public void notifyAbtWait() {
		synchronized (CaptureActivityHandler.waitObject) {
			Log.e(TAG, "Notifying to wake up");
			CaptureActivityHandler.waitObject.notifyAll();
		}
	}

	/**
	 * Three outcomes by mode. Example: the shutter is tapped in mode 1 and the user switches to
	 * mode 0 before this runs, so mModeToChange is 0, the camera restarts and nothing is searched.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		Log.d(TAG, "OnPictureTaken data ["
				+ (data == null ? "null" : data.length + "") + "]");

		if (mCurrentMode == 0
				|| mModeToChange == 0) {
			Log.d(TAG, "OnPictureTaken Picture search aborted");
			startCamera();
			CameraManager.get().setState(2);
			notifyAbtWait();
			return;
		}

		// A picture that arrives in mode 2 only ends the search state and wakes waiters.
		if (mCurrentMode == 2
				|| mModeToChange == 2) {
			Log.d(TAG, "OnPictureTaken Picture search aborted ");
			mImageSearchOn = false;
			CameraManager.get().setState(2);
			notifyAbtWait();
			return;
		} else {
			CameraManager.get().setState(2);
			notifyAbtWait();
			ImageView clickImage = (ImageView) mCommonView
					.findViewById(R.id.click_image);
			// A null bitmap means the bytes could not be decoded; the shutter is enabled again so
			// the user can retry.
			Bitmap bmp = CameraImageUtil.decodeBytes(data, 28);
			if (bmp != null) {
				Log.d(TAG,
						"Pic taken h [" + bmp.getHeight() + "], w ["
								+ bmp.getWidth() + "]");
				buildImageSearchMode();
				// prepareBitmapForView also starts the search thread.
				prepareBitmapForView(bmp);
				clickImage.setVisibility(View.GONE);
			} else {
				Toast.makeText(mCommonView.getContext(),
						"Failed to Click Image", Toast.LENGTH_LONG).show();
				clickImage.setEnabled(true);
			}
		}
	}

	/**
	 * A null result is ignored; otherwise the spinner stays up until processBarcodeSearchResponse
	 * or onVisualSearchError hides it, and the raw barcode text is sent under the key "search".
	 */
	private void handleDecodeExternally(Result rawResult, Bitmap barcode) {
		if (rawResult != null) {
			FlurryAgent.onEvent("scan_cameraview_capture_barcode");
			mCommonView.findViewById(R.id.deal_item_product_image_loader)
					.setVisibility(View.VISIBLE);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("search", rawResult.getText());
			RensariaQueryManager.getInstance().getVisualSearchResponse(mActivity,
					this, params);
		}
	}

	/**
	 * Takes ownership of bmp and recycles it, so callers must not use it afterwards. It rotates by
	 * 90 degrees, scales against the loader drawable, recycles the rotated copy, and keeps only
	 * the scaled bitmap, which is shown and searched.
	 */
	public void prepareBitmapForView(Bitmap bmp) {

		if (rotatedSearchBitmap != null) {
			rotatedSearchBitmap.recycle();
			rotatedSearchBitmap = null;
		}
		rotatedSearchBitmap = Utils.rotateImage(bmp, 90.0f);
		bmp.recycle();
		ImageView iv = (ImageView) mCommonView.findViewById(R.id.imageView);

		Bitmap scaledBmp = Utils.scaleImage(rotatedSearchBitmap, true,
				mCommonView.getResources().getDrawable(
						R.drawable.loader_image250));
		rotatedSearchBitmap.recycle();
		rotatedSearchBitmap = null;
		rotatedSearchBitmap = scaledBmp;
		iv.setImageBitmap(rotatedSearchBitmap);
		startImageSearch(rotatedSearchBitmap);

	}

	/**
	 * Touches views, so it must run on the UI thread; the worker failure and no-match paths post
	 * it there. Dropping iqe makes the next search build a fresh client.
	 */
	public void handleCancelImageSearch() {
		cancelTask = true;
		iqe = null;
		mImageSearchOn = false;

		if (mCurrentMode == 1) {
			ImageView clickImage = (ImageView) mCommonView
					.findViewById(R.id.click_image);
			TextView cancelImage = (TextView) mCommonView
					.findViewById(R.id.cancel_image);

			View relLayout = mCommonView.findViewById(R.id.processing_layout);
			relLayout.setVisibility(View.GONE);
			cancelImage.setVisibility(View.GONE);
			clickImage.setEnabled(true);
			// The camera restarts before buildSnapMode, which now sees mImageSearchOn false and so
			// shows the shutter and builds a handler.
			startCamera();
			buildSnapMode();
		}
		FlurryAgent.onEvent("snap_cameraview_click_cancel");

	}

	/**
	 * Restarts through the lifecycle methods: onPause stops the handler, closes the driver and
	 * hides the surface, then onResume shows it and adds the callback, so surfaceCreated reopens
	 * the camera with this fragment as error callback.
	 */
	private void startCamera() {
		onPause();
		CameraManager.init(mActivity);
		CameraManager.get().setErrorCallback(this);

		onResume();
	}

	/**
	 * Returns true to consume a key. Back is consumed when source is NATIVE_APP_INTENT, or when a
	 * barcode result is held and source is NONE or ZXING_LINK; focus and camera keys are always
	 * consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (source == Source.NATIVE_APP_INTENT) {
				return handled;
			} else if ((source == Source.NONE
					|| source == Source.ZXING_LINK)
					&& lastResult != null) {
				lastResult = null;
				if (handler != null) {
					handler.sendEmptyMessage(R.id.restart_preview);
				}
				return handled;
			}
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
			// Handle these events so they don't launch the Camera app

			return handled;
		}
		return false;
	}

	/**
	 * Hides the history panel and shows the status bar that opens it.
	 */
	public void hideHistoryBar() {
		((LinearLayout) mCommonView.findViewById(R.id.scan_history_layout))
				.setVisibility(View.GONE);
		((RelativeLayout) mCommonView.findViewById(R.id.status_bar))
				.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the history panel with a slide-down animation and keeps the status bar visible.
	 */
	public void handleClickOnReturnToButton(View v) {
		if (mCurrentMode == 0) {
			FlurryAgent.onEvent("scan_scanhistory_open_history");
		} else if (mCurrentMode == 1) {
			FlurryAgent.onEvent("snap_snaphistory_close_snap_history");
		}
		LinearLayout lLayout = ((LinearLayout) mCommonView
				.findViewById(R.id.scan_history_layout));
		lLayout.setVisibility(View.VISIBLE);
		AnimHelper.setLayoutAnim_slidedown(lLayout, v.getContext());
		((RelativeLayout) mCommonView.findViewById(R.id.status_bar))
				.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads scan history; a non-empty list fills the list view and hides the no-history text,
	 * while null or empty hides the list and shows that text. view is used only for its context.
	 */
	private void buildProductViewForScan(ListView scanHistoryList, View view) {
		Vector<ProductPaneItem> history = UserPreferences
				.readScanHistory(view.getContext());
		if (history != null && history.size() > 0) {
			BrowseListAdapter bAdapter = new BrowseListAdapter(
					ProductShoppingActivity.self, history,
					0, true);
			bAdapter.setSearchSelection(1234);
			scanHistoryList.setAdapter(bAdapter);
			bAdapter.notifyDataChanged();
			View noHistory = mCommonView
					.findViewById(R.id.no_history_txt);
			noHistory.setVisibility(View.GONE);
			scanHistoryList.setOnItemClickListener(this);
		} else {
			scanHistoryList.setVisibility(View.GONE);
			View noHistory = mCommonView
					.findViewById(R.id.no_history_txt);
			noHistory.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The stored history string is split on "--" and each piece becomes one ImageSearchResponse.
	 * Example: "a--b" gives two rows; null gives no rows and the no-history text.
	 */
	private void buildHistoryView(String snapHistory, View snapView,
			Activity activity) {
		ArrayList<ImageSearchResponse> list = new ArrayList<ImageSearchResponse>();
		ListView listView = ((ListView) snapView.findViewById(R.id.scan_hist));
		listView.setVisibility(View.GONE);
		if (snapHistory != null) {
			String[] snapHist = snapHistory.split("--");
			for (String str : snapHist) {
				ImageSearchResponse imgSrchResp = new ImageSearchResponse(str);
				list.add(imgSrchResp);
			}
		}

		if (list.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			ImageSearchHistory imgHistory = new ImageSearchHistory(list, snapView.getContext());
			listView.setAdapter(imgHistory);
			imgHistory.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
			listView.setOnItemClickListener(this);
			View view = snapView.findViewById(R.id.no_history_txt);
			view.setVisibility(View.GONE);
		} else {
			View view = snapView.findViewById(R.id.no_history_txt);
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the status bar, fills the history list for the current mode and slides the panel up.
	 * After a snapshot search with products it is called with mCommonView, whose id is not
	 * status_view, so the open-history event is not logged then.
	 */
	public void showHideStatusView(View v) {
		((RelativeLayout) mCommonView.findViewById(R.id.status_bar))
				.setVisibility(View.GONE);

		LinearLayout lLayout = ((LinearLayout) mCommonView
				.findViewById(R.id.scan_history_layout));
		TextView tv = (TextView) lLayout.findViewById(R.id.return_to_scan);
		ListView scanHistoryList = (ListView) lLayout
				.findViewById(R.id.scan_hist);
		
		tv.setText(mActivity.getResources().getString(R.string.return_to_scan));
		
		if (mCurrentMode == 0) {
			FlurryAgent.onEvent("scan_scanhistory_open_history");
			tv.setText(mActivity.getResources().getString(
					R.string.return_to_scan));
			scanHistoryList.setVisibility(View.VISIBLE);
			buildProductViewForScan(scanHistoryList, tv);
		} else if (mCurrentMode == 1) {
			if(v.getId() == R.id.status_view)
				FlurryAgent.onEvent("snap_snaphistory_open_snap_history");
			tv.setText(mActivity.getResources().getString(
					R.string.return_to_snap));
			String snapHistory = UserPreferences.getCurrentSnapHistory(v
					.getContext());
			buildHistoryView(snapHistory, mCommonView, null);
		}

		tv.setOnClickListener(this);
		AnimHelper.setLayoutAnim_slideup(lLayout, v.getContext());
		lLayout.setVisibility(View.VISIBLE);
		((RelativeLayout) mCommonView.findViewById(R.id.status_bar))
				.setVisibility(View.GONE);
	}

	/**
	 * Clears any earlier cancel and shows the progress bar before the worker starts.
	 */
	private void startImageSearch(final Bitmap bmp) {
		cancelTask = false;
		ProgressBar pb = (ProgressBar) mCommonView.findViewById(R.id.img_pb);
		pb.setVisibility(View.VISIBLE);
		final CommonFragment fragment = this;

		// The search does file and network work, so it runs on its own thread. Any exception it
		// throws ends that thread as a failed search.
		imageSearchThread = new Thread(new Runnable() {
			public void run() {
				try {
					handleImageSearch(bmp, fragment);
				} catch (Exception e) {
					handleImageSearchFailure();
				}
			}
		});

		imageSearchThread.start();
	}

	/**
	 * Runs on the worker thread. It saves the snapshot under a new unique name, stops if
	 * cancelled, submits the file for recognition, polls for a label, and then either resets snap
	 * mode with a no-match message or starts a product search for the label.
	 */
	public void handleImageSearch(Bitmap bmp, final IVisualSearchListener listener) {
		int nextId = UserPreferences.getNextImgUniqueId(mActivity);

		String fullFilePath = CameraImageUtil.saveBitmap("snap_image_" + nextId
				+ ".jpg", bmp, mActivity);

		// Set only after the snapshot is saved. Until then, a mode switch does not treat a search
		// as running. A cancel that came meanwhile ends the search here.
		if (cancelTask) {
			return;
		}
		mImageSearchOn = true;
		if (iqe == null) {
			iqe = new javaiqe(
					"YOUR_IQE_API_KEY", "YOUR_IQE_API_SECRET");
		}

		// The query call does network work, which is why this method runs off the UI thread.
		javaiqe.IQEQuery result = iqe.query(
				new File(fullFilePath), null, null,
				Utils.getUUID(mActivity), true, null, null, null);

		if (result != null) {
			Log.d(CommonFragment.class.getSimpleName(), "query submitted to IQ engine ["
					+ result.getQID() + "] status [" + result.getResult() + "]");
			String label = null;
			String jsonResp = null;
			// Poll for the recognition result until it is ready
			for (int retryCount = 0; retryCount <= 3; retryCount++) {

				String iqResp = iqe.update(Utils.getUUID(mActivity),
						true);
				Log.d("CommonFragment", "Result [" + iqResp + "]");
				jsonResp = iqe.result(result.getQID(), true);

				try {
					JSONObject data = (JSONObject) new JSONObject(jsonResp).opt("data");
					int status = data.optInt("error");
					String comment = data.optString("comment");
					// The result counts as ready when error is 0 and comment is empty; label stays
					// null when no results object is present.
					if (status == 0 && TextUtils.isEmpty(comment)) {
						JSONObject resultObj = (JSONObject) data.opt("results");
						if (resultObj != null)
							label = resultObj.optString(
									"labels");
						break;
					}
					Log.d(CommonFragment.class.getSimpleName(), "Retry...");
					Thread.sleep(1000L);

				} catch (JSONException e) {

				} catch (InterruptedException ie) {

				}
			}
			Log.d(CommonFragment.class.getSimpleName(), "Result API resp [" + jsonResp
					+ "]");
			// The log expression also assigns "" to label when it is null, so the isEmpty check
			// below covers both cases.
			Log.d(CommonFragment.class.getSimpleName(),
					"Label retrieved is ["
							+ (label == null ? ((label = "") + "") : label
									+ "]"));

			if (TextUtils.isEmpty(label)) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						handleCancelImageSearch();
						Toast.makeText(mActivity, "No Matching Image found",
								Toast.LENGTH_LONG).show();
					}
				});

				return;
			}

			HashMap<String, Object> reqParam = new HashMap<String, Object>();
			reqParam.put(mActivity.getResources().getString(R.string.search),
					label);
			ImageSearchResponse imgSrchResp = new ImageSearchResponse();
			
			imgSrchResp.setDescription(label);
			imgSrchResp.setImagePath(fullFilePath);
			
			// cancelTask is passed by value, so a cancel after this call does not reach the query
			// through this argument.
			RensariaQueryManager.getInstance().getImageSearchResponse(mActivity, listener,
					reqParam,imgSrchResp, cancelTask);
		} else {
			// A null query result is treated as a failed search.
			handleImageSearchFailure();
		}

	}

	/**
	 * Runs on the worker thread when the search fails. Unless the user has cancelled it, snap mode
	 * is reset on the UI thread and the error is shown.
	 */
	private void handleImageSearchFailure() {
		if (cancelTask) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				handleCancelImageSearch();
				onVisualSearchError();
			}
		});
	}

	/**
	 * response is JSON array text. The first parsed item is put at the front of the stored scan
	 * history, newest first with no duplicate check, and the whole result list opens details at
	 * position 0.
	 */
	private void processBarcodeSearchResponse(Object response) {
		mCommonView.findViewById(R.id.deal_item_product_image_loader)
				.setVisibility(View.GONE);
		Vector<ProductPaneItem> rObj = null;
		Vector<ProductPaneItem> resultList = null;
		try {
			rObj = (Vector<ProductPaneItem>) UserPreferences
					.readScanHistory(mActivity);
			if (response != null) {
				resultList = QueryUtil.parseResultList(
						new JSONArray((String) response), false);
				if (resultList != null && resultList.size() > 0) {
					if (rObj == null) {
						rObj = new Vector<ProductPaneItem>();
					}
					rObj.add(0, resultList.elementAt(0));
					UserPreferences.saveScanHistory(rObj, mActivity);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onVisualSearchError();
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (resultList != null) {
			Log.d(TAG, "Visual Search completed response size ["
					+ resultList.size() + "]");
		}

		if (resultList != null && resultList.size() > 0) {

			Intent i = new Intent(mActivity, ProductDetailsActivity.class);
			i.putExtra("selected_pos", 0);
			i.putExtra("search_type", 100);
			ApplicationMode.getInstance(null).setApplicationMode(7);
			DataStore.getInstance().setProductSearchResults(resultList);
			FlurryAgent.onEvent("scan_cameraview_auto_open_productdetails");
			mActivity.startActivity(i);
		} else {
			Toast.makeText(mActivity, "No Product found", Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	public void onVisualSearchBegin() {

	}

	/**
	 * Dispatches by mode and response type: a snapshot result in snap mode, or while a search runs
	 * outside mode 0, resets snap mode and opens history when products were found; a String in
	 * mode 0 is a barcode result; a snapshot result arriving in mode 0 is cancelled.
	 */
	@Override
	public void onVisualSearchComplete(Object response) {
		if ((mCurrentMode == 1 && response instanceof ImageSearchResponse)
				|| (mImageSearchOn && response instanceof ImageSearchResponse && mCurrentMode != 0)) {
			View v = mCommonView.findViewById(R.id.img_pb);
			if (v != null) {
				v.setVisibility(View.GONE);
			}
			// The reset is posted to the UI thread, where the camera restarts and snap mode is
			// rebuilt.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					hideImageSearchMode();
					startCamera();
					buildSnapMode();

				}
			});
			ImageSearchResponse imgResp = (ImageSearchResponse) response;
			if (imgResp.getTotalProdCount() > 0) {
				FlurryAgent.onEvent("snap_snaphistory_auto_open_snap");
				showHideStatusView(mCommonView);
			} else {
				Toast.makeText(mActivity, "No Matching Product found",
						Toast.LENGTH_LONG).show();
			}
		} else if (mCurrentMode == 0
				&& response instanceof String) {
			processBarcodeSearchResponse(response);
		} else if (mCurrentMode == 0
				&& response instanceof ImageSearchResponse) {
			handleCancelImageSearch();
		}

	}

	@Override
	public void onVisualSearchError() {
		Toast.makeText(mActivity, "Server Error, While searching",
				Toast.LENGTH_LONG).show();

		if (mCurrentMode == 1) {
			View v = mCommonView.findViewById(R.id.img_pb);
			v.setVisibility(View.GONE);
		} else if (mCurrentMode == 0) {
			View v = mCommonView
					.findViewById(R.id.deal_item_product_image_loader);
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Only CAMERA_ERROR_SERVER_DIED restarts the camera; other codes are logged and nothing else
	 * is done.
	 */
	@Override
	public void onError(int eCode, Camera camera) {
		Log.d("CommonFragment", "onError called with eCode [" + eCode + "]");
		switch (eCode) {
		case Camera.CAMERA_ERROR_SERVER_DIED:
			Log.d("CommonFragment", "camera server died, recreate it");
			startCamera();

			break;

		default:
			Log.d("CommonFragment", "camera unknown error recieved, recreate it ["
					+ eCode + "]");

			break;
		}

	}

	@Override
	public void initDone(){
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mCommonView.findViewById(R.id.cam_pb)
				.setVisibility(View.GONE);
		ImageView clickImage = (ImageView) mCommonView
				.findViewById(R.id.click_image);
		if (clickImage.getVisibility() == View.GONE) {
			clickImage.setVisibility(View.VISIBLE);
		}
		Log.d(TAG, "Init Done-"+System.currentTimeMillis());
			}
		});
	}
	/**
	 * The log names only transparent and white.
	 */
	public void setSurfaceViewBackGroundColor(int color) {
		Log.d(TAG, "Surface Background color ["
				+ (color == Color.TRANSPARENT ? "transparent"
						: (color == Color.WHITE ? "white" : "another color"))
				+ "]");
		surfaceView.setBackgroundColor(color);
	}
}
