/*
 * Runs a timed egg-opening mini-game. initMap lays out three eggs and resets the score, and
 * setDrawing starts a one-second countdown and a repaint loop. A tap on a closed egg opens it,
 * adds gold and launches coins, and onDraw paints the eggs, coins and a gold-and-time line. The
 * caller must set isOpenMetalsEggView, because the view only draws and takes touches while it is
 * true. When the countdown reaches zero, the view clears that flag, stops drawing and hides
 * itself. displayWidth and displayHeight must be set before initMap, since every size scales from
 * 800x480.
 */
package org.lt.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lt.mssj.bd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The new user's metal eggs: three eggs to tap open within a round; each opened egg throws coins
 * and adds gold. Laid out for an 800x480 screen and scaled to displayWidth x displayHeight.
 */
public class MyEggsView extends View {
	private static final int ROUND_SECONDS = 30;
	private static final int GOLD_PER_EGG = 100;
	private static final int COINS_PER_EGG = 5;
	private static final long FRAME_MS = 40;

	public int displayWidth;
	public int displayHeight;
	public boolean isOpenMetalsEggView;
	/** One per egg, 1 once opened. */
	public byte[] metalsEggFlag = new byte[3];
	public int openMetalsEggCount;
	/** Set once a round has been opened. */
	public boolean alreadyOpenEggsView;
	/** Seconds left in the round. */
	public int countDownTimes;
	public int goldNumber;
	/** The egg opened last, -1 for none. */
	public int openEggsIndex = -1;

	private boolean drawing;
	private final Rect[] eggRects = new Rect[3];
	private final List<MyBitMap> coins = new ArrayList<MyBitMap>();
	private final List<Rect> coinOrigins = new ArrayList<Rect>();
	private final Bitmap eggClosed;
	private final Bitmap eggOpen;
	private final Bitmap coin;
	private final Paint textPaint = new Paint();

	private final Runnable countDown = new Runnable() {
		@Override
		public void run() {
			// A clock tick that is still queued after the view was closed does nothing and does
			// not reschedule.
			if (!isOpenMetalsEggView) {
				return;
			}
			countDownTimes--;
			// Starting from 30, the thirtieth tick (about thirty seconds in) reaches 0 and ends
			// the round.
			if (countDownTimes <= 0) {
				isOpenMetalsEggView = false;
				setDrawing(false);
				setVisibility(View.GONE);
			} else {
				postDelayed(this, 1000);
			}
			invalidate();
		}
	};

	public MyEggsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		eggClosed = BitmapFactory.decodeResource(getResources(), R.drawable.metals_egg);
		eggOpen = BitmapFactory.decodeResource(getResources(), R.drawable.metals_egg_open);
		coin = BitmapFactory.decodeResource(getResources(), R.drawable.gold_coin);
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
	}

	private float widthScale() {
		return displayWidth / 800.0f;
	}

	private float heightScale() {
		return displayHeight / 480.0f;
	}

	/** Starts a new round: three closed eggs side by side, the counters reset, the clock running. */
	public void initMap() {
		// The eggs sit in a 702x351 area of the 800x480 layout. At 800x480 the scale is 1: eggs
		// are 150x190, gap = (702-450)/4 = 63 and top = (351-190)/2 = 80. That puts the lefts at
		// 63, 276 and 489, with 63 left over on the right.
		int viewWidth = displayWidth * 702 / 800;
		int viewHeight = displayHeight * 351 / 480;
		int eggWidth = (int) (150 * widthScale());
		int eggHeight = (int) (190 * heightScale());
		int gap = (viewWidth - 3 * eggWidth) / 4;
		int top = (viewHeight - eggHeight) / 2;
		for (int i = 0; i < eggRects.length; i++) {
			int left = gap + i * (eggWidth + gap);
			eggRects[i] = new Rect(left, top, left + eggWidth, top + eggHeight);
		}
		metalsEggFlag = new byte[3];
		openMetalsEggCount = 0;
		openEggsIndex = -1;
		goldNumber = 0;
		countDownTimes = ROUND_SECONDS;
		coins.clear();
		coinOrigins.clear();
		textPaint.setTextSize(24 * heightScale());
		alreadyOpenEggsView = true;
		setDrawing(true);
	}

	/** Starts or stops the animation and the round's clock. */
	public void setDrawing(boolean drawing) {
		this.drawing = drawing;
		// Removing the pending tick first means repeated setDrawing(true) calls never run two
		// clocks, which would count down twice a second.
		removeCallbacks(countDown);
		if (drawing) {
			postDelayed(countDown, 1000);
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isOpenMetalsEggView || event.getAction() != MotionEvent.ACTION_DOWN) {
			// While closed the view returns false so touches pass through; while open it consumes
			// every event but only ACTION_DOWN opens an egg.
			return isOpenMetalsEggView;
		}
		for (int i = 0; i < eggRects.length; i++) {
			// Null rects, meaning initMap has not run, and eggs already opened are skipped; break
			// opens at most one egg per tap.
			if (eggRects[i] != null && metalsEggFlag[i] == 0 && eggRects[i].contains((int) event.getX(), (int) event.getY())) {
				openEgg(i);
				break;
			}
		}
		return true;
	}

	private void openEgg(int index) {
		metalsEggFlag[index] = 1;
		openEggsIndex = index;
		openMetalsEggCount++;
		goldNumber += GOLD_PER_EGG;
		Rect egg = eggRects[index];
		for (int i = 0; i < COINS_PER_EGG; i++) {
			MyBitMap flying = new MyBitMap(coin);
			// For five coins, the first argument runs -4, -2, 0, 2, 4, a symmetric spread, and the
			// second runs 18 to 22.
			flying.setMyBitMap(2 * i - COINS_PER_EGG + 1, 18 + i, 0, -2, widthScale(), heightScale());
			coins.add(flying);
			// coinOrigins stays parallel to coins, so index i holds the egg that coin i came from.
			coinOrigins.add(egg);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isOpenMetalsEggView) {
			return;
		}
		for (int i = 0; i < eggRects.length; i++) {
			if (eggRects[i] != null) {
				canvas.drawBitmap(metalsEggFlag[i] == 0 ? eggClosed : eggOpen, null, eggRects[i], null);
			}
		}
		for (int i = 0; i < coins.size(); i++) {
			Rect origin = coinOrigins.get(i);
			// Each coin is drawn relative to the top centre of its egg.
			coins.get(i).draw(canvas, origin.centerX(), origin.top);
		}
		canvas.drawText("金币 " + goldNumber + "   " + countDownTimes + "秒", 10, textPaint.getTextSize() + 10, textPaint);
		// While drawing is true, each frame schedules the next after 40 ms, about 25 frames a
		// second; setDrawing(false) ends the loop after the current frame.
		if (drawing) {
			postInvalidateDelayed(FRAME_MS);
		}
	}
}
