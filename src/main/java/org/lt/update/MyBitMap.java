/*
 * Animates one bitmap along a thrown arc. setMyBitMap scales the start velocities and resets the
 * offsets, then each draw call advances one frame and paints the bitmap there.
 */
package org.lt.update;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class MyBitMap {
	Rect r = new Rect();
	public Bitmap bitMap;
	public int xV0;
	public int yV0;
	public int xV;
	public int yV;
	public int horiW;
	public int horiV;
	public int vertH;
	public int vertV;
	public MyBitMap(Bitmap bitmap) {
		bitMap = bitmap;
	}
	/**
	 * vertV acts as vertical acceleration. With yV=10 and vertV=-2 the height runs 8, 14, 18, 20,
	 * 20, 18, 14, 8, 0, -10, and the call after it goes negative draws nothing.
	 */
	public void draw(Canvas canvas, int x, int y) {
		if (vertH < 0) {
			return;
		}
		horiW += xV;
		yV += vertV;
		vertH += yV;
		x = x + horiW;
		// Height is subtracted because screen y grows downward; 40 shifts the baseline below the
		// given y.
		y = y + 40 - vertH;
		canvas.drawBitmap(bitMap, x, y, new Paint());
	}
	public void setMyBitMap(int xV, int yV, int horiV, int vertV, float w_S, float h_S) {
		this.xV = (int) (xV * w_S);
		xV0 = this.xV;
		this.yV = (int) (yV * h_S);
		yV0 = this.yV;
		this.horiV = (int) (horiV * w_S);
		this.vertV = (int) (vertV * h_S);
		horiW = 0;
		vertH = 0;
	}
}
