/*
 * Captures screen frames in one of two modes and hands them to a listener as raw pixel buffers. In
 * view mode, a one-second MXUITimer runs onTimer, which composites the app's window drawing caches
 * into a bitmap. In media-projection mode, a virtual display mirrors the screen into an
 * ImageReader, whose callback produces each bitmap. Both modes put the bitmap in the mBmpScreen
 * slot. A background thread calls refresh about once a second to copy that slot into a reused
 * direct ByteBuffer, deliver it and clear it. stopCapture tears down the timer, thread and display
 * objects.
 */
package com.belrazo.mxds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MXDSCaptureProvider  implements MXUITimer.OnTimerListener {

	public interface OnDSCaptureEventListener {
		/**
		 * The buffer holds width*height*4 bytes with its position at 0; the same buffer object is
		 * reused for every frame of the same size, so its contents change on the next delivery.
		 */
		void OnScreenCaptured(int width, int height, ByteBuffer buffer);
	}

	static final String TAG = MXDSCaptureProvider.class.getSimpleName();

	private boolean mStartCapture = false;
	private boolean mCapturePaused = false;
	private Thread mCaptureThread;
	private MXUITimer mTimer;
	private Context mContext;
	private View mSharedView;
	private ByteBuffer mByteBuffer;
	private Rect bufferRect;
	private OnDSCaptureEventListener mCaptureSink;

	private List<View> mViews = null;

	private MediaProjection mMediaProjection = null;
	private ImageReader mImageReader;
	private VirtualDisplay mVirtualDisplay = null;

	/**
	 * Handoff slot: set by onTimer or the image listener and cleared by refresh after delivery;
	 * while it is non-null, view mode skips capturing.
	 */
	private Bitmap mBmpScreen;
	/**
	 * Raw device size from the last check, compared on each timer tick to detect rotation or
	 * resolution changes.
	 */
	private int mLastWidth = 0;
	private int mLasheight = 0;

	/**
	 * Set by the caller; refresh skips delivery while it exceeds 64*250 = 16000.
	 */
	private int mNetworkBufferedSize = 0;

	/**
	 * Simple class names of root views that captureSingle leaves out of the composite.
	 */
	private List<String> viewClasses;

	public MXDSCaptureProvider(Context context, OnDSCaptureEventListener sink) {
		mContext = null;
		mContext = context;
		mByteBuffer = null;
		bufferRect = new Rect(0, 0, 0, 0);
		mCaptureSink = sink;
	}

	/**
	 * A thread and timer that already exist are reused. stopCapture nulls the thread, so a later
	 * start creates a fresh one.
	 */
	public boolean startCaptureView(View view) {
		Log.e(TAG, "--- * * * --->: start capture: to ....");
		Log.d(TAG, "startCapture sharedView=" + view);
		mStartCapture = true;
		mSharedView = view;
		if (mCaptureThread == null) {
			createCaptureThread();
		}
		if (!mCaptureThread.isAlive()) {
			mCaptureThread.start();
		}
		if (mTimer == null) {
			mTimer = new MXUITimer();
		}
		mTimer.startTimer(this, 1000);

		return true;
	}

	public boolean startMediaProjection(MediaProjection projection)
	{
		Log.d(TAG, "--- * * * --->: start media projection ....");
		mMediaProjection = projection;
		if (mMediaProjection == null) {
			return false;
		}

		// mMediaProjection must be assigned before this call, because restartCaptureDisplay
		// returns without building anything while it is null.
		checkAndRestartMediaCapture();

		mStartCapture = true;
		if (mCaptureThread == null) {
			createCaptureThread();
		}
		if (!mCaptureThread.isAlive()) {
			mCaptureThread.start();
		}

		if (mTimer == null) {
			mTimer = new MXUITimer();
		}
		mTimer.startTimer(this, 1000);

		Log.d(TAG, "--- * * * ---> 3: media projection finished");
		return true;
	}

	public boolean stopCapture() {
		Log.w(TAG, "stopCapture");
		// Nulling the buffer makes the next delivery allocate a new one.
		mByteBuffer = null;
		if (mTimer != null) {
			mTimer.stopTimer();
		}
		mTimer = null;

		// Runs before mSharedView is nulled, since it acts on mSharedView.
		disableDrawCache();
		Log.w(TAG, "stopCapture clear mStartCapture");
		mStartCapture = false;
		mSharedView = null;

		if (mCaptureThread != null) {
			Log.w(TAG, "stopCapture interrupt");
			// Clearing mStartCapture and nulling mCaptureThread both end the loop condition; the
			// interrupt only cuts the current one-second sleep short.
			mCaptureThread.interrupt();
			if(!mCaptureThread.isInterrupted()&& mCaptureThread.isAlive()) {
				Log.w(TAG, "stopCapture thread isAlive");
			}
			mCaptureThread = null;
		}

		if(mMediaProjection != null) {
			mMediaProjection.stop();
			mMediaProjection = null;
		}

		if(mVirtualDisplay != null) {
			mVirtualDisplay.release();
			mVirtualDisplay = null;
		}

		if( mImageReader != null) {
			mImageReader.close();
			mImageReader = null;
		}
		Log.d(TAG, "stopCapture thread stopped");

		return true;
	}

	/**
	 * Passing the same view again is a no-op; otherwise the old view's drawing cache is turned off
	 * before the switch.
	 */
	public void onViewChanged(View view) {
		if (view != mSharedView) {
			disableDrawCache();
			mSharedView = view;
		}
	}

	public void setIgnoredViews(List<String> excludedViewClasses) {
		viewClasses = excludedViewClasses;
	}

	public void setCapturePaused(boolean pause) {
		mCapturePaused = pause;
	}

	public boolean isCapturePaused() {
		return mCapturePaused;
	}

	public void setNetworkBufferedSize(int bufferedSize) {
		mNetworkBufferedSize = bufferedSize;
	}

	public void onTimer() { // Timed out

		// In projection mode, frames come from the ImageReader callback, so the tick only rebuilds
		// the display when the screen size has changed.
		if(mMediaProjection != null){
			checkAndRestartMediaCapture();
		}
		else {
			if (mSharedView == null) {
				return;
			}

			if (isCapturePaused()) {
				return;
			}

			// A non-null bitmap means the last frame is not yet delivered, so no new capture is
			// made.
			if (mBmpScreen == null) {
				// Turning the cache off and then on forces the shared view to redraw into a fresh
				// drawing cache.
				disableDrawCache();
				enableDrawCache();

				long t1 = System.currentTimeMillis();

				mBmpScreen = captureSingle();

				long t2 = System.currentTimeMillis();
				Log.w(TAG, "Screen Capture took time=" + (t2 - t1));

				if (mBmpScreen == null) {
					disableDrawCache();
				}
			}
		}
	}

	/**
	 * Below Ice Cream Sandwich, returns only the shared view's drawing cache. Otherwise it reads
	 * the window manager's internal list of root views by reflection and draws each view into one
	 * bitmap the size of the display.
	 */
	private Bitmap captureSingle() {
		if (mSharedView == null) {
			return null;
		}

		Bitmap bitmap = null;
		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return mSharedView.getDrawingCache();
		}

		WindowManager wm = (WindowManager) mSharedView.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// Reset so that a list left from an earlier call is never used when reflection fails.
		mViews = null;
		try {
			if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Class<?> wmClass = wm.getClass();
				// This window manager class wraps the real one in an mDelegate field, which is
				// unwrapped before the lookup.
				if( wmClass.getName().equals("amazon.view.AmazonWindowManagerImpl")) {
					Field mDelegateField = wmClass.getDeclaredField("mDelegate");
					mDelegateField.setAccessible(true);
					wm = (WindowManager)mDelegateField.get(wm);
					wmClass = wm.getClass();
				}
				// From Jelly Bean MR1, the root views sit in the global object in mGlobal: a List
				// from KitKat, an array before that. Older releases keep the array on the window
				// manager itself.
				Field mGlobalField = wmClass.getDeclaredField("mGlobal");
				mGlobalField.setAccessible(true);
				Object mGlobal = mGlobalField.get(wm);
				Field mViewsField = mGlobal.getClass().getDeclaredField("mViews");
				mViewsField.setAccessible(true);
				if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
					mViews = (List<View>) mViewsField.get(mGlobal);
				} else {
					mViews = Arrays.asList((View[]) mViewsField.get(mGlobal));
				}
			} else {
				Field mViewsField = wm.getClass().getDeclaredField("mViews");
				mViewsField.setAccessible(true);
				mViews = Arrays.asList((View[]) mViewsField.get(wm));
			}
		} catch (NoSuchFieldException nsfe) {
			Log.w(TAG, nsfe.getMessage());
		} catch (IllegalAccessException iae){
			Log.w(TAG, iae.getMessage());
		}

		// When reflection failed, only the shared view's own cache is returned.
		if (null == mViews) {
			return mSharedView.getDrawingCache();
		}

		int[] location = new int[2];
		int[] locationTemp = new int[2];
		Canvas canvas = null;

		// sort views based on DecorView.mDefaultOpacity; descending order
		List<Integer> indeces = new ArrayList<Integer>(mViews.size());
		for (int i = 0; i < mViews.size(); i++) {
			indeces.add(Integer.valueOf(i));
		}
		// Any pair that is not two DecorViews compares equal. Otherwise, higher mDefaultOpacity
		// sorts first: an opacity of -1 comes before -3. On a tie, a window whose context is the
		// named activity class comes first. Collections.sort is stable, so pairs that compare
		// equal keep their list order.
		Collections.sort(indeces, new Comparator<Integer>() {
			@Override
			public int compare(Integer idx1, Integer idx2) {
				int mDefaultOpacity1 = 0;
				int mDefaultOpacity2 = 0;

				View view1 = mViews.get(idx1);
				View view2 = mViews.get(idx2);
				if (!view1.getClass().getName().contains("DecorView") || !view2.getClass().getName().contains("DecorView")) {
					return 0;
				}

				try {
					Field mDefaultOpacityField = view1.getClass()
							.getDeclaredField("mDefaultOpacity");
					mDefaultOpacityField.setAccessible(true);
					mDefaultOpacity1 = (Integer)(mDefaultOpacityField.get(view1));
					mDefaultOpacity2 = (Integer)(mDefaultOpacityField.get(view2));
				} catch (NoSuchFieldException nsfe) {
					Log.w(TAG, nsfe.getMessage());
					return 0;
				} catch (IllegalArgumentException iae){
					Log.w(TAG, iae.getMessage());
					return 0;
				} catch (IllegalAccessException iae) {
					Log.w(TAG, iae.getMessage());
					return 0;
				}

				if (mDefaultOpacity1 == mDefaultOpacity2) {
					String view1Class = view1.getContext().getClass().getName();
					String view2Class = view2.getContext().getClass().getName();
					if (view1Class.equals("com.belrazo.binder.tabs.MainActivity")) {
						return -1;
					}
					if (view2Class.equals("com.belrazo.binder.tabs.MainActivity")) {
						return 1;
					}
					return 0;
				}
				else {
					if (mDefaultOpacity1 < mDefaultOpacity2) {
						return 1;
					}
					else if (mDefaultOpacity1 > mDefaultOpacity2) {
						return -1;
					}
					return 0;
				}
			}

		});

		for (int index: indeces) {
			View view = mViews.get(index);
			// Views whose simple class name is in viewClasses are skipped.
			if ((viewClasses == null || !viewClasses.contains(view.getClass().getSimpleName())) && view != null) {
				// The first view drawn creates the bitmap and sets the origin at its screen
				// location. Later views are drawn at their offset from that point: a first view at
				// (0,50) and a later one at (100,300) put the later view at (100,250).
				if (canvas == null) {
					bitmap = Bitmap.createBitmap(size.x, size.y,
							Bitmap.Config.ARGB_8888);
					canvas = new Canvas(bitmap);
					// Turning the cache off and on forces it to be rebuilt, so the copy is
					// current.
					if (view.isDrawingCacheEnabled()) {
						view.setDrawingCacheEnabled(false);
					}
					view.setDrawingCacheEnabled(true);
					Bitmap viewBitmap = view.getDrawingCache();
					view.getLocationOnScreen(location);
					if (viewBitmap != null) {
						canvas.drawBitmap(viewBitmap, location[0],
								location[1], new Paint());
					}
				} else {
					view.getLocationOnScreen(locationTemp);
					if (view.isDrawingCacheEnabled()) {
						view.setDrawingCacheEnabled(false);
					}
					view.setDrawingCacheEnabled(true);
					Bitmap viewBitmap = view.getDrawingCache();
					if (viewBitmap != null) {
						canvas.drawBitmap(viewBitmap,
								locationTemp[0] - location[0],
								locationTemp[1] - location[1], new Paint());
					}
				}
			}
		}

		// Null when the list is empty or every view was excluded.
		return bitmap;
	}

	/**
	 * Reads the real display size from Jelly Bean MR1 (getSize before that, getWidth/getHeight
	 * before Honeycomb MR2). It rebuilds the reader and virtual display only when none exists or
	 * the size changed. Sizes are scaled so the longest side is at most 1800 with the aspect ratio
	 * kept: 1440x2560 becomes (int)(1440*1800/2560.0) = 1012 by 1800.
	 */
	private void checkAndRestartMediaCapture() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		int mScreenDensity = displayMetrics.densityDpi;

		int sdkVersion = Build.VERSION.SDK_INT;
		int DEVICE_WIDTH, DEVICE_HEIGHT;
		if ( sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			if ( sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				display.getRealSize(size);
				DEVICE_WIDTH = size.x;
				DEVICE_HEIGHT = size.y;
			}else {
				display.getSize(size);
				DEVICE_WIDTH = size.x;
				DEVICE_HEIGHT = size.y;
			}
		}
		else{
			DEVICE_WIDTH = display.getWidth();
			DEVICE_HEIGHT = display.getHeight();
		}
		if(mVirtualDisplay == null || mLastWidth != DEVICE_WIDTH || mLasheight != DEVICE_HEIGHT) {
			mLastWidth = DEVICE_WIDTH;
			mLasheight = DEVICE_HEIGHT;
			if(mVirtualDisplay != null) {
				mVirtualDisplay.release();
				mVirtualDisplay = null;
			}
			if( mImageReader != null) {
				mImageReader.close();
				mImageReader = null;
			}

			// Drops any pending frame of the old size so refresh never delivers it after the
			// rebuild.
			mBmpScreen = null;
			int width = DEVICE_WIDTH;
			int height = DEVICE_HEIGHT;
			final int maxHeight = 1800;

			if(width > maxHeight) {
				height = (int)(height * (maxHeight/(float)width));
				width = maxHeight;
			}
			if(height > maxHeight) {
				width = (int)(width * (maxHeight/(float)height));
				height = maxHeight;
			}
			Log.d(TAG, "--- * * * ---> media projection width:" + mLastWidth + " height:" + mLasheight + " scaled:(" + width + "," + height + ") dpi:" + mScreenDensity);

			restartCaptureDisplay(width, height, mScreenDensity);
		}
	}

	private void createCaptureThread() {
		Log.d(TAG, "createCaptureThread");
		mCaptureThread = new Thread(new Runnable() {

			@Override
			public void run() {// capture routine
				// The identity check lets a thread that has been replaced or nulled exit. Only the
				// current thread clears mStartCapture on exit, so a thread left over from an
				// earlier start does not cancel a new one.
				while (mStartCapture && mCaptureThread == Thread.currentThread()) {
					refresh();
					Lock lock = new ReentrantLock();
					lock.lock();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
					}
					lock.unlock();
				}
				if (mCaptureThread == Thread.currentThread()) {
					mStartCapture = false;
				}
			}

		});
		Log.w(TAG, "createCaptureThread end");
	}

	private void enableDrawCache() {
		if (mSharedView == null) {
			return;
		}
		if (!mSharedView.isDrawingCacheEnabled()) {
			mSharedView.setDrawingCacheEnabled(true);
		}
	}

	private void disableDrawCache() {
		if (mSharedView == null) {
			return;
		}

		if (mSharedView.isDrawingCacheEnabled()) {
			mSharedView.setDrawingCacheEnabled(false);
		}
	}

	/**
	 * Delivers the pending bitmap at most once a pass. The early returns (not ready, paused,
	 * backlog over 16000) leave mBmpScreen set, so the same frame is retried on the next pass and
	 * view mode takes no new capture meanwhile.
	 */
	private void refresh() {
		if(mMediaProjection != null) {
			if (mImageReader == null || mVirtualDisplay == null) {
				return;
			}
		}
		else {
			if (mSharedView == null) {
				return;
			}
		}
		Bitmap bmp = mBmpScreen;
		if (bmp == null) {
			return;
		}

		if (isCapturePaused()) {
			return;
		}

		if (mNetworkBufferedSize > (64 * 250)) {
			Log.w(TAG, "Stop capture, because of buffered size:"
					+ mNetworkBufferedSize);
			return;
		}

		if (!bmp.isRecycled() && mCaptureSink != null) {
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			// The buffer is reallocated only when the size changes: 1012x1800 needs 1012*1800*4 =
			// 7,286,400 bytes.
			if (mByteBuffer == null || this.bufferRect.width() != width
					|| this.bufferRect.height() != height) {
				mByteBuffer = null;
				mByteBuffer = ByteBuffer.allocateDirect(width * height * 4); //ARGB
				bufferRect.right = width;
				bufferRect.bottom = height;
			}

			ByteBuffer byteBuffer = mByteBuffer;
			if (byteBuffer == null) {
				return;
			}

			// Rewinding before the copy makes it write from the start; rewinding after lets the
			// listener read from the start.
			byteBuffer.position(0);
			bmp.copyPixelsToBuffer(byteBuffer);
			byteBuffer.position(0);
			mCaptureSink.OnScreenCaptured(width, height, byteBuffer);
		}
		// The slot is cleared only if it still holds the delivered bitmap, under the same lock as
		// the image listener, so a newer frame written during delivery is kept.
		synchronized (this) {
			if (mBmpScreen == bmp) {
				mBmpScreen = null;
			}
		}
	}

	private void restartCaptureDisplay(final int width, final int height, int dpi){
		if(mMediaProjection == null) {
			return;
		}

		// The reader holds at most two images. With a null handler, callbacks run on the calling
		// thread's Looper.
		mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
		mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
			@Override
			public void onImageAvailable(ImageReader reader) {
				Image image = reader.acquireLatestImage();
				if (image == null) {
					return;
				}
				int imgWidth = image.getWidth();
				int imgHeight = image.getHeight();
				Image.Plane[] planes = image.getPlanes();
				ByteBuffer buffer = planes[0].getBuffer();
				int pixelStride = planes[0].getPixelStride();
				int rowStride = planes[0].getRowStride();
				// Rows may be padded past the visible width. The bitmap is widened by the padding
				// in pixels so copyPixelsFromBuffer matches the row stride, then cropped. With
				// width 1012, pixelStride 4 and rowStride 4096, the padding is 48 bytes, so the
				// bitmap is 1024 pixels wide and is cropped back to 1012.
				int rowPadding = rowStride - pixelStride * imgWidth;
				Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
				bitmap.copyPixelsFromBuffer(buffer);
				Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, width, height);
				synchronized (MXDSCaptureProvider.this) {
					mBmpScreen = cropped;
				}

				// Closing the image returns it to the reader's pool of two; acquireLatestImage
				// discards older queued images.
				image.close();
			}
		}, null);

		// AUTO_MIRROR makes the virtual display show the default display's content, rendered into
		// the reader's surface at the scaled size.
		mVirtualDisplay = mMediaProjection.createVirtualDisplay("DSMediaProjection",
				width,
				height,
				dpi,
				DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
				mImageReader.getSurface(), null, null);

		// Only logs the failed sizes; nothing is retried here.
		if(mMediaProjection == null|| mImageReader == null|| mVirtualDisplay == null)
		{
			Log.e(TAG, "--- * * * ---> 2: media projection width:" + width + " height:" + height + " dpi:" + dpi);
		}
	}
}
