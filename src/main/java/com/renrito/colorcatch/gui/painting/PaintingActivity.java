/*
 * Runs the photo-painting screen. Touch gestures from the PaintingView become strokes, taps, pans
 * or line segments on the PaintingProcessor held by the application object, and a five-slot color
 * strip with a popup toolbox picks the color and the tool. paintMode decides what each gesture
 * does, and refreshActionViews and refreshColorMarkers redraw the buttons and slots after each
 * change. Heavy work runs in AsyncTask subclasses that flag themselves running, and
 * isAnyTaskRunning blocks new work while one is busy. Colors can also come from connected
 * measuring devices, and a finishing onPause saves and releases the processor unless
 * canSaveAndFinishOnStop was cleared first.
 */
package com.renrito.colorcatch.gui.painting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.LibraryLoadingTask;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.ColorSampleDao;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.projects.ProjectActivity;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.BitmapUtils;
import unnamed.ColorFilterTransformation;
import unnamed.ColorFromImage;
import unnamed.ColorGridAdapter;
import unnamed.ColorMath;
import unnamed.ColorNoteDialogFragment;
import unnamed.ColorSampleUtils;
import unnamed.BluetoothHelper;
import unnamed.DisplayUtils;
import org.greenrobot.greendao.query.QueryBuilder;
import unnamed.FilesUtils;
import unnamed.HarmonyGenerator;
import unnamed.LibraryLoader;
import unnamed.Logger;
import unnamed.AlertDialogFragment;
import unnamed.PaintAction;
import unnamed.PaintingProcessor;
import unnamed.PixelEntry;
import unnamed.PreferenceStore;
import unnamed.QuickActionPopup;
import unnamed.RgbColor;
import unnamed.ShareIntents;
import unnamed.StringUtils;
import unnamed.StrokePreviewView;
import unnamed.ToolItem;
import unnamed.TwitterUtils;
import unnamed.ImageAnalysis;
import unnamed.NanoConnection;
import unnamed.NanoDeviceState;

public class PaintingActivity extends BaseActivity implements PaintingView.GestureListener, ColorGridAdapter.DragCallback {
   /**
    * Values of paintMode. ERASE_MODE is also the default branch of refreshActionViews, the only
    * place that turns on the processor's selectMode.
    */
   protected static final int ERASE_MODE = 0;
   protected static final int PAINT_MODE = 1;
   protected static final int ZOOM_MODE = 2;
   protected static final int LINE_MODE = 3;
   protected static final int ADJUST_MODE = 4;
   /**
    * Marks that no brush width has been computed yet. The first erase or paint drag in onStartMove
    * sees this value and calls onScaleChanged to replace it with a real width.
    */
   protected static final int FINGER_TOUCH_SIZE_DEFAULT = -1000;
   /**
    * Message codes handled by PaintingHandler, which flips isToolboxShown only when a delayed
    * message arrives.
    */
   private static final int MESSAGE_SHOW_TOOLS = 0;
   private static final int MESSAGE_HIDE_TOOLS = 1;
   private static final String LOG_TAG = "PaintingActivity";
   /**
    * Value range of the level wheel. The chosen value reaches PaintingProcessor.setLevel through
    * MagicPaintingWheelTask.
    */
   private static final int MINIMUM_PROGRESS = 1;
   private static final int MAXIMUM_PROGRESS = 1000;
   /**
    * Brush width in image pixels that every erase and paint stroke passes to paintStroke; set by
    * onScaleChanged.
    */
   public int fingerTouchSize = FINGER_TOUCH_SIZE_DEFAULT;
   /**
    * Holds the latest task of each kind. isAnyTaskRunning reads their running flags and
    * cancelAllTasks cancels them, so a new task must be stored in its field to be tracked.
    */
   public PaintingTask paintingTask;
   public SavePhotoTask savePhotoTask;
   public ChangeSeekbarValueTask seekbarTask;
   public MagicPaintingTask magicTask;
   /**
    * The five slot views of the color strip; index i shows mask color position i + 1. Filled in
    * initializeUI and null before that.
    */
   public List<ViewGroup> colorViews;
   /**
    * Set by every edit. doneWithPainting and onPause use it to decide whether saving is offered or
    * done.
    */
   public boolean isModified = false;
   /**
    * Updated only through PaintingHandler messages, so it changes after the show or hide animation
    * delay, not at the moment of the click.
    */
   public boolean isToolboxShown;
   public boolean isViewInitialized;
   /**
    * True while initializeUI builds the strip; refreshActionViews skips refreshColorMarkers during
    * that time.
    */
   public boolean isLoadingColors = false;
   /**
    * When true, a finishing onPause saves the photo and releases the processor. It is cleared
    * before opening other screens or dialogs, and set again in onResume and onActivityResult.
    */
   public boolean canSaveAndFinishOnStop;
   /**
    * Remembers whether the line preview sits below the finger. It carries over from one move to
    * the next, so nearTopLimit and farTopLimit act as a hysteresis pair.
    */
   public boolean textAbove;
   /**
    * True while the first-run help overlay is shown. It is the inverse of the stored
    * helperPainting preference, which HelperTouchListener sets.
    */
   public boolean showHelper;
   /**
    * Starts from a boolean resource in onCreate and can only be raised, by checkTextures. It
    * controls texture reloads, the texture-scale tool and textured slot images.
    */
   public boolean hasTextures;
   public int paintMode;
   /**
    * Pan distance per move event when the line tool nears a view edge. initializeUI sets it to 8
    * on tablets or 15 on phones, divided by the zoom at that moment; at zoom 3 on a phone it is 5
    * pixels.
    */
   public float brushStepSize;
   /**
    * Screen y limits in pixels (130 dp far, 90 dp near, set in onResume) that decide when the line
    * preview flips below the finger and when it flips back.
    */
   public float farTopLimit;
   public float nearTopLimit;
   /**
    * Width in pixels (30 dp from onResume) of the band along each view edge where the line tool
    * pans the picture automatically.
    */
   public float edgeMargin;
   /**
    * Zoom scale at the last preview creation. The magnifier ratio is recomputed only when the
    * current zoom differs from it.
    */
   public float lastZoom;
   /**
    * Chooses what ADJUST_MODE edits: texture scale when true, the bleach (lightness) value when
    * false. ChangeSeekbarValueTask reads it to decide which property to write.
    */
   public boolean isTextureScaleMode;
   /**
    * Prevents a second device capture from starting before the current one is handled. It is
    * cleared when drawing stops, when onReceiveImage drops a frame, and after ComputeColorsTask
    * applies the color.
    */
   public boolean isButtonPressed = false;
   /**
    * Side of the square line preview in pixels, 80 dp, set in onResume.
    */
   public int previewSize;
   public WheelSliderView wheelSlider;
   public MagicPaintingWheelTask magicWheelTask;
   public StrokePreviewView strokePreview;
   /**
    * Snapshot of the palette taken before leaving for another screen. onActivityResult copies it
    * back when that screen returns without a result, and a finishing onPause copies it back too.
    */
   public ColorSample helperSample;
   public PaintingView paintingView;
   public SendEmailTask sendEmailTask;
   public ComputeColorsTask computeColorsTask;
   /**
    * Picasso transformations for slot images: a 1-pixel dark gray border normally and a 2-pixel
    * border on the selected slot, both with 5-pixel rounded corners.
    */
   public Transformation normalBorder;
   public Transformation selectedBorder;

   public PaintingActivity() {
      super();
      
      // Both transformations are built once here and reused by every refreshColorMarkers call.
      RoundedTransformationBuilder builder = new RoundedTransformationBuilder();
      builder.cornerRadius(5.0F);
      builder.oval(false);
      builder.borderWidth(1.0F);
      builder.borderColor(DisplayUtils.getColor(R.color.dark_gray));
      normalBorder = builder.build();
      
      builder = new RoundedTransformationBuilder();
      builder.cornerRadius(5.0F);
      builder.oval(false);
      builder.borderWidth(2.0F);
      builder.borderColor(-16777216);
      selectedBorder = builder.build();
   }

   @Override
   public void onDrawingStateChanged(final boolean drawing) {
      // When a gesture ends, the capture guard and the USB flag are reset, which also hides the
      // USB slot icon on the redraw below. Buttons and slots are redrawn at both start and end.
      if (!drawing) {
         isButtonPressed = false;
         ColorcatchApplication.getInstance().isUsbActive = false;
      }
      refreshActionViews(false);
      refreshColorMarkers();
   }

   @Override
   public void onStartMove(float fromX, float fromY, float toX, float toY) {
      // First event of a drag, handled per mode. Erase and paint draw the first segment, zoom
      // pans, and the line tool creates the magnifier that onMove updates and
      // onSwatchColorSelected removes.
      String modename = getModeName(paintMode).toUpperCase(Locale.US);
      String message = modename + " *** Start Move *** from position " + (int) fromX + "x" + (int) fromY + " to position " + (int) toX + "x" + (int) toY;
      // Any drag closes the lightness or texture-scale adjustment and hides the level wheel.
      exitTextureScaleMode();
      wheelSlider.setVisibility(View.INVISIBLE);
      ColorcatchApplication application = ColorcatchApplication.getInstance();
      ColorSample colorSample = application.currentPhoto.currentMaskColorSample();
      // The selected slot's color is read once for the paint and line checks below; both treat a
      // null color like a color without a swatch color.
      Color color = colorSample.getColor(application.selectedColorPosition);

      switch (paintMode) {
         case ERASE_MODE:
            // If the brush width is still the sentinel, no scale change has been reported yet, so
            // it is computed from the current zoom before the first stroke.
            if (fingerTouchSize == FINGER_TOUCH_SIZE_DEFAULT) {
               onScaleChanged(paintingView.getImagePixelsPerScreenPixels());
            }
            // Erase uses the same paintStroke call as paint; the processor's selectMode, which
            // refreshActionViews turns on only in erase mode, tells the two apart.
            application.paintingProcessor.paintStroke(new Point((int) fromX, (int) fromY), new Point((int) toX, (int) toY), fingerTouchSize);
            paintingView.invalidate();
            isModified = true;
            break;
         case PAINT_MODE:
            // Painting needs a slot with a swatch color; without one, the drag only shows a
            // prompt.
            if (color == null || color.resolveSwatchColor() == null) {
               showMessage(R.string.painting_choose_color_for_mask);
            } else {
               if (fingerTouchSize == FINGER_TOUCH_SIZE_DEFAULT) {
                  onScaleChanged(paintingView.getImagePixelsPerScreenPixels());
               }
               application.paintingProcessor.paintStroke(new Point((int) fromX, (int) fromY), new Point((int) toX, (int) toY), fingerTouchSize);
               paintingView.invalidate();
               isModified = true;
            }
            break;
         case ZOOM_MODE:
            // Pans by the drag delta, then remaps the pending line start through the view matrix
            // so its marker follows the picture.
            float dx = toX - fromX;
            float dy = toY - fromY;
            paintingView.translateBy(dx, dy);
            if (paintingView.hasStartPoint) {
               float[] values = new float[] { paintingView.startX, paintingView.startY };
               paintingView.matrix.mapPoints(values);
               paintingView.setStartPoint(values);
            }
            break;
         case LINE_MODE:
            if (color == null || color.resolveSwatchColor() == null) {
               showMessage(R.string.painting_choose_color_for_mask);
            } else {
               // A new preview view is added at each drag start. onSwatchColorSelected and
               // undoPainting remove it by reference through the strokePreview field.
               RelativeLayout containerView = (RelativeLayout) findViewById(R.id.paintingLayout);
               strokePreview = new StrokePreviewView(this);
               RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(previewSize, previewSize);
               strokePreview.setLayoutParams(params);
               // The preview shows a snapshot of the whole painting view taken by captureView,
               // which allocates a full-size bitmap each call.
               Bitmap viewBitmap = captureView(paintingView);
               float[] positions = new float[] { paintingView.posX, paintingView.posY };
               // Magnifier ratio. It stays 2 when the zoom is unchanged since the last preview;
               // otherwise it is 1 above zoom 8 and 1 + 1/zoom at or below. Zoom 4 gives 1.25 and
               // zoom 1 gives 2.
               float ratio = 2.0F;
               if (lastZoom != paintingView.zoomScale) {
                  lastZoom = paintingView.zoomScale;
                  if (paintingView.zoomScale > 8) {
                     ratio = 1;
                  } else {
                     ratio = 1 + (1 / paintingView.zoomScale);
                  }
               }
               strokePreview.show(viewBitmap, positions, ratio);
               // Centers the preview horizontally on the finger; previewSize / 2 uses integer
               // division.
               strokePreview.setTranslationX(paintingView.posX - previewSize / 2);
               // The preview moves below the finger once the touch rises above nearTopLimit, and
               // stays there until the touch goes below farTopLimit. With an 80 dp preview, below
               // means +40 dp and above means -120 dp from the touch.
               if (paintingView.posY < nearTopLimit && !textAbove || textAbove && paintingView.posY < farTopLimit) {
                  textAbove = true;
                  strokePreview.setTranslationY(paintingView.posY + previewSize / 2);
               } else {
                  textAbove = false;
                  strokePreview.setTranslationY(paintingView.posY - previewSize * 1.5F);
               }
               strokePreview.invalidate();
               containerView.addView(strokePreview);
            }
            break;
         default:
      }
   }

   @Override
   public void onSecondaryAction() {
      ColorcatchApplication application = ColorcatchApplication.getInstance();
      // Turns the device LEDs off only if they still hold the status value that
      // onButtonStateChanged sets before requesting an image.
      if (application.nanoConnection.ledsStatus == 4) {
         application.nanoConnection.turnLedsOff();
      }
   }

   @Override
   public void onScaleChanged(float scale) {
      float fingerTouchSizeInInches;
      float fingerTouchSizeInPixels;
      // Converts a physical finger width into a brush width in image pixels. It uses 0.16 inch on
      // tablets and 0.18 on phones, overridden to 0.12 at low density and 0.14 above
      // extra-extra-high density. A phone with xdpi 420 gets 75.6 screen pixels, and a scale of 2
      // makes fingerTouchSize 151.
      if (getResources().getBoolean(R.bool.is_tablet)) {
         fingerTouchSizeInInches = .16F;
      } else {
         fingerTouchSizeInInches = .18F;
      }
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      if (metrics.densityDpi <= DisplayMetrics.DENSITY_LOW) {
         fingerTouchSizeInInches = .12F;
      } else if (metrics.densityDpi > DisplayMetrics.DENSITY_XXHIGH) {
         fingerTouchSizeInInches = .14F;
      }
      fingerTouchSizeInPixels = metrics.xdpi * fingerTouchSizeInInches;
      // "scale" is image pixels per screen pixel as passed by callers, so multiplying turns the
      // finger size into image pixels: the brush stays the size of a finger at any zoom.
      fingerTouchSizeInPixels *= scale;
      fingerTouchSize = (int) fingerTouchSizeInPixels;
      // The line start marker is remapped through the view matrix so it stays on the same picture
      // point after the zoom change.
      if (paintingView.hasStartPoint) {
         float[] values = new float[] { paintingView.startX, paintingView.startY };
         paintingView.matrix.mapPoints(values);
         paintingView.setStartPoint(values);
         paintingView.invalidate();
      }
      Logger.log(Log.VERBOSE, LOG_TAG, "fingerTouchSizeInInches = " + fingerTouchSizeInInches + " --- fingerTouchSizeInPixels = " + fingerTouchSize
                                               + "\n*** metrics.xdpi = " + metrics.xdpi + " --- metrics.density = " + metrics.density + "\n***screen "
                                               + "dimension = " + metrics.widthPixels + "x" + metrics.heightPixels);
   }

