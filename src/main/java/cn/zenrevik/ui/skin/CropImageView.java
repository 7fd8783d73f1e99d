/*
 * matrix maps the bitmap into view coordinates, and frame is the crop rectangle in those same
 * coordinates. fit rebuilds the frame and resets matrix whenever the view size, the sizes or the
 * bitmap change, which discards any pan, zoom or turn. Dragging, zooming and rotating post onto
 * matrix, the last two about the frame's centre. getCropImage draws the bitmap through the same
 * matrix onto a canvas that maps the frame onto the output bitmap. onDraw shades everything
 * outside the frame.
 */
package cn.zenrevik.ui.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

/**
 * The picture to crop, under a fixed frame of the output's aspect ratio: dragging moves the
 * picture, the buttons zoom and turn it, and getCropImage gives what lies in the frame at the
 * output size.
 */
public class CropImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final RectF frame = new RectF();
	private Bitmap bitmap;
	private String errorHint;
	/**
	 * bmpWidth and bmpHeight come from setCropAndBmpSize, not from the bitmap, and fit scales by
	 * them.
	 */
	private int cropWidth, cropHeight, bmpWidth, bmpHeight;
	private float lastX, lastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setCropAndBmpSize(int outWidth, int outHeight, int bmpWidth, int bmpHeight) {
		cropWidth = outWidth;
		cropHeight = outHeight;
		this.bmpWidth = bmpWidth;
		this.bmpHeight = bmpHeight;
		fit();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		super.setImageBitmap(bm);
		fit();
	}

	public void setErrorHint(String hint) {
		errorHint = hint;
		invalidate();
	}

	public void setImageRotate(boolean left) {
		// Turning about the frame's centre keeps the content under the frame centred.
		matrix.postRotate(left ? -90 : 90, frame.centerX(), frame.centerY());
		setImageMatrix(matrix);
	}

	public void setImageZoom(boolean zoomOut) {
		// The two factors are inverses (0.8 × 1.25 = 1), so zooming out and then in restores the
		// scale exactly.
		float scale = zoomOut ? 0.8f : 1.25f;
		matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
		setImageMatrix(matrix);
	}

	/** PNG bytes of the frame's content at the output size; null without a picture. */
	public byte[] getCropImage() {
		if (bitmap == null || frame.isEmpty() || cropWidth <= 0 || cropHeight <= 0) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		// Example: a 200×100 output and a 400×200 frame give a scale of 0.5 on both axes. After
		// the translate, frame.left maps to 0 and frame.right maps to 400 × 0.5 = 200.
		canvas.scale(cropWidth / frame.width(), cropHeight / frame.height());
		canvas.translate(-frame.left, -frame.top);
		canvas.drawBitmap(bitmap, matrix, paint);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		out.compress(Bitmap.CompressFormat.PNG, 100, stream);
		// The pixels are already compressed into the stream, so the temporary bitmap can be freed.
		out.recycle();
		return stream.toByteArray();
	}

	/** The frame takes 90% of the view at the output's ratio; the picture starts covering it. */
	private void fit() {
		int w = getWidth(), h = getHeight();
		// Before layout the size is 0, so fit does nothing; onSizeChanged calls it again once the
		// size is known.
		if (w == 0 || h == 0 || cropWidth <= 0 || cropHeight <= 0) {
			return;
		}
		// Example: a 1000×800 view and a 300×300 output give s = min(3.0, 2.4) = 2.4, so the frame
		// is 720×720 at left 140, top 40.
		float s = Math.min(0.9f * w / cropWidth, 0.9f * h / cropHeight);
		frame.set((w - cropWidth * s) / 2, (h - cropHeight * s) / 2, (w + cropWidth * s) / 2, (h + cropHeight * s) / 2);
		matrix.reset();
		if (bitmap != null && bmpWidth > 0 && bmpHeight > 0) {
			// The larger ratio makes the picture cover the frame. A 600×400 bitmap in a 720×720
			// frame gives k = max(1.2, 1.8) = 1.8, i.e. 1080×720, which overflows only sideways.
			float k = Math.max(frame.width() / bmpWidth, frame.height() / bmpHeight);
			matrix.setScale(k, k);
			matrix.postTranslate(frame.centerX() - bmpWidth * k / 2, frame.centerY() - bmpHeight * k / 2);
		}
		setImageMatrix(matrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Moves by the distance from the previous event. lastX and lastY are updated on every
			// event, including DOWN, so the first MOVE is measured from the touch point.
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			setImageMatrix(matrix);
		}
		lastX = event.getX();
		lastY = event.getY();
		// Returning true keeps the MOVE events of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.FILL);
		if (bitmap == null) {
			if (errorHint != null) {
				paint.setColor(Color.WHITE);
				paint.setTextSize(24);
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(errorHint, getWidth() / 2f, getHeight() / 2f, paint);
			}
			return;
		}
		// dim what lies outside the frame, then outline the frame
		paint.setColor(0x80000000);
		canvas.drawRect(0, 0, getWidth(), frame.top, paint);
		canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		canvas.drawRect(frame, paint);
	}
}
