/*
 * Crops a loaded bitmap to a centered square and draws it as an anti-aliased circle with a drop
 * shadow, for use as a Glide bitmap transformation.
 */
package com.ixtazo.piebudget.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixtazo.piebudget.R;

public class CircleTransformation extends BitmapTransformation {

	private Context	context;

	public CircleTransformation(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		// The crop keeps the shorter side, centered: a 200x100 source gives size 100, x 50, y 0.
		int size = Math.min(toTransform.getWidth(), toTransform.getHeight());

		int x = (toTransform.getWidth() - size) / 2;
		int y = (toTransform.getHeight() - size) / 2;

		Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
		// createBitmap can hand back the source itself when the crop covers it whole, so the
		// source is recycled only when a new square was made.
		if (squared != toTransform) {
			toTransform.recycle();
		}

		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(result);

		BitmapShader shader = new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		float borderWidth = (float) context.getResources().getDimension(R.dimen.picture_border);

		Paint paint = new Paint();
		paint.setShader(shader);
		paint.setAntiAlias(true);
		paint.setShadowLayer(borderWidth, 0.0f, borderWidth / 2, Color.BLACK);

		// Integer division comes first, so a 101-pixel square gives r 50.0.
		float r = size / 2;
		// The radius is shrunk by the border width so the shadow, blurred by that width and
		// shifted down by half of it, stays inside the square.
		canvas.drawCircle(r, r, r - borderWidth, paint);

		squared.recycle();
		return result;
	}

	@Override
	public String getId() {
		// Glide uses this string to identify the transformation in its cache keys.
		return "Glide_Circle_Transformation";
	}

}
