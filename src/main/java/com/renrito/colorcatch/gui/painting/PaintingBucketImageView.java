/*
 * Draws a paint bucket picture whose paint area holds either a flat color or a texture bitmap. Two
 * drawable resources from the layout attributes are used: a bucket image and a mask. onSizeChanged
 * decodes both and sets a square drawing area. onDraw composites the mask, either tinted by a
 * color filter or used to cut the texture, in an offscreen layer, then draws the bucket image on
 * top tinted with the toolbar foreground color. Callers change the fill through loadTexture.
 * Texture bitmaps arrive later through Picasso Target callbacks, which redraw the view. onDraw
 * needs onSizeChanged to have run first, since bounds and both bitmaps are created there.
 */
package com.renrito.colorcatch.gui.painting;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.renrito.amefird.R;
import com.squareup.picasso.Picasso;

import com.squareup.picasso.Target;
import unnamed.BitmapUtils;
import unnamed.DisplayUtils;
import unnamed.Logger;
import unnamed.StringUtils;

public class PaintingBucketImageView extends ImageView {

	private static final String LOG_MODULE = "PaintingBucketImageView";

	/**
	 * maskPaint holds the fill color filter and, while a texture is drawn, the DST_IN transfer
	 * mode. tintPaint tints the bucket image.
	 */
	public Paint maskPaint, tintPaint;
	public Resources resources;
	/**
	 * bounds is the square destination for all three drawings. Each source rect covers the whole
	 * of its decoded bitmap.
	 */
	public Rect bounds, bucketSrcRect, maskSrcRect;
	public int maskResId, bucketResId;
	public Bitmap maskBitmap, bucketImage;
	public int tintColor;
	/**
	 * When not null, onDraw draws this bitmap and uses the mask only to cut it to shape. When
	 * null, the mask is filled with the color filter.
	 */
	public Bitmap textureBitmap;
	public Rect textureRect;

	public PaintingBucketImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PaintingBucketImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// readAttributes must run first, because initPaints builds the tint filter from the
		// tintColor it sets.
		readAttributes(context, attrs, defStyleAttr);
		initPaints(context);
	}

	public final void initPaints(Context context) {
		resources = context.getResources();
		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tintPaint.setColorFilter(new PorterDuffColorFilter(tintColor, Mode.SRC_ATOP));
		textureBitmap = null;
	}

	public final void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.PaintingBucketImageView, defStyleAttr, 0);

		// Resource ids are read by styleable index. They are 0 when the attribute is absent.
		bucketResId = a.getResourceId(1, 0);
		maskResId = a.getResourceId(2, 0);
		// The tint comes from a color resource, not from the view's attributes.
		tintColor = DisplayUtils.getColor(R.color.toolbar_button_fg);
		a.recycle();
	}

	/**
	 * A non-empty url loads a texture. With color -1 the loaded bitmap is used as it is; with any
	 * other color it is tinted through BitmapUtils.tintBitmap. An empty url clears the texture and
	 * puts the color on the mask paint instead.
	 */
	public void loadTexture(String url, int color) {
		if(StringUtils.isNotEmpty(url)) {
            Logger.log(Log.INFO, LOG_MODULE, "Treating textureUrl " + url);

            if(color == -1) {
                Target swatchCallback = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Logger.log(Log.DEBUG, LOG_MODULE, "bitmap succesfully load invalidate");
                        textureBitmap = bitmap;
                        // The rect covers the whole loaded bitmap, so onDraw stretches it into
                        // bounds.
                        textureRect = new Rect(0, 0, textureBitmap.getWidth(), textureBitmap.getHeight());
                        invalidate();
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        /* We do nothing */
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        /* We do nothing */
                    }
                };
                Logger.log(Log.DEBUG, LOG_MODULE, "Try to get swatchColor texture bitmap");
                // Paths under "imports/textures/" are loaded from the app's assets; anything else
                // is loaded as a URL.
                if(url.startsWith("imports/textures/")) {
                    BitmapUtils.loadAsset(url, swatchCallback);
                } else {
                    BitmapUtils.loadUrl(url, swatchCallback);
                }
            } else {
                Target swatchCallback = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Logger.log(Log.DEBUG, LOG_MODULE, "Color texture bitmap succesfully load invalidate");
                        textureBitmap = BitmapUtils.tintBitmap(bitmap, color);
                        textureRect = new Rect(0, 0, textureBitmap.getWidth(), textureBitmap.getHeight());
                        invalidate();
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        /* We do nothing */
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        /* We do nothing */
                    }
                };
                Logger.log(Log.DEBUG, LOG_MODULE, "Try to get color texture bitmap");
                if(url.startsWith("imports/textures/")) {
                    BitmapUtils.loadAsset(url, swatchCallback);
                } else {
                    BitmapUtils.loadUrl(url, swatchCallback);
                }
            }
        } else {
            textureBitmap = null;
            // With "amefird" in the package name, MULTIPLY scales the mask's own shading by the
            // color. Other packages use SRC_ATOP, which paints the color over the mask's opaque
            // area.
            if(getContext().getPackageName().contains("amefird")) {
				maskPaint.setColorFilter(new PorterDuffColorFilter(color, Mode.MULTIPLY));
				invalidate();
			} else {
				maskPaint.setColorFilter(new PorterDuffColorFilter(color, Mode.SRC_ATOP));
				invalidate();
			}
        }
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Both branches open an offscreen layer the size of bounds; below Android O the overload
		// with ALL_SAVE_FLAG is used. This keeps DST_IN from erasing anything the view draws
		// outside the layer.
		int layerId = 0;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			layerId = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, null,
					Canvas.ALL_SAVE_FLAG);
		} else {
			layerId = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, null);
		}
		if(textureBitmap != null) {
		    canvas.drawBitmap(textureBitmap, textureRect, bounds, null);
			// The texture is drawn first. The mask is then drawn with DST_IN, which keeps texture
			// pixels only where the mask is opaque.
			maskPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        }
		canvas.drawBitmap(maskBitmap, maskSrcRect, bounds, maskPaint);
		// Resets the mode each frame. Without this, a later color-only draw would still use DST_IN
		// on an empty layer and show nothing.
		maskPaint.setXfermode(null);
		canvas.restoreToCount(layerId);
		// Drawn after the layer is restored, so the bucket image sits on top and DST_IN does not
		// touch it.
		canvas.drawBitmap(bucketImage, bucketSrcRect, bounds, tintPaint);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

		// Both resources are decoded again on every size change.
		maskBitmap = BitmapFactory.decodeResource(resources, maskResId);
		bucketImage = BitmapFactory.decodeResource(resources, bucketResId);

		// Takes the smaller side, so a 300x200 view gets a 200x200 square.
		int testHeight = newWidth;

		if(testHeight > newHeight) {
			testHeight = newHeight;
		}

		String data = "We load bucket img with size : " + maskBitmap.getWidth() + "x" + maskBitmap.getHeight();

		bucketSrcRect = new Rect(0, 0, bucketImage.getWidth(), bucketImage.getHeight());
		maskSrcRect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
		// The square sits at the top-left. All bitmaps are stretched into it whatever their own
		// aspect ratio.
		bounds = new Rect(0, 0, testHeight, testHeight);

		invalidate();
	}
}
