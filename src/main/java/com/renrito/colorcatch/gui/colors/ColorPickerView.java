/*
 * Draws a touch-driven color picker in one of two modes, chosen by a layout attribute: a
 * hue/brightness field at a set saturation, or the application's current photo bitmap. Touches
 * move a picker position, and onDraw paints the background plus a crosshair or loop icon at that
 * spot. The picked color goes to the listener as a LabColor. In field mode, x maps to hue and y to
 * inverted brightness, and saturation selects one of eleven images, each loaded on first use. In
 * photo mode, a matrix fits the photo into the view and its inverse turns touches into pixel
 * coordinates; a negative picker x hides the picker.
 */
package com.renrito.colorcatch.gui.colors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.SwatchColor;

import java.util.ArrayList;

import unnamed.RgbColor;
import unnamed.BitmapUtils;
import unnamed.ColorSampleUtils;
import unnamed.Logger;
import unnamed.ColorMath;
import unnamed.HsbColor;
import unnamed.DisplayUtils;
import unnamed.LabColor;

public class ColorPickerView extends View {
	/**
	 * Source rectangle covering the full bounds of hsl_space0; it is used as the source for
	 * whichever HSL image is drawn.
	 */
	public Rect srcRect;
	/**
	 * Destination rectangle for the HSL image: the whole view minus the bottom margin. It is
	 * rebuilt lazily in onDraw.
	 */
	public Rect dstRect;
	/**
	 * Picker position in view pixels. It starts at -1000 and is set to -1 on a photo-mode resize;
	 * any negative x means the picker is hidden and no overlay is drawn.
	 */
	public Point viewPickerPosition;
	/**
	 * Pixel coordinates inside the application's current bitmap that photo mode samples. They are
	 * set only by touches that land inside the image.
	 */
	public Point imagePickerPosition;
	/**
	 * Saturation in the 0..1 range. It is used both for the color math in getPickedColor and to
	 * choose which HSL image onDraw shows.
	 */
	public double saturation;
	
	public boolean isPhotoPicker = false;                           // whether this view should represent photo color picker or the normal one in colors edit
	
	/**
	 * Options shared by every HSL decode. initialize first uses them for a bounds-only pass, then
	 * switches them to real decoding without density scaling.
	 */
	public BitmapFactory.Options decodeOptions;
	/**
	 * Eleven slots, one per saturation band, indexed 0 for the most saturated image to 10 for the
	 * least. Slots start null and are filled on first draw.
	 */
	public ArrayList<Bitmap> hslBitmaps;
	public Bitmap loopBitmap;                                      // helper icon used for drawing when in PhotoPicker mode
	/**
	 * The loop icon turned 90 degrees about its centre, used when the picked point is outside the
	 * top quarter of the photo.
	 */
	public Bitmap rotatedLoopBitmap; 
	public Paint paint;
	public Matrix imageMatrix;                                      // matrix for image scaling in Photo Picker mode
	public int viewWidth;
	public int viewHeight;
	public OnColorPickerListener colorPickerListener;               // a listener class for external events (communication with main Activity)
	public boolean dstRectDirty;                                    // whether the dstRect should be recalculated due to view size change
	public boolean notifyPending = true;                            // whether to notify the listener class that drawing was completed (only applied in Photo Picker mode)
	public boolean loggingEnabled = false;
	public float crosshairGap;
	public float crosshairStrokeWidth;
	public float crosshairLength;
	public float bottomBarHeight;
	public float bottomMargin;