   @Override
   public void onMatrixChanged(Matrix m) {
      // Keeps the line start marker in step with every matrix change, the same remap that the pan
      // branches and onScaleChanged perform.
      if (paintingView.hasStartPoint) {
         float[] values = new float[] { paintingView.startX, paintingView.startY };
         paintingView.matrix.mapPoints(values);
         paintingView.setStartPoint(values);
         paintingView.invalidate();
      }
   }

   @Override
   public void onSingleTap(float fromX, float fromY) {
      String message = "Single tap x:" + fromX + " y:" + fromY;
      // A tap in paint mode with the toolbox closed starts a magic fill at the tapped pixel. If
      // the selected slot has no swatch color, the tap only prompts.
      exitTextureScaleMode();
      ColorcatchApplication application = ColorcatchApplication.getInstance();
      ColorSample colorSample = application.currentPhoto.currentMaskColorSample();
      Color color = colorSample.getColor(application.selectedColorPosition);
      if (color.resolveSwatchColor() == null) {
         showMessage(R.string.painting_choose_color_for_mask);
      } else if (paintMode == PAINT_MODE && !isToolboxShown) {
         //  Handle magic selection single tap
         float[] point = new float[] { paintingView.posX, paintingView.posY };
         // The mapped point is used only for the bounds check. Taps outside the image, or while
         // another task runs, do nothing.
         paintingView.mapTouchPoint(point);
         if (!isAnyTaskRunning() && point[0] > 0 && point[1] > 0 && point[0] < application.paintingProcessor.width
                     && point[1] < application.paintingProcessor.height) {
            magicTask = new MagicPaintingTask(this);
            refreshActionViews(false);
            // Row-major pixel index built from the tap coordinates: with a processor width of
            // 1000, a tap at (20, 5) gives 5 * 1000 + 20 = 5020.
            int size = (int) fromY * application.paintingProcessor.width + (int) fromX;
            PixelEntry pixelEntry = new PixelEntry(size);
            magicTask.execute(pixelEntry);
            // The photo is marked modified as soon as the fill is started, before its result is
            // known.
            isModified = true;
         }
      }
   }

   @Override
   public void onButtonStateChanged(boolean released) {
      new StringBuilder().append("Button has been ").append(released ? "released" : "pressed").toString();
      // A release starts exactly one capture: isButtonPressed blocks further releases until the
      // capture finishes or is dropped. runOnUiThread puts the toolbox change on the UI thread
      // whichever thread delivers the event, and the requested image arrives in onReceiveImage.
      if (released && !isButtonPressed) {
         isButtonPressed = true;
         runOnUiThread(new Runnable() {
            @Override
            public void run() {
               hideToolbox();
            }
         });
         ColorcatchApplication.getInstance().nanoConnection.setLedsStatus((byte) 4);
         ColorcatchApplication.getInstance().nanoConnection.requestImage();
      }
   }

   @Override
   public void onMove(float fromX, float fromY, float toX, float toY) {
      // Each later drag event. Erase strokes unconditionally; paint strokes only with a swatch
      // color and shows no prompt; zoom pans; the line tool pans near the edges and refreshes its
      // preview.
      ColorcatchApplication application = ColorcatchApplication.getInstance();
      ColorSample colorSample = application.currentPhoto.currentMaskColorSample();
      Color color = colorSample.getColor(application.selectedColorPosition);

      switch (paintMode) {
         case ERASE_MODE:
            application.paintingProcessor.paintStroke(new Point((int) fromX, (int) fromY), new Point((int) toX, (int) toY), fingerTouchSize);
            paintingView.invalidate();
            break;
         case PAINT_MODE:
            if (color.resolveSwatchColor() != null) {
               application.paintingProcessor.paintStroke(new Point((int) fromX, (int) fromY), new Point((int) toX, (int) toY), fingerTouchSize);
               paintingView.invalidate();
            }
            break;
         case ZOOM_MODE:
            float dx = toX - fromX;
            float dy = toY - fromY;
            paintingView.translateBy(dx, dy);
            if (paintingView.hasStartPoint) {
               float[] values = new float[] { paintingView.startX, paintingView.startY };
               paintingView.matrix.mapPoints(values);
               paintingView.setStartPoint(values);
               paintingView.invalidate();
            }
            break;
         case LINE_MODE:
            if (color.resolveSwatchColor() == null) {
               break;
            }
            String touchPositionMessage = "TouchPosition = " + paintingView.posX + "x" + paintingView.posY;
            String touchEndMessage = "tox-toY = " + toX + "x" + toY;
            float tiledPos[] = new float[] { paintingView.posX, paintingView.posY };
            // mapTouchPoint turns the finger position into image coordinates and returns the
            // matrix it used. Its scale entries, values[0] for x and values[4] for y, convert a
            // screen pan distance into image units for the start offsets.
            Matrix revertZoom = paintingView.mapTouchPoint(tiledPos);
            float values[] = new float[9];
            revertZoom.getValues(values);
            ColorcatchApplication app = ColorcatchApplication.getInstance();
            // Auto-pan stops once the finger's image position is more than three quarters of the
            // image size, divided by the zoom, outside the image. For width 1000 at zoom 2, the x
            // range is -375 to 1375.
            float maximumDelta = .75F * app.paintingProcessor.width / paintingView.zoomScale;
            float maximumDeltaY = .75F * app.paintingProcessor.height / paintingView.zoomScale;
            if (tiledPos[0] > -maximumDelta && tiledPos[0] < app.paintingProcessor.width + maximumDelta) {
               // Inside edgeMargin of an edge, the picture pans by brushStepSize away from that
               // edge. A pending line start offset is moved by the same distance divided by the
               // matrix scale, so both points stay consistent.
               if (paintingView.posX < edgeMargin) {
                  paintingView.translateBy(brushStepSize, 0);
                  if (paintingView.hasStartPoint) {
                     paintingView.offsetX += brushStepSize / values[0];
                  }
               }
               if (paintingView.posX >= paintingView.getWidth() - edgeMargin) {
                  paintingView.translateBy(-brushStepSize, 0);
                  if (paintingView.hasStartPoint) {
                     paintingView.offsetX -= brushStepSize / values[0];
                  }
               }
            }
            if (tiledPos[1] > -maximumDeltaY && tiledPos[1] < app.paintingProcessor.height + maximumDeltaY) {
               if (paintingView.posY < edgeMargin) {
                  paintingView.translateBy(0, brushStepSize);
                  if (paintingView.hasStartPoint) {
                     paintingView.offsetY += brushStepSize / values[4];
                  }
               }
               if (paintingView.posY >= paintingView.getHeight() - edgeMargin) {
                  paintingView.translateBy(0, -brushStepSize);
                  if (paintingView.hasStartPoint) {
                     paintingView.offsetY -= brushStepSize / values[4];
                  }
               }
            }
            paintingView.invalidate();

            // The preview gets a fresh snapshot at every move and is placed with the same
            // hysteresis rule as in onStartMove.
            Bitmap bitmap = captureView(paintingView);
            float[] positions = new float[] { paintingView.posX, paintingView.posY };
            strokePreview.update(bitmap, positions);
            strokePreview.setTranslationX(paintingView.posX - previewSize / 2);

            if (paintingView.posY < nearTopLimit && !textAbove || textAbove && paintingView.posY < farTopLimit) {
               textAbove = true;
               strokePreview.setTranslationY(paintingView.posY + previewSize / 2);
            } else {
               textAbove = false;
               strokePreview.setTranslationY(paintingView.posY - previewSize * 1.5F);
            }

            strokePreview.invalidate();

            break;
         default:
      }
   }

   public final void cancelAllTasks() {
      // Cancels every tracked task, including the email task, which isAnyTaskRunning does not
      // check. The progress indicator is hidden first.
      dismissProgressHud();
      cancelTasks(paintingTask, savePhotoTask, seekbarTask, magicTask, magicWheelTask, sendEmailTask, computeColorsTask);
   }

   public final void cancelTasks(AsyncTask<?, ?, ?>... tasks) {
      for (AsyncTask<?, ?, ?> task : tasks) {
         if (task != null) {
            // cancel(true) also interrupts the background thread of a running task, and AsyncTask
            // then calls onCancelled instead of onPostExecute.
            task.cancel(true);
         }
      }
   }

   public final void exitTextureScaleMode() {
      // Leaves ADJUST_MODE for PAINT_MODE and hides both slider bars. Most user actions call this
      // first, so an adjustment does not stay open behind another tool.
      if (paintMode == ADJUST_MODE) {
         paintMode = PAINT_MODE;
         findViewById(R.id.seekBarColorLightness).setVisibility(View.INVISIBLE);
         findViewById(R.id.seekBarTextureScale).setVisibility(View.INVISIBLE);
      }
   }

   @Override
   public void onRelease(int position) {
      String message = "colorPos for selected color is : " + position;
      exitTextureScaleMode();
      hideToolbox();
      ColorcatchApplication application = ColorcatchApplication.getInstance();
      // Adapter positions are 0-based, so adapter position 0 becomes working color 1.
      application.workingColorPos = position + 1;
      refreshActionViews(false);
      refreshColorsGridView();
      // After the strip is redrawn, the toolbox of the selected slot reopens one second later.
      scheduleSelectedColorClick();
   }

