/*
 * Each listed asset is decoded into a bitmap once, when the view is built, and every draw paints
 * them one over another, so later images cover earlier ones.
 */
package proj.unions.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Draws the named asset images scaled to the view's size, in order.
 */
public class GameView extends View {
	/**
	 * Same order as the image names; a slot stays null when its asset could not be opened.
	 */
	private Bitmap[] mBitmaps;

	public GameView(Context context, AttributeSet attrs, String[] images) {
		super(context, attrs);
		mBitmaps = new Bitmap[images.length];
		for (int i = 0; i < images.length; i++) {
			try {
				InputStream is = context.getAssets().open(images[i]);
				mBitmaps[i] = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				// A missing asset only leaves its slot empty, and the remaining images still load.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With a null source rect the whole bitmap is stretched into this rect, ignoring its
		// aspect ratio.
		Rect dst = new Rect(0, 0, getWidth(), getHeight());
		for (Bitmap bitmap : mBitmaps) {
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, null, dst, null);
			}
		}
	}
}