	public ColorPickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// readAttributes must run before initialize, because initialize loads the loop bitmaps
		// only when isPhotoPicker is already true.
		readAttributes(context, attrs, defStyle);
		initialize();
	}
	
	/**
	 * Drops the listener and empties the HSL pool + bitmaps for photo picker mode
	 */
	public void clear() {
		Logger.log(Log.VERBOSE, "ColorPickerView", "We clear color Photo picker view context");
		if(colorPickerListener != null) {
			colorPickerListener = null;
		}
		BitmapUtils.recycle(hslBitmaps);
		BitmapUtils.recycle(loopBitmap, rotatedLoopBitmap);
	}
	
	public final Bitmap decodeResourceWithOptions(int resId, BitmapFactory.Options options) {
		return BitmapFactory.decodeResource(getResources(), resId, options);
	}
	
	public final void initialize() {
		dstRectDirty = false;
		
		decodeOptions = new BitmapFactory.Options();
		// A bounds-only decode returns no bitmap and only fills outWidth/outHeight, so bmp0 is
		// null and every slot in the list starts empty for lazy loading.
		decodeOptions.inJustDecodeBounds = true;
		decodeOptions.inSampleSize = 1;
		
		hslBitmaps = new ArrayList<Bitmap>(11);
		Bitmap bmp0 = BitmapFactory.decodeResource(getResources(), R.drawable.hsl_space0, decodeOptions);
		for(int i = 0; i < 11; i++) {
			hslBitmaps.add(bmp0);
		}
		
		// From here on the same options really decode pixels, and inScaled=false keeps them from
		// being scaled for screen density.
		decodeOptions.inJustDecodeBounds = false;
		decodeOptions.inScaled = false;
		
		saturation = 0.5;
		
		srcRect = new Rect(0, 0, decodeOptions.outWidth, decodeOptions.outHeight);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		
		viewPickerPosition = new Point(-1000, -1000); // the coordinates for the picker drawing
		imagePickerPosition = new Point(-1000, -1000); // main bitmap coordinates for the color picking 
		
		// Only photo mode needs the loop icons; in field mode both stay null.
		if (isPhotoPicker) {
			if(getResources().getBoolean(R.bool.is_tablet)) {
				loopBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_loop_photopicker_tab);   // helper image for photo picking mode 
			} else {
				loopBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_loop_photopicker);
			}
			
			 //-------- Creating the rotated loop bitmap (for photopicker mode)  ----------------------------------------
				Matrix matrix = new Matrix();
				// Rotating about the centre and passing the full size to createBitmap yields a new
				// bitmap with width and height swapped for non-square icons.
				matrix.setRotate(90f, loopBitmap.getWidth() / 2, loopBitmap.getHeight() / 2);
				rotatedLoopBitmap = Bitmap.createBitmap(loopBitmap, 0, 0, loopBitmap.getWidth(), loopBitmap.getHeight(), matrix, true);
		}
		crosshairGap = DisplayUtils.dpToPx(1f);
		crosshairStrokeWidth = DisplayUtils.dpToPx(2f);
		crosshairLength = DisplayUtils.dpToPx(8f);
		bottomBarHeight = DisplayUtils.dpToPx(20f);
		bottomMargin = DisplayUtils.dpToPx(22f);
	}

	public final void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		// Reads the first attribute of the ColorPickerView styleable, which is the photo-picker
		// flag. The field's default (false) is kept when the attribute is absent.
		isPhotoPicker = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerView, defStyle, 0).getBoolean(0, isPhotoPicker);
	}
	
	/**
	 * Calculate the transformation matrix for Photo Picker image scaling inside of available space
	 */
	public void updateImageMatrix() {
		// Maps the whole current bitmap into the view inset by 40dp left/right and 10dp
		// top/bottom. ScaleToFit.CENTER keeps the aspect ratio and centres the image. For example,
		// a 2000x1000 photo fit into a 400x400 inset area scales by 0.2 to 400x200, with 100px of
		// vertical padding on each side.
		imageMatrix = new Matrix();
		imageMatrix.reset();
		
		ColorcatchApplication app = ColorcatchApplication.getInstance();
		
		if(loggingEnabled) {
			Logger.log(Log.VERBOSE, "ColorPickerView", String.format("Image Width:%f Height:%f  View Width:%f Height:%f",
				(float) app.currentBitmap.getWidth(), (float) app.currentBitmap.getHeight(), (float) viewWidth, (float) viewHeight));
		}

		// Set the matrix : This will scale down and translate the image
        RectF src = new RectF(0, 0, app.currentBitmap.getWidth(), app.currentBitmap.getHeight());
        RectF dst = new RectF(DisplayUtils.dpToPx(40f), DisplayUtils.dpToPx(10f), viewWidth - DisplayUtils.dpToPx(40f), viewHeight - DisplayUtils.dpToPx(10f));
        imageMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		
		// Makes the next successful photo draw fire onImageDrawn exactly once more.
		notifyPending = true;
	}
	
	public LabColor getPickedColor() {
		// Field mode, with the picker visible. Example for hue: viewWidth 362 and x 180 give
		// 180*360/360 = 180 degrees.
		if(viewPickerPosition.x >= 0 && !isPhotoPicker) {
			HsbColor hslColor = new HsbColor();
			hslColor.hue = viewPickerPosition.x * 360.0 / (viewWidth - 2.0);
			// Brightness is inverted so the top row is 1.0 and y = viewHeight - 2 - bottomMargin is 0.0.
			hslColor.brightness = -(viewPickerPosition.y / (viewHeight - 2.0 - bottomMargin) - 1.0);
			hslColor.saturation = saturation;
			
			return ColorMath.rgbToLab(ColorMath.hsbToRgb(hslColor));
		} else if(isPhotoPicker) {
			// Photo mode reads the pixel at imagePickerPosition, so the position must already lie
			// inside the bitmap. onDraw guards on viewPickerPosition.x >= 0, and touches set both
			// positions together.
			Bitmap bmp = ColorcatchApplication.getInstance().currentBitmap;
			int pixel = bmp.getPixel(imagePickerPosition.x, imagePickerPosition.y);
			return ColorMath.rgbToLab(new RgbColor(pixel));
		}
		
		// Field mode with a hidden picker has no color to report.
		return null;
	}
	
	public double getSaturation() {
		return saturation;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if(!isPhotoPicker) {
			// dstRect is built on the first draw and again after every size change, so it follows
			// the latest view dimensions.
			if(dstRect == null || dstRectDirty) {
				dstRect = new Rect(0, 0, viewWidth, viewHeight - (int) bottomMargin);
				dstRectDirty = false;
			}
			
			// Bands are 0.1 wide and centred on multiples of 0.1. For example, saturation 0.5
			// fails the > 0.55 test but passes > 0.45, so it uses slot 5; anything at or below
			// 0.05 falls through to slot 10.
			if(saturation > 0.95) {
				if(hslBitmaps.get(0) == null) {
					hslBitmaps.set(0, decodeResourceWithOptions(R.drawable.hsl_space0, decodeOptions));
				}
				canvas.drawBitmap(hslBitmaps.get(0), srcRect, dstRect, paint);
			} else if(saturation > 0.85) {
				if(hslBitmaps.get(1) == null) {
					hslBitmaps.set(1, decodeResourceWithOptions(R.drawable.hsl_space1, decodeOptions));
				}
				canvas.drawBitmap(hslBitmaps.get(1), srcRect, dstRect, paint);
			} else if(saturation > 0.75) {
				if(hslBitmaps.get(2) == null) {
					hslBitmaps.set(2, decodeResourceWithOptions(R.drawable.hsl_space2, decodeOptions));
				}
				canvas.drawBitmap(hslBitmaps.get(2), srcRect, dstRect, paint);
			} else if(saturation > 0.65) {
				if(hslBitmaps.get(3) == null) {
					hslBitmaps.set(3, decodeResourceWithOptions(R.drawable.hsl_space3, decodeOptions));
				}
				canvas.drawBitmap(hslBitmaps.get(3), srcRect, dstRect, paint);
			} else if(saturation > 0.55) {
				if(hslBitmaps.get(4) == null) {
					hslBitmaps.set(4, decodeResourceWithOptions(R.drawable.hsl_space4, decodeOptions));
				}
				canvas.drawBitmap(hslBitmaps.get(4), srcRect, dstRect, paint);
			} else if(saturation > 0.45) {
				if(hslBitmaps.get(5) == null) {
					hslBitmaps.set(5, decodeResourceWithOptions(R.drawable.hsl_space5, decodeOptions));
				}
				canvas.drawBitmap(hslBitmaps.get(5), srcRect, dstRect, paint);
			} else if(saturation > 0.35) {
				if(hslBitmaps.get(6) == null) {
					hslBitmaps.set(6, decodeResourceWithOptions(R.drawable.hsl_space6, decodeOptions));
				}
				canvas.drawBitmap(hslBitmaps.get(6), srcRect, dstRect, paint);
			} else if(saturation > 0.25) {
				if(hslBitmaps.get(7) == null) {
					hslBitmaps.set(7, decodeResourceWithOptions(R.drawable.hsl_space7, decodeOptions));
				}
				canvas.drawBitmap(hslBitmaps.get(7), srcRect, dstRect, paint);
			} else if(saturation > 0.15) {
				if(hslBitmaps.get(8) == null) {
					hslBitmaps.set(8, decodeResourceWithOptions(R.drawable.hsl_space8, decodeOptions));
				}
				canvas.drawBitmap(hslBitmaps.get(8), srcRect, dstRect, paint);
			} else if(saturation > 0.05) {
				if(hslBitmaps.get(9) == null) {
					hslBitmaps.set(9, decodeResourceWithOptions(R.drawable.hsl_space9, decodeOptions));
				}
				canvas.drawBitmap(hslBitmaps.get(9), srcRect, dstRect, paint);
			} else {
				if(hslBitmaps.get(10) == null) {
					hslBitmaps.set(10, decodeResourceWithOptions(R.drawable.hsl_space10, decodeOptions));
				}
				canvas.drawBitmap(hslBitmaps.get(10), srcRect, dstRect, paint);
			}
		} else if(isPhotoPicker) {
			// The matrix can still be null if no size change ran while a current bitmap existed,
			// so it is built on demand here.
			if(imageMatrix == null) {
				updateImageMatrix();
			}
		
			// A recycled photo is skipped entirely, and the pending notification stays set so it
			// fires once a drawable bitmap is shown.
			if(!ColorcatchApplication.getInstance().currentBitmap.isRecycled()){
			canvas.drawBitmap(ColorcatchApplication.getInstance().currentBitmap, imageMatrix, paint);
			if (colorPickerListener != null && notifyPending) {
				colorPickerListener.onImageDrawn();
				notifyPending = false;
			}
			}
		}
		// The overlay needs a visible picker, and in photo mode a live bitmap, because
		// getPickedColor reads its pixels.
		if(viewPickerPosition.x >= 0 && !(isPhotoPicker && ColorcatchApplication.getInstance().currentBitmap.isRecycled())) {
			RgbColor rgbColor = ColorMath.labToRgb(getPickedColor());

			// The shared paint now carries the picked color, which fills the bottom bar or the
			// circle behind the loop icon.
			paint.setColor(rgbColor.toColorInt());

			if (!isPhotoPicker) {
				// Bottom strip bottomBarHeight tall, filled with the picked color as a preview.
				canvas.drawRect(0, viewHeight - bottomBarHeight, viewWidth, viewHeight, paint);
				// The crosshair switches to a contrasting color so it stays visible against the
				// sampled area. The stroke width stays on the shared paint for later draws.
				paint.setColor(ColorSampleUtils.getContrastColor(rgbColor));
				paint.setStrokeWidth(crosshairStrokeWidth);

				// Four segments, each from crosshairGap to crosshairLength away from the point,
				// leave a small hole so the exact picked pixel is not covered.
				canvas.drawLine(viewPickerPosition.x - crosshairLength, viewPickerPosition.y, viewPickerPosition.x - crosshairGap, viewPickerPosition.y,
					paint);
				canvas.drawLine(viewPickerPosition.x + crosshairGap, viewPickerPosition.y, viewPickerPosition.x + crosshairLength, viewPickerPosition.y,
					paint);

				canvas.drawLine(viewPickerPosition.x, viewPickerPosition.y - crosshairLength, viewPickerPosition.x, viewPickerPosition.y - crosshairGap,
					paint);
				canvas.drawLine(viewPickerPosition.x, viewPickerPosition.y + crosshairGap, viewPickerPosition.x, viewPickerPosition.y + crosshairLength, paint);
			} else if (isPhotoPicker) {
				if (loggingEnabled) {
					Logger.log(Log.VERBOSE, "ColorPickerView", "Draw pointer at viewPickerPostion : " + viewPickerPosition.x + "x" + viewPickerPosition.y);
					Logger.log(Log.VERBOSE, "ColorPickerView", "Draw pointer at imagePickerPosition : " + imagePickerPosition.x + "x" + imagePickerPosition.y);

				}
				if (loopBitmap != null) {
					final int loopWidth = loopBitmap.getWidth();
					final int loopHeight = loopBitmap.getHeight();

					// Near the top of the photo, an icon drawn above the point could leave the
					// view, so the unrotated icon goes below-left of it instead.
					if (imagePickerPosition.y < ColorcatchApplication.getInstance().currentBitmap.getHeight() / 4) {
						//---------- near the top of the image: the loop is drawn below the picked point ------------
						canvas.drawCircle(viewPickerPosition.x - loopWidth * 0.6f + 1, viewPickerPosition.y + loopWidth * 0.6f + 1, loopWidth / 3 + 1, paint);
						canvas.drawBitmap(loopBitmap, viewPickerPosition.x - loopWidth, viewPickerPosition.y, paint);
					} else {
						//---------- otherwise the rotated loop is drawn above the picked point ------------
						canvas.drawCircle(viewPickerPosition.x - loopWidth * 0.6f + 1, viewPickerPosition.y - loopWidth * 0.6f + 1, loopWidth / 3 + 1, paint);
						// The rotated icon's bottom-right corner sits on the picked point.
						canvas.drawBitmap(rotatedLoopBitmap, viewPickerPosition.x - loopWidth, viewPickerPosition.y - loopHeight, paint);
					}
				} else {
					if (loggingEnabled) {
						Logger.log(Log.ERROR, "ColorPickerView", "Can't draw the loopBimtap - it is null");
					}
				}
			}
		} else {
			if(loggingEnabled) {
				Logger.log(Log.DEBUG, "ColorPickerView", "viewPicker position x is less than 0 - picker is not visible");
			}
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // The picker is hidden in photo mode because the old view position no longer matches the
        // rescaled image; it reappears on the next touch.
        viewWidth = MeasureSpec.getSize(w);
        viewHeight = MeasureSpec.getSize(h);
        
        // when the view size changes in photopicker mode, we need to re-adjust the image scale matrix
        if(isPhotoPicker && ColorcatchApplication.getInstance().currentBitmap != null) {
        	viewPickerPosition.x = -1;
        	viewPickerPosition.y = -1;
        	updateImageMatrix();
		}
        
        dstRectDirty = true;
        if(loggingEnabled) {
        	Logger.log(Log.VERBOSE, "ColorPickerView", "ColorPickerView onSizeChanged dimensions = " + viewWidth + "x" + viewHeight); 
        }
    }
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(loggingEnabled) {
			Logger.log(Log.VERBOSE, "ColorPickerView", "Touch event occured - isPhotoPicker is " + isPhotoPicker);
		}
		int pointerCount = event.getPointerCount();
		int action = event.getAction();

		// Multi-touch gestures are ignored; only single-pointer down, move and up update the
		// picker.
		if (pointerCount < 2) {
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
				if (isPhotoPicker && imageMatrix != null) {
					int marginTop = DisplayUtils.dpToPx(20f);
					int marginLeft = DisplayUtils.dpToPx(40f);
					// The touch is shifted by fixed dp offsets before it goes through the inverse
					// of the image matrix to give bitmap pixel coordinates. If the matrix cannot
					// be inverted, the shifted point is used as is.
					float[] touchPoint = new float[] { event.getX() - (marginTop), event.getY() - (marginLeft) };
					Matrix inverse = new Matrix();
					if (imageMatrix.invert(inverse)) {
						inverse.mapPoints(touchPoint);
					}
					// Touches outside the drawn photo leave both positions and the listener
					// untouched, but the view is still invalidated.
					if (touchPoint[0] >= 0 && touchPoint[1] >= 0 && touchPoint[0] < ColorcatchApplication.getInstance().currentBitmap.getWidth()
						&& touchPoint[1] < ColorcatchApplication.getInstance().currentBitmap.getHeight()) {
						// The drawn picker uses the same shifted view coordinates, not the
						// inverse-mapped ones, so it stays consistent with where the overlay is
						// painted.
						viewPickerPosition.x = (int) event.getX() - marginTop;
						if (viewPickerPosition.x < 0 && viewPickerPosition.x > -1)
							viewPickerPosition.x = 0;

						viewPickerPosition.y = (int) event.getY() - marginLeft;
						if (viewPickerPosition.y < 0 && viewPickerPosition.y > -1)
							viewPickerPosition.y = 0;

						imagePickerPosition.x = (int) touchPoint[0];
						imagePickerPosition.y = (int) touchPoint[1];

						if (colorPickerListener != null) {
							colorPickerListener.onColorPicked(getPickedColor());
						}

						if (loggingEnabled) {
							Logger.log(Log.VERBOSE, "ColorPickerView", "onTouch event : Draw pointer at viewPickerPostion : " + viewPickerPosition.x + "x"
								+ viewPickerPosition.y);
							Logger.log(Log.VERBOSE, "ColorPickerView",
								"onTouch event : Draw pointer at imagePickerPosition : " + imagePickerPosition.x + "x" + imagePickerPosition.y);
						}
					}
				} else {
					// Clamping keeps the crosshair inside the field. Along y it stops above the
					// bottom margin, so the color math in getPickedColor stays near the 0..1
					// brightness range.
					viewPickerPosition.x = Math.min(Math.max((int) event.getX(), (int) crosshairGap), (int) (viewWidth - crosshairGap));
					viewPickerPosition.y = Math.min(Math.max((int) event.getY(), (int) crosshairGap), (int) (viewHeight - crosshairGap - bottomMargin));
					if (colorPickerListener != null) {
						colorPickerListener.onColorPicked(getPickedColor());
					}
				}
				invalidate();
			}
		}
	    
	    // Returning true for every event claims the gesture, so MOVE and UP events keep arriving
	    // after DOWN.
	    return true;
	}
	
	public void setOnColorPickerListener(OnColorPickerListener listener) {
		colorPickerListener = listener;
	}
	
	public void setSaturation(double value) {
		// Only triggers a redraw; the listener is not told that the picked color changed.
		saturation = value;
		invalidate();
	}
	
	public void setSwatchColor(SwatchColor swatchColor) {
		if(!isPhotoPicker) {
			HsbColor hslColor = swatchColor.toRgbModelHsb();
			
			// This inverts getPickedColor's mapping. For example, hue 90 with viewWidth 362 gives
			// x = 90, and brightness 0.75 with a 200px usable height gives y = 50. Because it uses
			// the current view size, calling it before onSizeChanged computes with zero
			// dimensions.
			viewPickerPosition.x = (int) (hslColor.hue * (viewWidth - 2) / 360.0);
			viewPickerPosition.y = (int) ((viewHeight - 2 - bottomMargin) * (-hslColor.brightness + 1.0));
			
			saturation = hslColor.saturation;
		}
		
		invalidate();
	}
	
	/**
	 * Callback pair: onColorPicked fires on each accepted touch, and onImageDrawn fires after the
	 * photo is drawn while a notification is pending.
	 */
	public interface OnColorPickerListener {
		public void onColorPicked(LabColor color);
		public void onImageDrawn();
	}
}