   public final void checkTextures() {
      ColorcatchApplication application = ColorcatchApplication.getInstance();
      // Raises hasTextures when a mask or palette color has a texture name, or its swatch color
      // has an image path, counting only swatches whose status passes the check below. It never
      // lowers hasTextures, and it skips the scan when hasTextures is already true and no imported
      // textures exist.
      if (!hasTextures || application.hasImportedTextures) {
         Photo photo = application.currentPhoto;
         ColorSample workingSample = photo.currentMaskColorSample();
         ColorSample helperSample = photo.currentColorSample();
         if (workingSample != null && workingSample.getColors() != null) {
            for (Color color : workingSample.getColors()) {
               SwatchColor swatchColor = color.resolveSwatchColor();
               if (swatchColor != null) {
                  Swatch swatch = swatchColor.getPage().getSwatch();
                  // A swatch counts by status 0 only while hasTextures is still false, or by
                  // status 5 when imported textures exist; the first match ends the scan.
                  if (!hasTextures && swatch.getStatus() == 0 || application.hasImportedTextures && swatch.getStatus() == 5) {
                     if (StringUtils.isNotEmpty(color.getTextureName())) {
                        hasTextures = true;
                        break;
                     } else if (StringUtils.isNotEmpty(swatchColor.getImagePath())) {
                        hasTextures = true;
                        break;
                     }
                  }
               } else {
                  String message = "SwatchColor is null for color at position " + color.getPosition();
               }
            }
         }
         // The palette sample is scanned only when the mask sample found nothing.
         if (!hasTextures) {
            if (helperSample != null && helperSample.getColors() != null) {
               for (Color color : helperSample.getColors()) {
                  SwatchColor swatchColor = color.resolveSwatchColor();
                  if (swatchColor != null) {
                     Swatch swatch = swatchColor.getPage().getSwatch();
                     if (!hasTextures && swatch.getStatus() == 0 || application.hasImportedTextures && swatch.getStatus() == 5) {
                        if (StringUtils.isNotEmpty(color.getTextureName())) {
                           hasTextures = true;
                           break;
                        } else if (StringUtils.isNotEmpty(swatchColor.getImagePath())) {
                           hasTextures = true;
                           break;
                        }
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   public void onCancel() {
      exitTextureScaleMode();
      refreshActionViews(false);
      refreshColorsGridView();
   }

   public final void updateWheelVisibility() {
      // Redraws the action views and keeps the level wheel visible if it is showing now.
      refreshActionViews(wheelSlider.isShown());
   }

   @Override
   public void onPress() {
      exitTextureScaleMode();
   }

   public void startPaintingTask(int action, boolean refreshGridView, boolean shouldShowToast) {
      // Action 0 is undo, 1 is redo, and 2 and 3 both reload colors and repaint everything. While
      // any task runs the request is dropped, not queued. The grid flag rebuilds the strip
      // afterwards, and the last flag reopens the toolbox unless the help overlay is up.
      if (!isAnyTaskRunning()) {
         showProgressHud();
         wheelSlider.setVisibility(View.GONE);
         PaintingTask task = new PaintingTask(this, action, refreshGridView, shouldShowToast);
         paintingTask = task;
         paintingTask.execute();
      }
   }

   @Override
   public void onDrop(int fromPosition, int toPosition, float x, float y) {
      exitTextureScaleMode();

      // Handles a palette color dropped on a mask slot or on the painting. For slot drops,
      // toPosition - 10 is the view index and toPosition - 9 the 1-based mask position, so 12
      // means view 2 and mask color 3. Position 100 means the painting surface.
      ColorcatchApplication application = ColorcatchApplication.getInstance();
      isModified = true;
      ColorSample helperSample = application.currentPhoto.currentColorSample();
      // fromPosition is 0-based in the palette grid, so 1 is added for the 1-based sample lookup.
      Color sourceColor = helperSample.getColor(fromPosition + 1);
      if (toPosition >= 10 && toPosition <= 15) {
         // Restores the full opacity of the target slot view.
         colorViews.get(toPosition - 10).setAlpha(1.0F);
         String message = "Drag&Drop finished with color :" + fromPosition + " & " + toPosition + " WorkingColor pos = " + application.workingColorPos;
         ColorSample sample = application.currentPhoto.currentMaskColorSample();
         Color destinationColor = sample.getColor(toPosition - 9);

         if (destinationColor == null) {
            return;
         }
         SwatchColor swatchColor = sourceColor.resolveSwatchColor();
         // The target slot takes the source's swatch color, null flag and texture, then is
         // reloaded and repainted with action 2.
         destinationColor.setSwatchColor(swatchColor);
         destinationColor.setIsNullSwatchColor(swatchColor == null);
         destinationColor.setTexture(sourceColor.resolveTexture());
         application.currentPhoto.currentColorSample().setModified(true);

         // Cached textures are reloaded only when textures are in use.
         if (hasTextures) {
            PaintingProcessor.reloadTextures();
         }

         startPaintingTask(2, true, false);
         // The slot that received the drop becomes the selected one.
         application.selectedColorPosition = toPosition - 9;
         refreshActionViews(false);
         refreshColorsGridView();
      } else if (toPosition == 100) {
         float[] point = new float[] { x, y };
         paintingView.mapTouchPoint(point);
         // Reads the mask value under the drop point and uses it as the 1-based mask position to
         // recolor.
         int computeColor = application.paintingProcessor.sampleMaskModulus(point);
         String message = "computeColor is : " + computeColor;

         // 255 means the drop was not on a painting surface
         if (computeColor == 255) {
            refreshColorsGridView();
            refreshActionViews(false);
            showMessage(R.string.painting_mov_color_on_painting_surface);
         } else {
            SwatchColor swatchColor = sourceColor.resolveSwatchColor();
            Color concernedColor = application.currentPhoto.currentMaskColorSample().getColor(computeColor);
            // Only a different swatch color starts a repaint; the same one just redraws the strip.
            // A swatch color with an image path clears the color's own texture, otherwise the
            // source texture is copied.
            if (concernedColor.resolveSwatchColor() != swatchColor) {
               concernedColor.setSwatchColorId(swatchColor.getEntityId());
               if (StringUtils.isNotEmpty(swatchColor.getImagePath())) {
                  concernedColor.setTexture(null);
               } else {
                  concernedColor.setTexture(sourceColor.resolveTexture());
               }
               application.currentPhoto.currentColorSample().setModified(true);
               application.selectedColorPosition = computeColor;
               PaintingProcessor.reloadTextures();
               startPaintingTask(2, true, false);
            } else {
               refreshColorsGridView();
               refreshActionViews(false);
            }
         }
      }
      // Every drop ends by scheduling the toolbox of the selected slot.
      scheduleSelectedColorClick();
   }

   public final void scheduleSelectedColorClick() {
      // Opens the toolbox one second later by clicking the selected slot's view. Position is
      // 1-based, so position 1 clicks view 0. With no slot views, nothing happens.
      if (colorViews == null || colorViews.isEmpty() || colorViews.get(ColorcatchApplication.getInstance().selectedColorPosition - 1) == null) {
         return;
      }
      final int index = ColorcatchApplication.getInstance().selectedColorPosition - 1;
      if (!isToolboxShown) {
         new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
               // Checked again after the delay, because the toolbox may have opened or another
               // slot may have been picked in the meantime.
               if (!isToolboxShown && colorViews != null && !colorViews.isEmpty()
                           && index == ColorcatchApplication.getInstance().selectedColorPosition - 1) {
                  colorViews.get(index).performClick();
               }
            }
         }, 1000);
      }
   }

   public void displayActionSelectionView(View anchor) {
      // The sharing entry appears only when the application allows sharing. ActionDialogListener
      // dispatches by item text, so each label has to be distinct.
      List<String> actionList = new ArrayList<>();
      actionList.add(getString(R.string.painting_save_color_palette));
      actionList.add(getString(R.string.painting_save_in_my_colors));
      actionList.add(getString(R.string.global_send_by_email));
      if (ColorcatchApplication.getInstance().canShare) {
         actionList.add(getString(R.string.facebook_share_project_with_twitter));
      }
      CharSequence[] items = actionList.toArray(new CharSequence[actionList.size()]);
      ActionDialogListener listener = new ActionDialogListener(items);
      AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog))
                                   .setItems(items, listener).create();
      dialog.setCanceledOnTouchOutside(true);
      dialog.show();
   }

   public void displayFavoriteColorSamples(View view) {
      ColorcatchApplication application = ColorcatchApplication.getInstance();
      Photo photo = application.currentPhoto;
      // Snapshots the palette into helperSample so onActivityResult can restore it if the
      // favorites screen returns without a sample. Clearing canSaveAndFinishOnStop keeps onPause
      // from saving and releasing while that screen is open; request code 467 routes the result.
      helperSample.copyColorsFrom(photo.currentColorSample());
      exitTextureScaleMode();
      Intent favoriteColorsActivityIntent = new Intent(ColorcatchApplication.getAppContext(), FavoriteColorSamplesActivity.class);
      canSaveAndFinishOnStop = false;
      String message = "displayFavoriteColorSample : canSaveAndFinishOnStop is set to = " + canSaveAndFinishOnStop;
      startActivityForResult(favoriteColorsActivityIntent, 467);
   }

   public void doneWithPainting(View anchor) {
      // Cleared so finishing from here does not also run onPause's save-and-release path; each
      // branch below saves on its own.
      canSaveAndFinishOnStop = false;
      String message = "doneWithPainting : canSaveAndFinishOnStop is set to = " + canSaveAndFinishOnStop;
      ColorcatchApplication application = ColorcatchApplication.getInstance();
      // An existing, unmodified photo only saves the processor state and goes back. Otherwise the
      // dialog offers save, save as copy (existing photos only) and don't save, all carried out by
      // SavePhotoTask.
      if (!isModified && !application.currentPhoto.isNew()) {
         application.paintingProcessor.save();
         restartProjectActivity();
      } else {
         List<String> actionList = new ArrayList<>();
         actionList.add(getString(R.string.global_save));
         if (!application.currentPhoto.isNew()) {
            actionList.add(getString(R.string.global_save_as_copy));
         }
         actionList.add(getString(R.string.global_not_save));

         CharSequence[] items = actionList.toArray(new CharSequence[actionList.size()]);
         SaveChoiceListener listener = new SaveChoiceListener(items);
         AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog))
                                      .setItems(items, listener).create();
         dialog.setCanceledOnTouchOutside(true);
         dialog.show();
      }
   }

   public final void hideToolbox() {
      // Closes an open toolbox by clicking the selected slot again, which its click listener
      // treats as a hide. With no toolbox shown, nothing happens.
      if (colorViews == null || colorViews.isEmpty() || colorViews.get(ColorcatchApplication.getInstance().selectedColorPosition - 1) == null
                  || !isToolboxShown) {
         return;
      }
      String.format("Perform click on color %s - itToolboxShown = %s", ColorcatchApplication.getInstance().selectedColorPosition, isToolboxShown);
      colorViews.get(ColorcatchApplication.getInstance().selectedColorPosition - 1).performClick();
      refreshColorMarkers();
   }

