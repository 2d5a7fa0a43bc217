package com.galriria.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galriria.common.utils.GifOpenHelper;
import com.galriria.common.utils.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * An ImageView that plays a GIF file. setGifImage reads the frames on a background thread; the
 * first frame is shown as soon as it is read and the animation starts once all are. It plays
 * once and stops on the last frame, or loops after setLoopAnimation. Until a GIF is set it is a
 * plain ImageView.
 */
public class GifView extends ImageView implements GifAction {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile GifOpenHelper gifHelper;
	private boolean loop = false;
	private boolean paused = false;
	private boolean ready = false;
	private int currentFrame = 0;

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			GifOpenHelper helper = gifHelper;
			if (helper == null || paused) {
				return;
			}
			int next = currentFrame + 1;
			if (next >= helper.getFrameCount()) {
				loopEnd();
				if (!loop) {
					return;
				}
				next = 0;
			}
			showFrame(helper, next);
			handler.postDelayed(this, helper.getDelay(next));
		}
	};

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts reading the GIF file at path, replacing any GIF shown before.
	 * 
	 * @throws FileNotFoundException when the file cannot be opened
	 */
	public void setGifImage(String path) throws FileNotFoundException {
		final FileInputStream in = new FileInputStream(path);
		stopAnimation();
		final GifOpenHelper helper = new GifOpenHelper(this);
		gifHelper = helper;
		ready = false;
		currentFrame = 0;
		new Thread() {
			@Override
			public void run() {
				helper.read(in);
			}
		}.start();
	}

	/**
	 * Plays the GIF over and over instead of once.
	 */
	public void setLoopAnimation() {
		loop = true;
	}

	/**
	 * Holds the animation on the frame shown now.
	 */
	public void pauseGifAnimation() {
		paused = true;
		handler.removeCallbacks(nextFrame);
	}

	/**
	 * Goes on from the frame shown, after pauseGifAnimation. The animation begins anyway once
	 * the frames are read, if not paused by then.
	 */
	public void restartGifAnimation() {
		paused = false;
		handler.removeCallbacks(nextFrame);
		GifOpenHelper helper = gifHelper;
		if (ready && helper != null && helper.getFrameCount() > 1) {
			handler.postDelayed(nextFrame, helper.getDelay(currentFrame));
		}
	}

	/**
	 * Stops the animation for good and lets go of the frames; a read still running is ignored.
	 */
	public void destroy() {
		stopAnimation();
	}

	private void stopAnimation() {
		handler.removeCallbacks(nextFrame);
		gifHelper = null;
		ready = false;
	}

	private void showFrame(GifOpenHelper helper, int index) {
		Bitmap frame = helper.getFrame(index);
		if (frame != null) {
			currentFrame = index;
			setImageBitmap(frame);
		}
	}

	/**
	 * Called by GifOpenHelper on its reading thread; the work moves to the UI thread, and only
	 * for the GIF set last.
	 */
	@Override
	public void parseReturn(final int parseStatus) {
		final GifOpenHelper helper = gifHelper;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (helper == null || helper != gifHelper) {
					return;
				}
				switch (parseStatus) {
				case RETURN_FIRST:
					showFrame(helper, 0);
					break;
				case RETURN_FINISH:
					ready = true;
					if (currentFrame == 0) {
						showFrame(helper, 0);
					}
					if (!paused && helper.getFrameCount() > 1) {
						handler.removeCallbacks(nextFrame);
						handler.postDelayed(nextFrame, helper.getDelay(currentFrame));
					}
					break;
				case RETURN_ERROR:
					LogUtil.writeLog("GifView: not a readable GIF");
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Called after the last frame; without setLoopAnimation the animation ends there.
	 */
	@Override
	public void loopEnd() {
		if (!loop) {
			handler.removeCallbacks(nextFrame);
		}
	}
}