   @Override
   public void onPaintingLongPress() {
      // A long press on the painting offers one action, saving the rendered image to the device
      // image store.
      CharSequence[] items = new CharSequence[] { getString(R.string.painting_save_image), };
      ActionDialogListener listener = new ActionDialogListener(items);
      AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog))
                                   .setItems(items, listener).create();
      dialog.setCanceledOnTouchOutside(true);
      dialog.show();
   }

   public final List<ToolItem> buildToolItems() {
      // Entry ids 0 to 5 match the cases of the toolbox click listener: line, magic paint, note,
      // shading, texture scale and reset. The texture entry exists only when hasTextures is true.
      List<ToolItem> toolItems = new ArrayList<>();
      // BUILD ACTIONS
      Drawable noteIcon = DisplayUtils.getDrawable(R.drawable.ic_color_note);
      // These casts throw ClassCastException unless the resources load as StateListDrawable.
      StateListDrawable editIcon = (StateListDrawable) DisplayUtils.getDrawable(R.drawable.ic_line);
      StateListDrawable deleteIcon = (StateListDrawable) DisplayUtils.getDrawable(R.drawable.ic_color_delete);
      StateListDrawable paintIcon = (StateListDrawable) DisplayUtils.getDrawable(R.drawable.ic_magic_tool);
      StateListDrawable textureIcon = (StateListDrawable) DisplayUtils.getDrawable(R.drawable.ic_texture_resizing);
      StateListDrawable shadingIcon = (StateListDrawable) DisplayUtils.getDrawable(R.drawable.ic_color_lightning);
      final ToolItem paint = new ToolItem(0, getString(R.string.painting_tool_draw_line), editIcon);
      final ToolItem magic = new ToolItem(1, getString(R.string.painting_tool_magic), paintIcon);
      final ToolItem notes = new ToolItem(2, getString(R.string.painting_tool_note), noteIcon);
      final ToolItem shading = new ToolItem(3, getString(R.string.painting_tool_shading), shadingIcon);
      final ToolItem texture = hasTextures ? new ToolItem(4, getString(R.string.painting_tool_texture_ratio), textureIcon) : null;
      final ToolItem delete = new ToolItem(5, getString(R.string.painting_tool_reset), deleteIcon);
      // INITIALIZE ACTION STATES
      ColorcatchApplication application = ColorcatchApplication.getInstance();
      ColorSample sample = application.currentPhoto.currentMaskColorSample();
      Color color = sample.getColor(application.selectedColorPosition);

      // A slot without a swatch color disables every entry except the note. With a swatch color,
      // the current tool is marked selected, and texture scale is disabled when neither the color
      // nor its swatch color has a texture.
      if (color != null) {
         SwatchColor swatchColor = color.resolveSwatchColor();
         if (swatchColor == null) {
            paint.setEnabled(false);
            magic.setEnabled(false);
            shading.setEnabled(false);
            if (texture != null) {
               texture.setEnabled(false);
            }
            delete.setEnabled(false);
         } else {
            if (paintMode == LINE_MODE) {
               paint.setSelected(true);
            } else {
               magic.setSelected(true);
            }
            if (texture != null && color.resolveTexture() == null && StringUtils.isEmpty(swatchColor.getImagePath())) {
               texture.setEnabled(false);
            }
         }
      }
      // PUT ACTIONS TO EXECUTE INTO LIST
      toolItems.add(paint);
      toolItems.add(magic);
      toolItems.add(notes);
      toolItems.add(shading);
      if (hasTextures) {
         toolItems.add(texture);
      }
      toolItems.add(delete);

      return toolItems;
   }

   public final Bitmap captureView(View v) {
      // Draws the view over its background, or over a dark gray fill when it has none, into a new
      // ARGB_8888 bitmap of the view's size; this is the line preview's snapshot.
      Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas c = new Canvas(b);
      Drawable background = v.getBackground();
      if (background != null) {
         background.draw(c);
      } else {
         c.drawColor(DisplayUtils.getColor(android.R.color.darker_gray));
      }
      v.draw(c);
      return b;
   }

   public final void initializeUI() {
      // Without a processor the activity finishes; without a photo it returns to the project
      // screen. Otherwise it sets up the help overlay, wheel, color strip, slot clicks and
      // buttons, then starts action 2 to load the colors.
      if (ColorcatchApplication.getInstance().paintingProcessor == null) {
         Logger.log(Log.ERROR, LOG_TAG, "paintingProcessor is null on initializeUI restart ColorcatchActivity");
         // Set before finish, though onPause returns before its save path while the processor is
         // null.
         canSaveAndFinishOnStop = true;
         finish();
         return;
      }
      setContentView(R.layout.painting);
      canSaveAndFinishOnStop = true;
      // The help overlay shows until HelperTouchListener stores helperPainting as true.
      showHelper = !PreferenceStore.getBoolean("helperPainting", false);
      // Packages whose name contains this fragment get a fixed painting background color.
      if (ColorcatchApplication.getInstance().getPackageName().contains("monacolours")) {
         findViewById(R.id.paintingLayout).setBackgroundColor(-16777216);
      }
      isViewInitialized = true;
      helperSample = new ColorSample();
      LinearLayout helperMessageLayout = (LinearLayout) findViewById(R.id.helperLinearLayout);
      final RelativeLayout rootViewLayout = (RelativeLayout) findViewById(R.id.PaintingRootView);
      if (showHelper) {
         if (getResources().getBoolean(R.bool.is_tablet)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
               helperMessageLayout.setBackgroundResource(R.drawable.help_message_painting_pad);
            } else {
               helperMessageLayout.setBackgroundResource(R.drawable.help_message_painting_pad_port);
            }
         } else {
            helperMessageLayout.setBackgroundResource(R.drawable.help_message_painting);
         }
         helperMessageLayout.setVisibility(View.VISIBLE);
         // While the overlay is up the root view takes no clicks; HelperTouchListener turns clicks
         // back on.
         rootViewLayout.setClickable(false);
         helperMessageLayout.setOnTouchListener(new HelperTouchListener(this, rootViewLayout));
      } else {
         helperMessageLayout.setVisibility(View.GONE);
         ColorSampleUtils.hideView(helperMessageLayout);
         rootViewLayout.setClickable(true);
      }
      final ColorcatchApplication app = ColorcatchApplication.getInstance();
      Photo photo = app.currentPhoto;
      PaintingProcessor workingProcessor = app.paintingProcessor;
      if (photo != null && workingProcessor != null) {
         isLoadingColors = true;
         // Everything below runs only if copying the palette into helperSample succeeds. Selection
         // starts at slot 1 in paint mode.
         if (helperSample.copyColorsFrom(photo.currentColorSample())) {
            app.workingColorPos = 1;
            app.selectedColorPosition = 1;
            paintMode = PAINT_MODE;

            ((TextView) findViewById(R.id.photoNameTextView)).setText(app.currentPhoto.getName());

            wheelSlider = (WheelSliderView) findViewById(R.id.wheelSliderView);
            wheelSlider.setDefaultValue(55);
            wheelSlider.setMinValue(MINIMUM_PROGRESS);
            wheelSlider.setMaxValue(MAXIMUM_PROGRESS);
            wheelSlider.setOnChangeValueListener(new WheelValueListener());
            wheelSlider.setVisibility(View.GONE);

            paintingView = (PaintingView) findViewById(R.id.paintingView);

            GridView colorSampleGridView = (GridView) findViewById(R.id.colorSampleGridView);

            // An empty palette is replaced by a one-color list holding the first color of the
            // current swatch, or of the default swatch when none is current.
            List<Color> colorsSampleList = null;
            ColorSample sample = app.currentPhoto.currentColorSample();
            if (sample.getColorCount() > 0) {
               colorsSampleList = app.currentPhoto.currentColorSample().getColors();
            }
            if (colorsSampleList == null) {
               colorsSampleList = new ArrayList<>();
               if (colorsSampleList.size() == 0) {
                  Color color = Color.createDefault();
                  if (app.currentSwatch != null) {
                     color.setSwatchColorId(app.currentSwatch.getFirstColor().getEntityId());
                  } else {
                     color.setSwatchColorId(app.defaultSwatch.getFirstColor().getEntityId());
                  }
                  colorsSampleList.add(color);
               }
            }

            // The handler holds the current popup and isToolboxShown; every show and hide below
            // goes through it after an animation delay.
            final Handler handler = new PaintingHandler(this);

            colorViews = new ArrayList<>();
            colorViews.add((ViewGroup) findViewById(R.id.color1LinearLayout));
            colorViews.add((ViewGroup) findViewById(R.id.color2LinearLayout));
            colorViews.add((ViewGroup) findViewById(R.id.color3LinearLayout));
            colorViews.add((ViewGroup) findViewById(R.id.color4LinearLayout));
            colorViews.add((ViewGroup) findViewById(R.id.color5LinearLayout));

            ColorGridAdapter adapter = new ColorGridAdapter(this, colorsSampleList, colorViews, paintingView);
            adapter.setCallback(this);
            String message = "colorsSampleList size = " + colorsSampleList.size();
            // One grid column per palette color.
            colorSampleGridView.setNumColumns(colorsSampleList.size());

            colorSampleGridView.setAdapter(adapter);
            colorSampleGridView.invalidate();
            if (hasTextures) {
               PaintingProcessor.reloadTextures();
            }
            ImageButton modifyColorsButton = (ImageButton) findViewById(R.id.modifyColorsButton);
            modifyColorsButton.setOnClickListener(new ModifyColorsListener(this));
            SeekBarListener seekChangeListener = new SeekBarListener();
            ((SeekBar) findViewById(R.id.seekBarColorLightness)).setOnSeekBarChangeListener(seekChangeListener);
            ((SeekBar) findViewById(R.id.seekBarTextureScale)).setOnSeekBarChangeListener(seekChangeListener);

            paintingView.setOnPaintingViewGestureListener(this);

            // Initial color load. The toolbox reopens afterwards only if no help overlay is shown.
            startPaintingTask(2, false, !showHelper);

            // Slot view i selects mask position i + 1. Clicking the slot that is selected while
            // its toolbox shows, or any slot during an adjustment, hides the toolbox; any other
            // click selects the slot and opens a new tool popup.
            for (int i = 0; i < 5; i++) {
               final int position = i + 1;
               colorViews.get(i).setOnClickListener(new View.OnClickListener() {

                  @Override
                  public void onClick(View v) {
                     String message = "onClick in maskColor click listener @ pos = " + position + " - oldSelectPos = " + app.selectedColorPosition
                                              + " - isToolboxShown = " + isToolboxShown;
                     ColorcatchApplication application = app;
                     if (application.currentPhoto == null) {
                        return;
                     }
                     // In ADJUST_MODE, any slot click first closes the adjustment and then
                     // schedules the selected slot's toolbox again.
                     if (application.selectedColorPosition == position && isToolboxShown || paintMode == ADJUST_MODE) {  // Hide toolbox
                        if (paintMode == ADJUST_MODE) {
                           paintMode = PAINT_MODE;
                           findViewById(R.id.seekBarColorLightness).setVisibility(View.INVISIBLE);
                           findViewById(R.id.seekBarTextureScale).setVisibility(View.INVISIBLE);
                           Message msg = Message.obtain(handler);
                           msg.what = MESSAGE_HIDE_TOOLS;
                           // isToolboxShown turns false only after the medium animation time, in
                           // step with the popup closing.
                           handler.sendMessageDelayed(msg, ColorcatchApplication.getAppContext().getResources()
                                                                   .getInteger(android.R.integer.config_mediumAnimTime));
                           refreshActionViews(false);
                           scheduleSelectedColorClick();
                        } else {
                           Message msg = Message.obtain(handler);
                           msg.what = MESSAGE_HIDE_TOOLS;
                           handler.sendMessageDelayed(msg, ColorcatchApplication.getAppContext().getResources()
                                                                   .getInteger(android.R.integer.config_mediumAnimTime));
                        }
                     } else {    // Shows toolbox
                        app.selectedColorPosition = position;
                        final QuickActionPopup quickAction;
                        // With the text option, the popup also shows the color's details, provided
                        // the color has a swatch color.
                        if (getResources().getBoolean(R.bool.show_text_in_painting_toolbox)) {
                           quickAction = new QuickActionPopup(PaintingActivity.this);
                           Color concernedColor = app.currentPhoto.currentMaskColorSample().getColor(app.selectedColorPosition);
                           SwatchColor swatchColor = concernedColor.resolveSwatchColor();
                           if (swatchColor != null) {
                              quickAction.setColorInfo(concernedColor);
                           }
                        } else {
                           quickAction = new QuickActionPopup(PaintingActivity.this, 0);
                        }

                        // Opening the tools from zoom or erase switches back to painting.
                        if (paintMode == ZOOM_MODE || paintMode == ERASE_MODE) {
                           paintMode = PAINT_MODE;
                        }

                        // A false result means the layout is not ready, so no popup is shown.
                        if (!refreshActionViews(false)) {
                           return;
                        }

                        List<ToolItem> items = buildToolItems();
                        for (ToolItem item : items) {
                           quickAction.addItem(item);
                        }

                        quickAction.showAt(v);

                        Message msg = Message.obtain(handler);
                        msg.what = MESSAGE_SHOW_TOOLS;
                        msg.obj = quickAction;
                        // isToolboxShown turns true after the long animation time, and the handler
                        // then dismisses any earlier popup it still holds.
                        handler.sendMessageDelayed(msg, ColorcatchApplication.getAppContext().getResources()
                                .getInteger(android.R.integer.config_longAnimTime));

                        // Every choice also schedules a hide. Line, paint, shading, texture and
                        // reset act only when the selected slot has a swatch color.
                        quickAction.setOnItemClickListener(new QuickActionPopup.OnItemClickListener() {

                           @Override
                           public void onItemClick(QuickActionPopup source, int pos, int actionId) {
                              Message msg = Message.obtain(handler);
                              msg.what = MESSAGE_HIDE_TOOLS;
                              handler.sendMessageDelayed(msg, ColorcatchApplication.getAppContext().getResources()
                                                                      .getInteger(android.R.integer.config_mediumAnimTime));
                              String message = "We are in the onItemClick listener of quickAction for item : " + actionId + " at position " + pos;
                              ColorcatchApplication app = ColorcatchApplication.getInstance();
                              int selectedColorPos = app.selectedColorPosition;
                              Color selectedColor = app.currentPhoto.currentMaskColorSample().getColor(selectedColorPos);
                              SwatchColor swatchColor = selectedColor.resolveSwatchColor();
                              switch (actionId) {
                                 case 0:  // Draw line mode
                                    if (swatchColor != null) {
                                       paintMode = LINE_MODE;
                                       refreshActionViews(false);
                                    }
                                    break;
                                 case 1: // Magic paint mode
                                    if (swatchColor != null) {
                                       paintMode = PAINT_MODE;
                                       refreshActionViews(false);
                                    }
                                    break;
                                 case 2: // Color note
                                    // Cleared while the note dialog is open, so a finish during it
                                    // skips onPause's save path.
                                    canSaveAndFinishOnStop = false;
                                    new ColorNoteDialogFragment().show(getSupportFragmentManager(), "ColorNoteDialogFragment");
                                    break;
                                 case 3: // Shading (color lightness)
                                    if (swatchColor != null) {
                                       isTextureScaleMode = false;
                                       paintMode = ADJUST_MODE;

                                       SeekBar seekbar = (SeekBar) findViewById(R.id.seekBarColorLightness);
                                       // The lightness bar starts at the color's bleach value;
                                       // ChangeSeekbarValueTask writes the bar's final progress
                                       // back as the bleach value.
                                       int bleach = selectedColor.getBleachValue().intValue();
                                       String bleachMessage = "We are in case 2, the bleach value is : " + bleach;
                                       seekbar.setProgress(bleach);
                                       paintingView.resetLine();
                                       paintingView.invalidate();
                                       seekbar.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                 case 4: // Texture scale
                                    if (swatchColor != null) {
                                       String textureName = swatchColor.getImagePath();
                                       String colorTexture = selectedColor.getTextureName();

                                       // Texture scaling is offered only when the color is not
                                       // flagged as a null swatch color and either the color or
                                       // its swatch color has a texture.
                                       if (!selectedColor.isNullSwatchColor() && (StringUtils.isNotEmpty(colorTexture) || StringUtils.isNotEmpty(textureName))) {
                                          isTextureScaleMode = true;
                                          paintMode = ADJUST_MODE;
                                          SeekBar seekbar = (SeekBar) findViewById(R.id.seekBarTextureScale);
                                          // A missing scale is set to 1.0 before the bar is
                                          // positioned.
                                          if (selectedColor.getTextureScale() == null || selectedColor.getTextureScale().floatValue() == 1.0F) {
                                             selectedColor.setTextureScale(1.0F);
                                          }
                                          // Progress is scale * 10 - 1, the inverse of (progress +
                                          // 1) / 10 in ChangeSeekbarValueTask. Scale 1.0 gives
                                          // progress 9, which maps back to 1.0; scale 0.5 gives 4.
                                          seekbar.setProgress((int) (selectedColor.getTextureScale().floatValue() * 10.0F - 1.0F));
                                          seekbar.setVisibility(View.VISIBLE);
                                          paintingView.resetLine();
                                          paintingView.invalidate();
                                       }
                                    }
                                    break;
                                 case 5: // Reset color
                                    if (swatchColor != null) {
                                       isModified = true;
                                       ColorcatchApplication application = ColorcatchApplication.getInstance();
                                       // Reset flags the color as having no swatch color, repaints
                                       // its mask region, reloads colors, then starts a full
                                       // reload with action 2. If a task is still running,
                                       // startPaintingTask drops that reload.
                                       selectedColor.setIsNullSwatchColor(true);
                                       paintingView.resetLine();
                                       application.paintingProcessor.paintModulus(selectedColorPos);
                                       application.paintingProcessor.loadColors();
                                       paintingView.invalidate();
                                       hideToolbox();
                                       startPaintingTask(2, false, true);
                                    }
                              }
                           }
                        });
                        // Dismissal by tapping outside also schedules the hide, so isToolboxShown
                        // stays in step with the popup.
                        quickAction.setOnDismissListener(new QuickActionPopup.OnDismissListener() {

                           @Override
                           public void onDismiss(View v) {
                              Message msg = Message.obtain(handler);
                              msg.what = MESSAGE_HIDE_TOOLS;
                              handler.sendMessageDelayed(msg, ColorcatchApplication.getAppContext().getResources()
                                                                      .getInteger(android.R.integer.config_mediumAnimTime));
                              ColorSampleUtils.hideView(v);
                           }
                        });
                     }
                  }

               });
            }

            // Computed from the zoom at this moment; later zoom changes leave it unchanged.
            if (getResources().getBoolean(R.bool.is_tablet)) {
               brushStepSize = 8 / paintingView.zoomScale;
            } else {
               brushStepSize = 15 / paintingView.zoomScale;
            }
            isLoadingColors = false;
            // Samples already marked modified make the photo count as changed before any edit on
            // this screen.
            if (app.currentPhoto.currentMaskColorSample().isModified() || app.currentPhoto.currentColorSample().isModified()) {
               isModified = true;
            }
         }
      } else {
         restartProjectActivity();
      }
   }

   public final boolean isAnyTaskRunning() {
      // True when any of the six tracked tasks has its running flag set; the email task has no
      // flag and is not counted. Each flag is set in onPreExecute and cleared on completion or
      // cancellation.
      boolean result = false;
      if (magicTask == null || !magicTask.running) {
         if (paintingTask == null || !paintingTask.running) {
            if (savePhotoTask == null || !savePhotoTask.running) {
               if (seekbarTask == null || !seekbarTask.running) {
                  if (magicWheelTask == null || !magicWheelTask.running) {
                     if (computeColorsTask == null || !computeColorsTask.running) {
                        result = false;
                     } else {
                        result = true;
                     }
                  } else {
                     result = true;
                  }
               } else {
                  result = true;
               }
            } else {
               result = true;
            }
         } else {
            result = true;
         }
      } else {
         result = true;
      }
      return result;
   }

   public final boolean refreshActionViews(boolean updateWheel) {
      // Syncs the buttons, long press, slider bars and wheel with paintMode and the processor's
      // undo history. It returns false and changes nothing when the strip adapter or any button is
      // missing, and callers treat that as an unusable layout.
      boolean result = false;
      String message = "We call refreshActivityActionView - painting mode is " + paintMode;

      GridView colorSampleGridView = (GridView) findViewById(R.id.colorSampleGridView);
      ImageButton modifyColorSampleBtn = (ImageButton) findViewById(R.id.eraseButton);
      ImageButton redoButton = (ImageButton) findViewById(R.id.redoButton);
      ImageButton undoButton = (ImageButton) findViewById(R.id.undoButton);
      ImageButton zoomButton = (ImageButton) findViewById(R.id.zoomButton);

      if (colorSampleGridView != null && colorSampleGridView.getAdapter() != null && modifyColorSampleBtn != null && redoButton != null && undoButton != null
                  && zoomButton != null) {
         ColorGridAdapter adapter = (ColorGridAdapter) colorSampleGridView.getAdapter();
         result = true;
         adapter.clearListener();
         ColorcatchApplication application = ColorcatchApplication.getInstance();
         PaintingProcessor processor = application.paintingProcessor;
         // selectMode stays false except in erase mode, through the default branch below.
         processor.selectMode = false;
         switch (paintMode) {
            case PAINT_MODE:
            case LINE_MODE:
            case ADJUST_MODE:
               modifyColorSampleBtn.setImageResource(R.drawable.ic_erasor_off);
               zoomButton.setImageResource(R.drawable.ic_zoom_and_pan_off);
               break;
            case ZOOM_MODE:
               modifyColorSampleBtn.setImageResource(R.drawable.ic_erasor_off);
               zoomButton.setImageResource(R.drawable.ic_zoom_and_pan_on);
               break;
            default:
               processor.selectMode = true;
               modifyColorSampleBtn.setImageResource(R.drawable.ic_erasor_on);
               zoomButton.setImageResource(R.drawable.ic_zoom_and_pan_off);
         }
         switch (paintMode) {
            case LINE_MODE:
            case ZOOM_MODE:
            case ERASE_MODE:
               // Long press, which offers saving the image, works only in paint mode; ADJUST_MODE
               // keeps whatever setting came before.
               paintingView.setLongPressEnable(false);
               break;
            case PAINT_MODE:
               paintingView.setLongPressEnable(true);
               break;
         }
         // Every mode except the line tool drops a pending line start.
         if (paintMode != LINE_MODE) {
            paintingView.resetLine();
         }
         redoButton.setEnabled(processor.canRedo());
         undoButton.setEnabled(processor.canUndo());
         if (paintMode == ADJUST_MODE) {
            if (isTextureScaleMode) {
               findViewById(R.id.seekBarTextureScale).setVisibility(View.VISIBLE);
            } else {
               findViewById(R.id.seekBarColorLightness).setVisibility(View.VISIBLE);
            }
         } else {
            findViewById(R.id.seekBarColorLightness).setVisibility(View.INVISIBLE);
            findViewById(R.id.seekBarTextureScale).setVisibility(View.INVISIBLE);
         }
         // The wheel shows only when asked, for example after a successful magic fill; otherwise
         // it is hidden.
         if (updateWheel) {
            wheelSlider.setVisibility(View.VISIBLE);
         } else {
            wheelSlider.setVisibility(View.INVISIBLE);
         }
         paintingView.invalidate();
         // Slot markers are skipped while initializeUI is still loading colors. The adapter
         // listener, detached during the update, is attached again at the end.
         if (!isLoadingColors) {
            refreshColorMarkers();
            adapter.clearListener();
         }
         adapter.setListener(this);
      }
      return result;
   }

   public final void refreshColorsGridView() {
      // Rebinds the strip adapter to the current palette and sets one grid column per color.
      // Before the adapter exists, nothing happens.
      Logger.log(Log.VERBOSE, LOG_TAG, "refreshColorsGridViewLayout");
      GridView colorSampleGridView = (GridView) findViewById(R.id.colorSampleGridView);
      if (colorSampleGridView != null && colorSampleGridView.getAdapter() != null) {
         ColorGridAdapter adapter = (ColorGridAdapter) colorSampleGridView.getAdapter();
         adapter.clearListener();
         List<Color> colorsSampleList = ColorcatchApplication.getInstance().currentPhoto.currentColorSample().getColors();
         adapter.setColors(colorsSampleList);
         colorSampleGridView.setAdapter(adapter);
         colorSampleGridView.setNumColumns(colorsSampleList.size());
         colorSampleGridView.invalidate();
         adapter.setListener(this);
      }
   }

   @SuppressLint("NewApi")
   public final void refreshColorMarkers() {
      // Redraws the five slot views from the mask sample: number label, tool icon, lightness icon,
      // slot image or tinted background, and device icons. The adapter listener is detached while
      // this runs and attached again at the end.
      GridView colorSampleGridView = (GridView) findViewById(R.id.colorSampleGridView);

      if (colorSampleGridView != null && colorSampleGridView.getAdapter() != null && ColorcatchApplication.getInstance().currentPhoto != null) {
         ColorGridAdapter adapter = (ColorGridAdapter) colorSampleGridView.getAdapter();
         adapter.clearListener();
         // A mask with fewer than five colors is first passed to HarmonyGenerator.refreshHarmony,
         // before the loop reads positions 1 to 5.
         if (ColorcatchApplication.getInstance().currentPhoto.currentMaskColorSample().getColorCount() < 5) {
            HarmonyGenerator.refreshHarmony(ColorcatchApplication.getInstance().currentPhoto.currentMaskColorSample(), HarmonyGenerator.harmonyNames[11], true);
         }

         // Fixed at five slots, matching colorViews.
         for (int i = 0; i < 5; i++) {
            ViewGroup rootLinearLayout = colorViews.get(i);
            ImageView recentColorImageView = (ImageView) rootLinearLayout.findViewById(R.id.roundedImageView);
            ImageView iconTool = (ImageView) rootLinearLayout.findViewById(R.id.icToolImageView);
            ImageView iconColorLightning = (ImageView) rootLinearLayout.findViewById(R.id.icColorLightningImageView);
            ImageView nanoImageView = (ImageView) rootLinearLayout.findViewById(R.id.icNanoImageView);
            ImageView cc3ImageView = (ImageView) rootLinearLayout.findViewById(R.id.icCC3ImageView);
            TextView colorRef = (TextView) rootLinearLayout.findViewById(R.id.colorRefTextView);
            colorRef.setText(String.valueOf(i + 1));
            ColorcatchApplication application = ColorcatchApplication.getInstance();
            Color myColor = application.currentPhoto.currentMaskColorSample().getColor(i + 1);

            // Textured colors are only rendered when hasTextures is true
            // Initialize imageViews states
            recentColorImageView.setImageDrawable(null);

            if (myColor != null) {
               String imagePath = null;
               // Retrieve color values
               int colorValue = ColorSampleUtils.getColorValue(myColor);

               // Check if color is the selected color
               boolean isSelectedColor = application.selectedColorPosition == i + 1;

               // Initialiaze borders of background linearLayout and visibility of imageviews
               if (myColor.resolveSwatchColor() != null) {
                  // Setting texts color

                  Logger.log(Log.DEBUG, LOG_TAG, "When refreshing maskColors color and swatchColor are not null");
                  colorRef.setTextColor(ColorSampleUtils.getTextColor(myColor));

                  // Show color tool icon if color is selected
                  if (isSelectedColor) {
                     if (paintMode == LINE_MODE) {
                        iconTool.setImageResource(R.drawable.ic_line_selected);
                        iconTool.setVisibility(View.VISIBLE);
                     } else if (paintMode == PAINT_MODE) {
                        iconTool.setImageResource(R.drawable.ic_magic_tool_selected);
                        iconTool.setVisibility(View.VISIBLE);
                     } else {
                        iconTool.setVisibility(View.INVISIBLE);
                     }
                  } else {
                     iconTool.setVisibility(View.INVISIBLE);
                  }
                  // Show color lightness icon
                  if (myColor.getBleachValue() < 40) {
                     // The lightness icon shows only for bleach values below 40, tinted with the
                     // slot's color value.
                     iconColorLightning.setVisibility(View.VISIBLE);
                     iconColorLightning.setColorFilter(colorValue);
                  } else {
                     iconColorLightning.setVisibility(View.INVISIBLE);
                  }

                  SwatchColor swatchColor = myColor.resolveSwatchColor();
                  boolean drawStandardBorder;
                  // Image choice: a swatch color image path wins; next comes the color's own
                  // texture, with the swatch RGB drawn behind it (DST_OVER); with neither, the
                  // slot gets a plain colored background.
                  if (hasTextures && swatchColor != null) {
                     String colorTexturePath = myColor.getTextureName();
                     String swatchColorTexturePath = swatchColor.getImagePath();

                     if (StringUtils.isNotEmpty(swatchColorTexturePath)) {
                        Logger.log(Log.DEBUG, LOG_TAG, "Trying to load textured swatchColor at pos " + (i + 1));
                        try {
                           // Paths under imports/textures/ are files in app storage; other paths
                           // are read from the app assets.
                           if (swatchColorTexturePath.startsWith("imports/textures/")) {
                              File file = new File(ColorcatchApplication.getAppContext().getFilesDir(), swatchColorTexturePath);
                              imagePath = file.getAbsolutePath();
                           } else {
                              imagePath = "file:///android_asset/swatchs/textures/" + swatchColorTexturePath;
                           }
                           RequestCreator request = Picasso.get().load(imagePath);
                           request.noFade();
                           request.fit();
                           if (isSelectedColor) {
                              request.transform(selectedBorder);
                           } else {
                              request.transform(normalBorder);
                           }
                           request.into(recentColorImageView);
                        } catch (Exception e) {
                           String message = "Unable to load swatchColor texture from assets :" + e;
                        }
                        drawStandardBorder = false;
                     } else if (!StringUtils.isNotEmpty(colorTexturePath)) {
                        drawStandardBorder = true;
                     } else {
                        Logger.log(Log.DEBUG, LOG_TAG, "Trying to load textured color at pos " + (i + 1));
                        try {
                           if (colorTexturePath.startsWith("imports/textures/")) {
                              File file = new File(ColorcatchApplication.getAppContext().getFilesDir(), colorTexturePath);
                              imagePath = file.getAbsolutePath();
                           } else {
                              imagePath = "file:///android_asset/swatchs/textures/" + colorTexturePath;
                           }
                           RequestCreator request = Picasso.get().load(imagePath);
                           request.transform(new ColorFilterTransformation(android.graphics.Color.rgb(swatchColor.getRed(), swatchColor.getGreen(),
                                                                                                      swatchColor.getBlue()), PorterDuff.Mode.DST_OVER));
                           request.noFade();
                           request.fit();

                           if (isSelectedColor) {
                              request.transform(selectedBorder);
                           } else {
                              request.transform(normalBorder);
                           }
                           request.into(recentColorImageView);
                        } catch (Exception e) {
                        }
                        drawStandardBorder = false;
                     }
                  } else if (getPackageName().contains("amefird")) {
                     // Load background picture for brand specific colorwalls
                     Logger.log(Log.DEBUG, LOG_TAG, "Trying to load acme background at pos " + (i + 1));
                     try {
                        // Without textures, packages whose name contains this fragment draw a
                        // background image multiplied by the swatch RGB. A second image is used
                        // for the colorwall whose server id matches an integer resource.
                        String backgroundImagePath = FilesUtils.getTexturesPath() + "background_color_amefird_full.png";
                        if (swatchColor != null) {
                           // check for csi colorwall id
                           long connectedColorwallId = swatchColor.getPage().getSwatch().getServerId();
                           if (connectedColorwallId == ColorcatchApplication.getAppContext().getResources().getInteger(R.integer.amefird_csi_colorwall)) {
                              backgroundImagePath = FilesUtils.getTexturesPath() + "background_color_csi_full.png";
                           }
                           imagePath = "file:///android_asset/" + backgroundImagePath;
                           ColorFilterTransformation transformation = new ColorFilterTransformation(
                                       android.graphics.Color.rgb(swatchColor.getRed(), swatchColor.getGreen(), swatchColor.getBlue()), PorterDuff.Mode.MULTIPLY);

                           RequestCreator request = Picasso.get().load(imagePath);
                           request.transform(transformation);
                           request.noFade();
                           request.fit();

                           if (isSelectedColor) {
                              request.transform(selectedBorder);
                           } else {
                              request.transform(normalBorder);
                           }
                           request.into(recentColorImageView);
                        }
                     } catch (Exception e) {
                     }
                     drawStandardBorder = false;
                  } else {
                     drawStandardBorder = true;
                  }

                  // The plain background drawable is mutated before it is colored, so other views
                  // sharing the same drawable keep their color.
                  if (drawStandardBorder && swatchColor != null) {
                     Logger.log(Log.DEBUG, LOG_TAG, "Load standard swatchColor at pos " + (i + 1));
                     if (isSelectedColor) {
                        rootLinearLayout.setBackgroundResource(R.drawable.rounded_edges_bordered);
                     } else {
                        rootLinearLayout.setBackgroundResource(R.drawable.rounded_edges);
                     }
                     ((GradientDrawable) rootLinearLayout.getBackground().mutate()).setColor(
                                 android.graphics.Color.argb(255, swatchColor.getRed(), swatchColor.getGreen(), swatchColor.getBlue()));
                  }
               } else { // When Color and color Sample are null
                  // An empty slot uses black as its color value, so its device icons would tint
                  // black.
                  colorValue = DisplayUtils.getColor(R.color.black);
                  Logger.log(Log.DEBUG, LOG_TAG, "Load empty color (color and swatchColor are null");
                  colorRef.setTextColor(-16777216);
                  // Setting border of background view
                  if (application.selectedColorPosition == i + 1) {
                     String message = "This is the selected color at pos " + (i + 1);
                     rootLinearLayout.setBackgroundResource(R.drawable.rounded_edges_bordered);
                     ((GradientDrawable) rootLinearLayout.getBackground()).setColor(android.graphics.Color.argb(255, 227, 227, 227));
                  } else {
                     rootLinearLayout.setBackgroundResource(R.drawable.rounded_edges_empty);
                  }
                  iconTool.setVisibility(View.INVISIBLE);
                  iconColorLightning.setVisibility(View.INVISIBLE);
               }

               // Initialize visibility of device icons
               if (isSelectedColor) {
                  // Device icons appear only on the selected slot, and only while the matching
                  // device is active or connected.
                  if (application.isUsbActive) {
                     nanoImageView.setVisibility(View.VISIBLE);
                     nanoImageView.setColorFilter(colorValue);
                  } else {
                     nanoImageView.setVisibility(View.GONE);
                  }
                  if (application.cc3Connected) {
                     cc3ImageView.setVisibility(View.VISIBLE);
                     cc3ImageView.setColorFilter(colorValue);
                  } else {
                     cc3ImageView.setVisibility(View.GONE);
                  }
               } else {
                  nanoImageView.setVisibility(View.GONE);
                  cc3ImageView.setVisibility(View.GONE);
               }
            }
         }
         adapter.setListener(this);
      }
   }

   @Override
   public void onSwatchColorSelected() {
      // Ends a drag. With a swatch color on the selected slot, the line tool needs two drags per
      // line: the first end sets the start point, the second paints a 3-pixel stroke from it to
      // the current position and clears it. Other modes only redraw.
      ColorcatchApplication app = ColorcatchApplication.getInstance();
      ColorSample sample = app.currentPhoto.currentMaskColorSample();
      Color selectedColor = sample.getColor(app.selectedColorPosition);
      if (selectedColor.resolveSwatchColor() == null) {
         return;
      }
      String modename = getModeName(paintMode).toUpperCase(Locale.US);
      String message = modename + " *** End Move ***";
      if (paintMode == LINE_MODE) {
         RelativeLayout containerView = (RelativeLayout) findViewById(R.id.paintingLayout);
         // The magnifier added at drag start is removed at every drag end in line mode.
         containerView.removeView(strokePreview);

         if (!paintingView.hasStartPoint) {
            paintingView.setStartPoint(new float[] { paintingView.posX, paintingView.posY });
            paintingView.invalidate();
         } else {
            paintingView.hasStartPoint = false;
            // The start comes from offsetX/offsetY, which edge auto-pan in onMove shifts; both
            // points are mapped to image coordinates in one call.
            float[] strokePoints = new float[] { paintingView.offsetX, paintingView.offsetY, paintingView.posX, paintingView.posY };
            paintingView.mapTouchPoint(strokePoints);
            app.paintingProcessor.paintStroke(new Point((int) strokePoints[0], (int) strokePoints[1]), new Point((int) strokePoints[2], (int) strokePoints[3]),
                                                      3);
            paintingView.invalidate();
            isModified = true;
            refreshActionViews(false);
         }
      } else {
         refreshActionViews(false);
      }
   }

   public final void restartProjectActivity() {
      // Opens the project screen and finishes this one, which lets onPause run its save path when
      // canSaveAndFinishOnStop is set.
      Logger.log(Log.VERBOSE, LOG_TAG, "We restart ProjectActivity");
      startActivity(new Intent(ColorcatchApplication.getAppContext(), ProjectActivity.class));
      finish();
   }

   @Override
   public void onReceiveImage(ByteBuffer frameBuffer) {
      ColorcatchApplication application = ColorcatchApplication.getInstance();
      // With USB inactive or no connection the capture ends here; a null frame asks for another
      // image.
      if (!application.isUsbActive) {
         isButtonPressed = false;
         return;
      }

      NanoConnection manager = application.nanoConnection;
      if (manager == null) {
         isButtonPressed = false;
         return;
      }

      NanoDeviceState captureBuffer = manager.nanoState;
      if (frameBuffer != null) {
         Bitmap bitmap = null;
         manager.turnLedsOff();
         // The frame bytes go into the device state that ImageAnalysis.toPixels reads to build the
         // 224 x 224 pixels.
         captureBuffer.imageData = frameBuffer.array();
         bitmap = Bitmap.createBitmap(ImageAnalysis.processPixels(ImageAnalysis.toPixels(captureBuffer)), 224, 224, Bitmap.Config.ARGB_8888);
         // The crop starts at (2, 2) and spans 220 pixels, dropping a 2-pixel border on each side;
         // the uncropped bitmap is recycled right away.
         final Bitmap cropped = Bitmap.createBitmap(bitmap, 2, 2, 220, 220);
         BitmapUtils.recycle(bitmap);
         // Color extraction starts only once the library load callback reports success.
         LibraryLoader.getInstance().addCallback(new LibraryLoadingTask.LoadListener() {
            @Override
            public void onLoadFinished(boolean loaded) {
               LibraryLoader.getInstance().setLoaded(loaded);
               if (loaded) {
                  computeColorsTask = new ComputeColorsTask(PaintingActivity.this);
                  computeColorsTask.execute(cropped);
               }
            }
         });
      } else {
         manager.requestImage();
      }
   }

   @Override
   public void onSamplesUpdated(BluetoothHelper device, int[] channels) {
      // Masking to 0-255 makes a byte read as negative count as its unsigned value: -1 becomes
      // 255.
      int red = channels[0] & 0xff;
      int green = channels[1] & 0xff;
      int blue = channels[2] & 0xff;

      RgbColor color = new RgbColor(red, green, blue);
      applyMeasuredColor(color);
   }

   public final void applyMeasuredColor(RgbColor rgb) {
      // Maps a measured RGB to a catalogue color and applies it to the selected slot. While a task
      // runs, the measurement is ignored.
      if (!isAnyTaskRunning()) {
         isModified = true;
         exitTextureScaleMode();
         ColorcatchApplication application = ColorcatchApplication.getInstance();
         SwatchColor sponsoredColor = null;
         // With the device from onDeviceConnected, the search is limited to the selected slot's
         // swatch, or the default swatch when it has none. With USB it searches all swatches in
         // Lab space.
         if (application.cc3Connected) {
            ColorSample sample = application.currentPhoto.currentMaskColorSample();
            Swatch sponsoredSwatch = sample.getSwatch(application.selectedColorPosition);
            if (sponsoredSwatch == null) {
               sponsoredSwatch = application.defaultSwatch;
            }
            sponsoredColor = sponsoredSwatch.findClosestColor(rgb);
         } else if (application.isUsbActive) {
            sponsoredColor = SwatchColor.findClosestColor(ColorMath.rgbToLab(rgb), application.swatches, true, true);
         }
         if (sponsoredColor != null) {
            HarmonyGenerator.applyHarmony(application.currentPhoto.currentMaskColorSample(), sponsoredColor, application.selectedColorPosition);
            ColorSample sample = application.currentPhoto.currentMaskColorSample();
            Color selectedColor = sample.getColor(application.selectedColorPosition);
            selectedColor.setIsNullSwatchColor(false);
            refreshColorMarkers();
            // Action 3 reloads colors and repaints like action 2, and the strip is rebuilt
            // afterwards.
            startPaintingTask(3, true, true);
         }
      }
   }

   @Override
   public void onDeviceConnected(BluetoothHelper device) {
      // Connection changes flip cc3Connected, which decides the device icon and the search path in
      // applyMeasuredColor.
      ColorcatchApplication.getInstance().cc3Connected = true;
      showToastResource(R.string.colorcatch_manager_device_connected);
      updateWheelVisibility();
      refreshActionViews(false);
   }

   @Override
   public void onDeviceDisconnected(BluetoothHelper device) {
      ColorcatchApplication.getInstance().cc3Connected = false;
      showToastResource(R.string.colorcatch_manager_device_disconnected);
      updateWheelVisibility();
      refreshActionViews(false);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Handles returns from favorites (467), color selection (465) and one more request code. A
      // true "close" extra saves the photo and processor and goes back to the project screen.
      // Otherwise saving on finish is allowed again, and the palette comes from the result or is
      // restored from helperSample.
      super.onActivityResult(requestCode, resultCode, data);

      String message = "onActivityResult : canSaveAndFinishOnStop is set to = " + canSaveAndFinishOnStop + " ** Request Code is : " + requestCode
                               + " ** Result Code : " + resultCode;

      ColorcatchApplication application = ColorcatchApplication.getInstance();
      application.callExternalProcess = false;

      if (data != null && data.getBooleanExtra("close", false)) {
         canSaveAndFinishOnStop = false;
         // Existing photos have their mask sample refreshed before the save.
         if (!application.currentPhoto.isNew()) {
            application.currentPhoto.currentMaskColorSample().refresh();
         }
         application.paintingProcessor.savePhoto(application.currentPhoto);
         application.paintingProcessor.save();
         restartProjectActivity();
      } else {
         canSaveAndFinishOnStop = true;
         switch (requestCode) {
            case 467: // favorite color samples
               if (resultCode == Activity.RESULT_OK && data != null) {
                  isModified = true;
                  ColorSampleDao colorSampleDao = application.daoSession.getColorSampleDao();
                  QueryBuilder<ColorSample> query = colorSampleDao.queryBuilder();
                  // The chosen favorite sample is loaded by id through greenDAO; 0 is used as the
                  // id when the extra is missing.
                  query.where(ColorSampleDao.Properties.Id.eq(data.getLongExtra("colorSampleId", 0L)));
                  ColorSample sample = query.unique();
                  application.currentPhoto.currentColorSample().copyColorsFrom(sample);
                  application.currentPhoto.currentColorSample().setSampleType(ColorSample.SAMPLE_TYPE_PHOTO);
                  checkTextures();
               } else {
                  application.currentPhoto.currentColorSample().copyColorsFrom(helperSample);
                  application.workingColorPos = 1;
               }
               PaintingProcessor.reloadTextures();
               refreshActionViews(false);
               scheduleSelectedColorClick();
               refreshColorsGridView();
               break;
            case 465: // color selection
               if (resultCode == Activity.RESULT_OK) {
                  isModified = true;
                  // workingColorPos is clamped to the new color count, so a palette cut down to 3
                  // colors moves position 5 to 3.
                  if (application.currentPhoto.currentColorSample().copyColorsFrom(application.workingColorSample)) {
                     if (application.currentPhoto.currentColorSample().getColorCount() < application.workingColorPos) {
                        application.workingColorPos = application.currentPhoto.currentColorSample().getColorCount();
                     }
                     application.currentPhoto.currentColorSample().setSampleType(ColorSample.SAMPLE_TYPE_PHOTO);
                     helperSample.copyColorsFrom(application.currentPhoto.currentColorSample());
                     if (application.currentPhoto.currentColorSample().getColorCount() < application.workingColorPos) {
                        application.workingColorPos = application.currentPhoto.currentColorSample().getColorCount();
                     }
                  }
               } else {
                  application.currentPhoto.currentColorSample().copyColorsFrom(helperSample);
                  application.workingColorPos = 1;
               }
               // The working sample that ModifyColorsListener built is dropped once handled.
               application.workingColorSample = null;

               if (hasTextures) {
                  PaintingProcessor.reloadTextures();
               }
               refreshActionViews(false);
               scheduleSelectedColorClick();
               refreshColorsGridView();
               break;
            case 1363:
               if (resultCode == Activity.RESULT_OK) {
                  isModified = true;
               }
               break;
         }
      }
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Builds the UI on the first configuration change if onCreate skipped it, then remaps the
      // line start marker.
      if (!isViewInitialized) {
         initializeUI();
      }
      if (paintingView != null) {
         if (paintingView.hasStartPoint) {
            float[] values = new float[] { paintingView.startX, paintingView.startY };
            paintingView.matrix.mapPoints(values);
            paintingView.setStartPoint(values);
         }
         paintingView.invalidate();
      }
      // On phones, a configuration change clears the save-on-finish flag until onResume or a
      // result sets it again.
      if (!getResources().getBoolean(R.bool.is_tablet)) {
         canSaveAndFinishOnStop = false;
         String message = "onConfigurationChanged : canSaveAndFinishOnStop is set to = " + canSaveAndFinishOnStop;
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ColorcatchApplication application = ColorcatchApplication.getInstance();
      hasTextures = getResources().getBoolean(R.bool.has_textures);

      if (application.currentPhoto == null) {
         Logger.log(Log.ERROR, LOG_TAG, "working photo is null restartProjectActivity");
         restartProjectActivity();
         finish();
         return;
      }
      checkTextures();

      String message = "Painting activity started, canSaveAndFinishOnStop is set to : " + canSaveAndFinishOnStop;

      // initializeUI sets this to true once the layout exists; onConfigurationChanged and onResume
      // depend on it.
      isViewInitialized = false;
      // The UI is built here on tablets and on phones not in landscape. A phone in landscape waits
      // for onConfigurationChanged to call initializeUI.
      if (getResources().getBoolean(R.bool.is_tablet) || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
         initializeUI();
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      dismissProgressHud();
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      boolean result = false;
      switch (keyCode) {
         // Back goes through doneWithPainting so unsaved work gets the save choice; the key event
         // is consumed.
         case KeyEvent.KEYCODE_BACK:
            doneWithPainting(null);
            result = true;
            break;
         default:
            result = super.onKeyUp(keyCode, event);
      }
      return result;
   }

   @Override
   public void onPause() {
      super.onPause();
      exitTextureScaleMode();
      if (ColorcatchApplication.getInstance().paintingProcessor == null) return;
      // Every pause flushes pixels and hides the keyboard of the rename field.
      ColorcatchApplication.getInstance().paintingProcessor.flushPixels();

      View editText = findViewById(R.id.editPhotoName);
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      if (editText != null && imm != null) {
         imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
      }

      // Only a finishing activity with the flag set cancels tasks, copies helperSample back, saves
      // the photo when modified or new, saves the processor, then releases it.
      if (canSaveAndFinishOnStop && isFinishing()) {
         cancelAllTasks();

         ColorcatchApplication application = ColorcatchApplication.getInstance();
         Photo photo = application.currentPhoto;
         if (photo != null) {
            if (isModified || photo.isNew()) {
               if (helperSample != null) {
                  application.currentPhoto.currentColorSample().copyColorsFrom(helperSample);
               }
               if (!application.currentPhoto.isNew()) {
                  application.currentPhoto.currentColorSample().refresh();
               }
               // savePhoto runs only when both the bitmap and the thumbnail exist and are not
               // recycled.
               if (application.currentPhoto.bitmap != null && !application.currentPhoto.bitmap.isRecycled()
                           && application.currentPhoto.thumbnail != null && !application.currentPhoto.thumbnail.isRecycled()) {
                  application.paintingProcessor.savePhoto(application.currentPhoto);
               }
            }
            application.paintingProcessor.save();
            application.paintingProcessor.release();
            // From here on the shared processor is null; initializeUI, onPause and several tasks
            // check for that.
            application.paintingProcessor = null;
         }
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      ColorcatchApplication application = ColorcatchApplication.getInstance();
      if (application.currentPhoto == null) {
         restartProjectActivity();
      }
      if (isViewInitialized) {
         // The preview size, top limits and edge margin are converted from dp here, so they hold
         // values only once the view has been initialized.
         previewSize = DisplayUtils.dpToPx(80.0F);
         nearTopLimit = DisplayUtils.dpToPx(90.0F);
         farTopLimit = DisplayUtils.dpToPx(130.0F);
         edgeMargin = DisplayUtils.dpToPx(30.0F);
         canSaveAndFinishOnStop = true;
         ColorcatchApplication.getInstance().callExternalProcess = false;
         // A layout that refreshActionViews rejects sends the user back to the project screen.
         if (!refreshActionViews(false)) {
            restartProjectActivity();
         }
         refreshColorsGridView();
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
   }

   public final void showMessage(int resourceId) {
      // Shows a cancelable message dialog whose positive button redraws the action views.
      AlertDialogFragment messageDialog = AlertDialogFragment.newInstance(new AlertDialogFragment.DialogActionListener() {

         @Override
         public void onPositiveClick(int tag) {
            refreshActionViews(false);
         }

         @Override
         public void onNegativeClick(int tag) {
         }
      }, null, getString(resourceId), -1, resourceId, false);
      messageDialog.setCancelable(true);
      messageDialog.show(getSupportFragmentManager(), "painting_message_diag");
   }

   public void redoPainting(View view) {
      exitTextureScaleMode();
      // Runs action 1 only when the processor has something to redo.
      if (ColorcatchApplication.getInstance().paintingProcessor.canRedo()) {
         startPaintingTask(1, false, false);
      }
   }

   public void setErasePaintMode(View view) {
      exitTextureScaleMode();
      paintMode = ERASE_MODE;
      refreshActionViews(false);
   }

   public void setZoomMode(View view) {
      exitTextureScaleMode();
      paintMode = ZOOM_MODE;
      refreshActionViews(false);
   }

   public void undoPainting(View view) {
      // Runs action 0 only when undo is possible, and removes any line preview still on screen.
      if (ColorcatchApplication.getInstance().paintingProcessor.canUndo()) {
         exitTextureScaleMode();
         startPaintingTask(0, false, false);
         if (strokePreview != null) {
            RelativeLayout parentView = (RelativeLayout) findViewById(R.id.paintingLayout);
            parentView.removeView(strokePreview);
         }
      }
   }

   public final String getModeName(int mode) {
      // Label used in log text; ADJUST_MODE and unknown values give an empty string.
      String result = "";
      switch (mode) {
         case ERASE_MODE:
            result = "Erase Mode";
            break;
         case PAINT_MODE:
            result = "Paint Mode";
            break;
         case ZOOM_MODE:
            result = "Zoom Mode";
            break;
         case LINE_MODE:
            result = "Draw Line Mode";
            break;
      }
      return result;
   }

   /**
    * Extracts colors from a device image off the UI thread and applies the first one as a measured
    * color. It recycles the bitmap it is given. The activity is held weakly, so a closed screen is
    * not kept alive.
    */
   public static class ComputeColorsTask extends AsyncTask<Bitmap, Void, Void> {

      public boolean running;
      public List<ColorFromImage> colors = new ArrayList<>();
      public WeakReference<PaintingActivity> activityRef;

      public ComputeColorsTask(PaintingActivity activity) {
         activityRef = new WeakReference<>(activity);
      }

      @Override
      public Void doInBackground(Bitmap... bitmaps) {
         Bitmap image = bitmaps[0];
         if (!isCancelled()) {
            colors = ImageAnalysis.extractColors(image);
         }
         BitmapUtils.recycle(image);
         return null;
      }

      @Override
      public void onPostExecute(Void result) {
         running = false;
         if (!isCancelled()) {
            final PaintingActivity activity = activityRef.get();
            if (activity != null) {
               activity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     activity.dismissProgressHud();
                     // Only the first extracted color is applied. Afterwards the capture guard is
                     // released and the device is asked for its battery level.
                     ColorFromImage color = colors.get(0);
                     RgbColor rgb = new RgbColor(color.red, color.green, color.blue);
                     activity.applyMeasuredColor(rgb);
                     activity.isButtonPressed = false;
                     ColorcatchApplication.getInstance().nanoConnection.requestBatteryLevel();
                  }
               });
            }
         }
      }

      @Override
      public void onCancelled() {
         running = false;
         super.onCancelled();
      }

      @Override
      public void onPreExecute() {
         running = true;
         final PaintingActivity activity = activityRef.get();
         if (activity != null) {
            activity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  if (!activity.isFinishing()) {
                     activity.showProgressHud();
                  }
               }
            });
         }
      }
   }

   /**
    * Passes the chosen label text to SavePhotoTask, which compares it with the save strings to
    * pick the path.
    */
   public class SaveChoiceListener implements DialogInterface.OnClickListener {

      public CharSequence[] items;

      public SaveChoiceListener(CharSequence[] items) {
         this.items = items;
      }

      @Override
      public void onClick(DialogInterface dialog, int which) {
         savePhotoTask = new SavePhotoTask(PaintingActivity.this);
         savePhotoTask.execute(items[which].toString());
      }
   }

   /**
    * Saves the photo, saves a copy, or discards, then saves the processor state and opens the
    * project screen. The activity is held weakly.
    */
   public static class SavePhotoTask extends AsyncTask<String, Void, Void> {

      public boolean running;
      public final WeakReference<PaintingActivity> activityRef;

      public SavePhotoTask(PaintingActivity activity) {
         activityRef = new WeakReference<>(activity);
      }

      @Override
      public Void doInBackground(String... params) {
         final ColorcatchApplication application = ColorcatchApplication.getInstance();
         if (isCancelled()) {
            return null;
         }
         // The label is compared with the save and save-as-copy strings; any other label, such as
         // don't save, refreshes both samples of an existing photo and updates its record.
         if (params[0].equals(ColorcatchApplication.getAppContext().getString(R.string.global_save))) {
            if (application.paintingProcessor != null) {
               application.paintingProcessor.savePhoto(application.currentPhoto);
            }
         } else if (params[0].equals(ColorcatchApplication.getAppContext().getString(R.string.global_save_as_copy))) {
            if (application.paintingProcessor == null || application.currentPhoto == null) {
               return null;
            }
            // The copy gets a new date and image URL, the current project, copies of both samples
            // and the current bitmap and thumbnail. The current photo's samples are then
            // refreshed.
            Photo photo = new Photo();
            photo.setAquisitionDate(new Date());
            photo.setImageUrl(Photo.makeUniqueImageUrl(photo));
            Project project = application.currentProject;
            if (project != null) {
               photo.setProject(project);
            }
            // The copy keeps its own imageUrl; savePhoto writes the shared original bitmap under it.
            ColorSample colorSample = new ColorSample();
            colorSample.setCreationDate(new Date());
            colorSample.copyColorsFrom(application.currentPhoto.currentColorSample());
            photo.setColorSample(colorSample);
            photo.setMaskColorSample(ColorSample.copy(application.currentPhoto.currentMaskColorSample()));
            photo.save(application.daoSession);
            photo.bitmap = application.currentPhoto.bitmap;
            photo.thumbnail = application.currentPhoto.thumbnail;
            application.paintingProcessor.savePhoto(photo);
            application.currentPhoto.currentColorSample().refresh();
            application.currentPhoto.currentMaskColorSample().refresh();
         } else {
            if (application.currentPhoto != null && !application.currentPhoto.isNew()) {
               application.currentPhoto.currentColorSample().refresh();
               application.currentPhoto.currentMaskColorSample().refresh();
               application.currentPhoto.updateDao();
            }
         }
         return null;
      }

      @Override
      public void onPostExecute(Void result) {
         running = false;
         if (!isCancelled()) {
            PaintingActivity activity = activityRef.get();
            if (activity != null) {
               activity.dismissProgressHud();
               // The processor state is saved after every choice, including don't save.
               ColorcatchApplication.getInstance().paintingProcessor.save();
               activity.restartProjectActivity();
            }
         }
      }

      @Override
      public void onCancelled() {
         super.onCancelled();
         running = false;
      }

      @Override
      public void onPreExecute() {
         running = true;
         PaintingActivity activity = activityRef.get();
         if (activity != null) {
            activity.showProgressHud();
         }
      }
   }

   /**
    * Shared by the lightness and texture-scale bars. Only the end of a drag acts, by starting
    * ChangeSeekbarValueTask with the final progress; while another task runs, the change is
    * ignored.
    */
   public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
         String message = "Change Color Light progress changed at " + seekBar.getProgress();
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
         String message = "Change Color Light start tracking at " + seekBar.getProgress();
         Logger.log(Log.VERBOSE, LOG_TAG, message);
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
         if (!isAnyTaskRunning()) {
            String message = "Seekbar : progress = " + seekBar.getProgress() + " -- max value = " + seekBar.getMax();
            Logger.log(Log.VERBOSE, LOG_TAG, message);
            seekbarTask = new ChangeSeekbarValueTask(PaintingActivity.this);
            seekbarTask.execute(seekBar.getProgress());
            refreshColorMarkers();
         }
      }
   }

   /**
    * Dismisses the first-run help overlay when the finger lifts or the gesture is cancelled.
    */
   @SuppressLint("NewApi")
   public static class HelperTouchListener implements View.OnTouchListener {

      public PaintingActivity activity;
      public RelativeLayout rootViewLayout;

      public HelperTouchListener(PaintingActivity activity, RelativeLayout rootViewLayout) {
         this.activity = activity;
         this.rootViewLayout = rootViewLayout;
      }

      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouch(View v, MotionEvent event) {
         boolean result = false;
         switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
               result = false;
               break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
               // Hides the overlay, drops its background and stores helperPainting so it is not
               // shown again.
               v.setVisibility(View.GONE);
               DisplayUtils.setBackground(v, null);
               activity.showHelper = false;
               PreferenceStore.putBoolean("helperPainting", true);
               try {
                  // Sleeps 150 ms on the UI thread before root clicks are turned back on, then
                  // slot 1 is selected and its toolbox scheduled. ACTION_DOWN returns false; other
                  // actions are consumed.
                  Thread.sleep(150);
               } catch (Exception e) {
                  Logger.log(Log.ERROR, "OnHelperTouchListener", "Exception during thred sleep onHelperTouchListener");
               }
               rootViewLayout.setClickable(true);
               ColorcatchApplication.getInstance().selectedColorPosition = 1;
               activity.scheduleSelectedColorClick();
               result = true;
               break;
            default:
               result = true;
         }
         return result;
      }
   }

   /**
    * Builds a sharing email intent for the mask palette in the background after flushing pixels,
    * then starts it if one was created. Before it runs, onPreExecute shows progress, clears
    * canSaveAndFinishOnStop and sets callExternalProcess.
    */
   public static class SendEmailTask extends AsyncTask<Void, Void, Intent> {

      public WeakReference<PaintingActivity> activityRef;

      public SendEmailTask(PaintingActivity activity) {
         activityRef = new WeakReference<>(activity);
      }

      @Override
      public Intent doInBackground(Void... nothing) {
         Intent sendIntent = null;
         ColorcatchApplication application = ColorcatchApplication.getInstance();
         if (!isCancelled() && application.paintingProcessor != null) {
            application.paintingProcessor.flushPixels();
            try {
               sendIntent = ShareIntents.createSampleEmailIntent(application.currentPhoto.currentMaskColorSample());
            } catch (Exception e) {
               Logger.logException(Log.ERROR, "PaintingActivity", "Unable to create email intent chooser", e, true);
            }
         }
         return sendIntent;
      }

      @Override
      public void onPostExecute(Intent sendIntent) {
         if (!isCancelled()) {
            PaintingActivity activity = activityRef.get();
            if (activity != null) {
               activity.dismissProgressHud();
               if (sendIntent != null) {
                  activity.startActivity(sendIntent);
               }
            }
         }
      }

      @Override
      public void onCancelled() {
         super.onCancelled();
      }

      @Override
      public void onPreExecute() {
         super.onPreExecute();
         PaintingActivity activity = activityRef.get();
         if (activity != null) {
            activity.showProgressHud();
            activity.canSaveAndFinishOnStop = false;
            ColorcatchApplication.getInstance().callExternalProcess = true;
            String message = "mail intent-canSaveAndFinishOnStop=" + activity.canSaveAndFinishOnStop;
         }
      }
   }

   /**
    * Handles both action dialogs by comparing the chosen label with each action string. Each
    * branch is a separate check, so only the label that matches acts.
    */
   public class ActionDialogListener implements DialogInterface.OnClickListener {

      public final CharSequence[] items;

      public ActionDialogListener(CharSequence[] items) {
         this.items = items;
      }

      @Override
      public void onClick(DialogInterface dialog, int which) {
         String message = "Somebody has click on item : " + which;
         message = "Item is : " + items[which];
         final ColorcatchApplication application = ColorcatchApplication.getInstance();
         Resources resources = PaintingActivity.this.getResources();
         // Rename saves the new name on confirm; an existing photo also gets a modification date
         // and a database update.
         if (items[which].equals(PaintingActivity.this.getString(R.string.painting_rename))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(PaintingActivity.this,
                                                                                           androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog));
            LayoutInflater factory = LayoutInflater.from(ColorcatchApplication.getAppContext());
            final View layout = factory.inflate(R.layout.alert_rename, null);
            EditText editText = (EditText) layout.findViewById(R.id.editPhotoName);
            editText.append(application.currentPhoto.getName());
            builder.setView(layout);
            builder.setPositiveButton(ColorcatchApplication.getAppContext().getString(R.string.global_save), new DialogInterface.OnClickListener() {

               @Override
               public void onClick(DialogInterface dialog, int whichButton) {
                  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                  application.currentPhoto.setName(((EditText) layout.findViewById(R.id.editPhotoName)).getText().toString());
                  if (!application.currentPhoto.isNew()) {
                     application.currentPhoto.setModificationDate(new Date());
                     application.currentPhoto.updateDao();
                  }
                  ((TextView) findViewById(R.id.photoNameTextView)).setText(application.currentPhoto.getName());
               }
            });
            builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

               @Override
               public void onClick(DialogInterface dialog, int whichButton) {
                  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
               }
            });
            AlertDialog alert = builder.show();
            // Clearing these window flags lets the dialog's text field take focus and receive the
            // soft keyboard.
            alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            layout.findViewById(R.id.editPhotoName).setOnFocusChangeListener(new View.OnFocusChangeListener() {
               @Override
               public void onFocusChange(View v, boolean hasFocus) {
                  InputMethodManager imm = (InputMethodManager) ColorcatchApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                  if (hasFocus) {
                     imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                  }
                  String message = "Focus requested, " + (hasFocus ? "has focus." : "doesn't have focus.");
               }
            });
         }
         if (items[which].equals(PaintingActivity.this.getString(R.string.painting_save_image))) {
            // The render buffer is rewound because copyPixelsFromBuffer reads from its current
            // position. The bitmap takes the processor's size and the photo bitmap's config.
            application.paintingProcessor.renderPixels.rewind();
            Bitmap bitmap = Bitmap.createBitmap(application.paintingProcessor.width, application.paintingProcessor.height,
                                                application.currentPhoto.bitmap.getConfig());
            bitmap.copyPixelsFromBuffer(application.paintingProcessor.renderPixels);
            if (resources.getBoolean(R.bool.show_watermark)) {
               BitmapFactory.Options options = BitmapUtils.createOptions();
               // The watermark is decoded as if made for the default density and scaled to the
               // device density, then added with a padding from resources.
               options.inScaled = true;
               options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
               options.inTargetDensity = resources.getDisplayMetrics().densityDpi;
               Bitmap logo = BitmapFactory.decodeResource(resources, R.drawable.logo_watermark, options);
               int padding = (int) resources.getDimension(R.dimen.watermark_padding_in_image);
               bitmap = BitmapUtils.addWatermark(padding, bitmap, logo);
               BitmapUtils.recycle(logo);
            }
            // Inserted into the device image store under a timestamped name and a description that
            // names the app.
            MediaStore.Images.Media.insertImage(ColorcatchApplication.getAppContext().getContentResolver(), bitmap, "Photo_" + new Date().getTime() + ".png",
                                   String.format(Locale.US, "Photo generated with %s Android app", getString(R.string.app_name)));
            BitmapUtils.recycle(bitmap);
            PaintingActivity.this.showToastResource(R.string.global_successfully_done);
         }
         if (items[which].equals(PaintingActivity.this.getString(R.string.painting_save_color_palette))) {
            Date date = new Date();
            ColorSample colorSample = new ColorSample();
            colorSample.setCreationDate(date);
            colorSample.copyColorsFrom(application.currentPhoto.currentMaskColorSample());
            colorSample.setSelected(false);
            List<Color> colorsHarmony = colorSample.getColors();
            // Saved as a project palette only when the copy has colors; the project's sample list
            // is reset and its modification date updated.
            if (colorsHarmony != null && !colorsHarmony.isEmpty()) {
               colorSample.setSampleType(ColorSample.SAMPLE_TYPE_PROJECT);
               colorSample.setProjectId(application.currentProject.getProjectId());
               colorSample.attachDao(application.daoSession);
               colorSample.save();
               application.currentProject.resetColorSamples();
               application.currentProject.setModificationDate(date);
               application.currentProject.update();
               PaintingActivity.this.showToastResource(R.string.global_successfully_done);
            }
         }
         if (items[which].equals(PaintingActivity.this.getString(R.string.painting_save_in_my_colors))) {
            ColorSample sample = new ColorSample();
            sample.setCreationDate(new Date());
            sample.copyColorsFrom(application.currentPhoto.currentMaskColorSample());
            sample.setSelected(false);

            List<Color> favoritesList = sample.getColors();
            // Saved as a my-colors sample only when the copy has colors; the application then
            // reloads its my-colors list.
            if (favoritesList != null && !favoritesList.isEmpty()) {
               sample.setSampleType(ColorSample.SAMPLE_TYPE_MYCOLOR);
               sample.attachDao(application.daoSession);

               sample.save();
               application.loadMyColors(PaintingActivity.this);
               PaintingActivity.this.showToastResource(R.string.global_successfully_done);
            }
         }
         if (items[which].equals(PaintingActivity.this.getString(R.string.global_send_by_email))) {
            sendEmailTask = new SendEmailTask(PaintingActivity.this);
            sendEmailTask.execute();
         }
         if (items[which].equals(PaintingActivity.this.getString(R.string.facebook_share_project_with_twitter))
                     && TwitterUtils.isAvailable(PaintingActivity.this)) {
            // Before the share screen opens, saving on finish is turned off and
            // callExternalProcess is set.
            canSaveAndFinishOnStop = false;
            application.callExternalProcess = true;
            String shareMessage = "Intent share_with_twitter prepare : canSaveAndFinishOnStop is set to = " + canSaveAndFinishOnStop;
            Intent twitterIntent = ShareIntents.createSharePhotoIntent(application.currentPhoto.currentMaskColorSample(), "twi",
                                                                  BitmapUtils.shareImage(PaintingActivity.this));
            // Open a chooser only when several activities can handle the intent
            int size = getPackageManager().queryIntentActivities(twitterIntent, 0).size();
            if (size > 0) {
               if (size > 1) {
                  Intent chooser = Intent.createChooser(twitterIntent, ColorcatchApplication.getAppContext().getString(R.string.facebook_share));
                  startActivity(chooser);
               } else {
                  startActivity(twitterIntent);
               }
            }
         }
      }
   }

   /**
    * Runs one processor action off the UI thread, then flushes pixels and redraws on the UI
    * thread. Undo and redo mark the photo modified, and actions 2 and 3 do the same
    * reload-and-repaint. Errors are logged, and the redraw still happens.
    */
   public static class PaintingTask extends AsyncTask<Void, Void, Void> {

      public boolean running;
      public WeakReference<PaintingActivity> activityRef;
      public final int action;
      public final boolean refreshGridView;
      public final boolean shouldShowToast;

      public PaintingTask(PaintingActivity activity, int action, boolean refreshGridView, boolean shouldShowToast) {
         activityRef = new WeakReference<>(activity);
         this.action = action;
         this.refreshGridView = refreshGridView;
         this.shouldShowToast = shouldShowToast;
      }

      @Override
      public Void doInBackground(Void... params) {
         if (isCancelled()) {
            return null;
         }
         if (ColorcatchApplication.getInstance().paintingProcessor == null) {
            return null;
         }
         PaintingActivity activity = activityRef.get();
         try {
            switch (action) {
               case 0: // undo
                  if (activity != null) {
                     activity.isModified = true;
                  }
                  ColorcatchApplication.getInstance().paintingProcessor.undo();
                  break;
               case 1: // redo
                  if (activity != null) {
                     activity.isModified = true;
                  }
                  ColorcatchApplication.getInstance().paintingProcessor.redo();
                  break;
               case 2:
                  ColorcatchApplication.getInstance().paintingProcessor.loadColors();
                  ColorcatchApplication.getInstance().paintingProcessor.refreshAll();
                  break;
               case 3:
                  ColorcatchApplication.getInstance().paintingProcessor.loadColors();
                  ColorcatchApplication.getInstance().paintingProcessor.refreshAll();
                  break;
            }
         } catch (Exception exception) {
            Logger.logException(Log.ERROR, "PaintingTask", "Error during PaintingTask action " + action, exception, true);
         }
         return null;
      }

      @Override
      public void onPostExecute(Void result) {
         running = false;
         // Nothing is redrawn after a cancel or once the processor has been released.
         if (!isCancelled() && ColorcatchApplication.getInstance().paintingProcessor != null) {
            ColorcatchApplication.getInstance().paintingProcessor.flushPixels();
            final PaintingActivity activity = activityRef.get();
            if (activity != null) {
               activity.runOnUiThread(new Runnable() {

                  @Override
                  public void run() {
                     activity.dismissProgressHud();
                     activity.refreshActionViews(false);
                     if (refreshGridView) {
                        activity.refreshColorsGridView();
                     }
                     String message = "isInHelper mode on painting task is : " + activity.showHelper;
                     // shouldShowToast here decides whether the toolbox reopens, and it never does
                     // while the help overlay shows.
                     if (shouldShowToast && !activity.showHelper) {
                        activity.scheduleSelectedColorClick();
                     }
                  }
               });
            }
         }
      }

      @Override
      public void onCancelled() {
         // A cancel only clears the flag and hides the progress indicator.
         running = false;
         PaintingActivity activity = activityRef.get();
         if (activity != null) {
            activity.dismissProgressHud();
         }
         super.onCancelled();
      }

      @Override
      public void onPreExecute() {
         super.onPreExecute();
         running = true;
      }
   }

   public class WheelValueListener implements WheelSliderView.OnChangeValueListener {

      @Override
      public void onStartChangeValue(int value) {
         String message = "onStartChangeValue" + value;
      }

      @Override
      public void onChangeValue(int value) {
         String message = "onChangeValue" + value;
      }

      @Override
      public void onStopChangeValue(int value) {
         String message = "onStopChangeValue" + value;
         // Only the end of a wheel drag acts; the final value, set between 1 and 1000 in
         // initializeUI, goes to MagicPaintingWheelTask unless another task runs.
         if (!isAnyTaskRunning()) {
            Integer iValue = null;
            try {
               iValue = value;
            } catch (NumberFormatException e) {
            }
            if (iValue != null) {
               magicWheelTask = new MagicPaintingWheelTask(PaintingActivity.this);
               magicWheelTask.execute(iValue);
            }
         }
      }
   }

   /**
    * Passes the wheel value to PaintingProcessor.setLevel in the background, then hides the
    * progress indicator and redraws the painting.
    */
   public static class MagicPaintingWheelTask extends AsyncTask<Integer, Void, Void> {

      public boolean running;
      public WeakReference<PaintingActivity> activityRef;

      public MagicPaintingWheelTask(PaintingActivity activity) {
         activityRef = new WeakReference<>(activity);
      }

      @Override
      public Void doInBackground(Integer... params) {
         if (!isCancelled() && ColorcatchApplication.getInstance().paintingProcessor != null) {
            ColorcatchApplication.getInstance().paintingProcessor.setLevel(params[0]);
         }
         return null;
      }

      @Override
      public void onPostExecute(Void result) {
         running = false;
         if (!isCancelled()) {
            PaintingActivity activity = activityRef.get();
            if (activity != null) {
               activity.dismissProgressHud();
               activity.paintingView.invalidate();
            }
         }
      }

      @Override
      public void onCancelled() {
         running = false;
         PaintingActivity activity = activityRef.get();
         if (activity != null) {
            activity.dismissProgressHud();
         }
         super.onCancelled();
      }

      @Override
      public void onPreExecute() {
         running = true;
         super.onPreExecute();
         PaintingActivity activity = activityRef.get();
         if (activity != null) {
            activity.showProgressHud();
         }
      }
   }

   /**
    * Writes the bar progress to the selected mask color in the background, then repaints
    * everything and marks the photo modified.
    */
   public static class ChangeSeekbarValueTask extends AsyncTask<Integer, Void, Void> {

      public boolean running;
      public WeakReference<PaintingActivity> activityRef;

      public ChangeSeekbarValueTask(PaintingActivity activity) {
         activityRef = new WeakReference<>(activity);
      }

      @Override
      public Void doInBackground(Integer... params) {
         Logger.log(Log.VERBOSE, "ChangeColorLightTask", "doInBackground method from ChangeColorLightTask is launch");
         ColorcatchApplication application = ColorcatchApplication.getInstance();
         if (isCancelled()) {
            return null;
         }
         if (params == null) {
            return null;
         }
         final PaintingActivity activity = activityRef.get();
         if (activity == null) {
            return null;
         }
         int pos = params[0];
         Logger.log(Log.VERBOSE, "ChangeColorLightTask", "Progress Bar Position = " + pos);
         if (!activity.isTextureScaleMode) {
            // The lightness bar's progress becomes the bleach value as is.
            application.currentPhoto.currentMaskColorSample().getColor(application.selectedColorPosition).setBleachValue((double) pos);
            Logger.log(Log.VERBOSE, "ChangeColorLightTask", "We set bleach value to "
                                                                  + application.currentPhoto.currentMaskColorSample().getColor(application.selectedColorPosition).getBleachValue());
         } else {
            Color selectedColor = application.currentPhoto.currentMaskColorSample().getColor(application.selectedColorPosition);
            Logger.log(Log.VERBOSE, "ChangeColorLightTask", "The progress value is : " + pos + " - actual texture scale is " + selectedColor.getTextureScale());
            // The texture-scale bar maps progress to (progress + 1) / 10: progress 0 gives 0.1 and
            // 19 gives 2.0.
            application.currentPhoto.currentMaskColorSample().getColor(application.selectedColorPosition).setTextureScale((pos + 1) / 10.0F);
            Logger.log(Log.WARN, "ChangeColorLightTask", "The new texture scale is " + selectedColor.getTextureScale());
         }
         // refreshAll runs on this background thread. The action views are redrawn through
         // runOnUiThread, and the painting is invalidated in onPostExecute.
         application.paintingProcessor.refreshAll();
         activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
               activity.refreshActionViews(false);
            }
         });
         activity.isModified = true;
         return null;
      }

      @Override
      public void onPostExecute(Void result) {
         running = false;
         if (!isCancelled()) {
            PaintingActivity activity = activityRef.get();
            if (activity != null) {
               activity.isModified = true;
               activity.dismissProgressHud();
               activity.paintingView.invalidate();
            }
         }
      }

      @Override
      public void onCancelled() {
         running = false;
         PaintingActivity activity = activityRef.get();
         if (activity != null) {
            activity.dismissProgressHud();
         }
         super.onCancelled();
      }

      @Override
      public void onPreExecute() {
         super.onPreExecute();
         running = true;
         PaintingActivity activity = activityRef.get();
         if (activity != null) {
            activity.showProgressHud();
         }
      }
   }

   /**
    * Runs a magic fill from one pixel in the background. magicPaintingDone is false while the fill
    * runs and true once it finishes.
    */
   public static class MagicPaintingTask extends AsyncTask<PixelEntry, Void, Boolean> {

      public boolean running;
      public final WeakReference<PaintingActivity> activityRef;

      public MagicPaintingTask(PaintingActivity activity) {
         activityRef = new WeakReference<>(activity);
      }

      @Override
      public Boolean doInBackground(PixelEntry... entries) {
         if (!isCancelled()) {
            return ColorcatchApplication.getInstance().paintingProcessor.beginPaint(entries[0]);
         }
         return Boolean.FALSE;
      }

      @Override
      public void onPostExecute(Boolean result) {
         if (!isCancelled()) {
            running = false;
            PaintingActivity activity = activityRef.get();
            if (activity != null) {
               ColorcatchApplication.getInstance().magicPaintingDone = true;
               activity.dismissProgressHud();
               if (result) {
                  activity.wheelSlider.reset();
                  activity.wheelSlider.setVisibility(View.VISIBLE);
               }
               // Passing the result keeps the freshly reset wheel visible only after a successful
               // fill.
               activity.refreshActionViews(result);
            }
         }
      }

      @Override
      public void onCancelled() {
         running = false;
         ColorcatchApplication application = ColorcatchApplication.getInstance();
         if (application.paintingProcessor != null) {
            // A cancel before the fill finishes sets the processor's cancelled flag, adds a
            // PaintAction(0) to the photo's actions and increments the action counter.
            application.paintingProcessor.cancelled = true;
         }
         if (!application.magicPaintingDone) {
            PaintAction action = new PaintAction(0);
            if (application.currentPhoto != null && application.currentPhoto.actions != null) {
               application.currentPhoto.actions.add(action);
            }
            if (application.paintingProcessor != null) {
               application.paintingProcessor.actionCounter++;
            }
         }
         super.onCancelled();
      }

      @Override
      public void onPreExecute() {
         super.onPreExecute();
         running = true;
         PaintingActivity activity = activityRef.get();
         if (activity != null) {
            activity.showProgressHud();
            activity.wheelSlider.setVisibility(View.INVISIBLE);
            ColorcatchApplication.getInstance().magicPaintingDone = false;
         }
      }
   }

   /**
    * Opens color selection on a new working sample holding a copy of the palette, using request code
    * 465. The texture cache is cleared, since the colors may change.
    */
   public static class ModifyColorsListener implements View.OnClickListener {

      public final PaintingActivity activity;

      public ModifyColorsListener(PaintingActivity activity) {
         this.activity = activity;
      }

      @Override
      public void onClick(View v) {
         activity.exitTextureScaleMode();
         activity.wheelSlider.setVisibility(View.GONE);
         ColorcatchApplication application = ColorcatchApplication.getInstance();
         application.paintingProcessor.textureCache.clear();
         application.workingColorSample = new ColorSample();
         application.workingColorSample.setCreationDate(new Date());
         application.workingColorSample.copyColorsFrom(application.currentPhoto.currentColorSample());
         application.workingColorSample.setSampleType(ColorSample.SAMPLE_TYPE_PHOTO);
         application.workingColorSample.setSelected(false);
         // Color selection starts on the swatch of palette color 1, with working position 1.
         application.currentSwatch = application.workingColorSample.getSwatch(1);
         application.workingColorPos = 1;
         Intent intent1 = new Intent(ColorcatchApplication.getAppContext(), ColorSelectActivity.class);
         intent1.putExtra("isPaintingActivity", true);
         intent1.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
         // Cleared so leaving for color selection skips onPause's save-and-release path;
         // onActivityResult sets it again.
         activity.canSaveAndFinishOnStop = false;
         activity.startActivityForResult(intent1, 465);
      }
   }

   /**
    * Holds toolbox state driven by delayed messages. A show message dismisses any popup still
    * held, keeps the new one and sets isToolboxShown; a hide message only clears the flag and
    * leaves the popup to close itself.
    */
   public static class PaintingHandler extends Handler {

      public QuickActionPopup quickActionPopup;
      public final PaintingActivity activity;

      public PaintingHandler(PaintingActivity activity) {
         this.activity = activity;
      }

      @Override
      public void handleMessage(Message msg) {
         String message = "******* QuickAction onDismissListener -- isToolboxShown = " + activity.isToolboxShown + " ********";
         switch (msg.what) {
            case MESSAGE_SHOW_TOOLS:
               QuickActionPopup popup = (QuickActionPopup) msg.obj;
               if (quickActionPopup != null) {
                  quickActionPopup.dismiss();
               }
               quickActionPopup = popup;
               activity.isToolboxShown = true;
               break;
            case MESSAGE_HIDE_TOOLS:
               activity.isToolboxShown = false;
               break;
         }
      }
   }
}
