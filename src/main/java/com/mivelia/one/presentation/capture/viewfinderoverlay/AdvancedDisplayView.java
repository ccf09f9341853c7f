/*
 * Draws a viewfinder overlay: a rule-of-thirds grid, an EV bias bar, a top line with metering,
 * focus and white balance plus an optional battery level, and a bottom line with aperture, shutter
 * and ISO. Setters rebuild the text in Editables that back the DynamicLayouts created in
 * onSizeChanged, then invalidate so onDraw paints the current text. The settings text and the
 * battery part are combined into a third Editable, so updateCameraSettingsAndBattery runs after
 * either part changes. The display flags are read only in onDraw.
 */
package com.mivelia.one.presentation.capture.viewfinderoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;

import com.mivelia.infrastructure.camera.CameraSettings;
import com.mivelia.infrastructure.camera.Setting;
import com.mivelia.infrastructure.generated.request.CaptureParameters;
import com.mivelia.one.R;
import com.mivelia.one.presentation.utils.camera.CaptureParameter;

import java.util.Locale;

/**
 * Includes display of grid, and settings parameters (lens/shutter/iso and metering/focus/white balance).
 */

@SuppressWarnings("FieldCanBeLocal")
public class AdvancedDisplayView extends View {

  /**
   * Draws the EV bias bar and receives each CaptureParameters update.
   */
  private EvBiasDisplayView mEvBiasDisplayView;

  /**
   * Zero until onSizeChanged runs; onDraw skips drawing while either value is not positive.
   */
  private int mCanvasWidth;
  private int mCanvasHeight;

  private final Paint mGridPaint = new Paint();

  private final TextPaint mSettingsTextPaint = new TextPaint();
  private final TextPaint mFrameParametersTextPaint = new TextPaint();

  /**
   * Created in onSizeChanged and null before the first size change.
   */
  private DynamicLayout mFrameParametersLayout;
  private DynamicLayout mSettingsLayout;

  private Editable mFrameParametersEditable;
  private Editable mSettingsEditable;

  /**
   * The text laid out on the top line: a copy of mSettingsEditable, followed by the battery part
   * when a percentage is known.
   */
  private Editable mSettingsAndBatteryEditable;

  private BatteryImageSpan mBatteryImageSpan;

  /**
   * Each holds one space that its span renders as an icon.
   */
  private final SpannableString mBatteryDrawableSpannable = new SpannableString(" ");
  private final SpannableString mIsoDrawableSpannable = new SpannableString(" ");

  private int mSettingsLineHeight;
  private int mFrameParametersLineHeight;

  /**
   * -1 means unknown, and then the battery part is left out of the top line.
   */
  private int mBatteryPercentage = -1;

  private boolean mIsGridDisplayed = true;
  private boolean mIsCaptureParametersDisplayed = true;
  private boolean mEvBiasDisplayed = true;

  public AdvancedDisplayView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  /**
   * Initializes the paints, editables & dynamic layouts that are needed to display and change the text
   * representation of capture parameters.
   */
  private void init(Context context) {
    mEvBiasDisplayView = new EvBiasDisplayView(context);

    mGridPaint.setColor(Color.WHITE);
    mGridPaint.setAlpha(127);
    mGridPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.advanced_display_grid_stroke));

    mSettingsTextPaint.setAntiAlias(true);
    mSettingsTextPaint.setColor(Color.WHITE);
    mSettingsTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.advanced_display_settings_text_size));
    mSettingsTextPaint.setShadowLayer(1, 0, 2, Color.BLACK);
    Paint.FontMetrics settingsFontMetrics = mSettingsTextPaint.getFontMetrics();
    // Line height is descent minus ascent, rounded to the nearest pixel. It sizes the icons and
    // sets the text offsets in onDraw.
    mSettingsLineHeight = (int) (settingsFontMetrics.descent - settingsFontMetrics.ascent + 0.5f);

    mFrameParametersTextPaint.setAntiAlias(true);
    mFrameParametersTextPaint.setColor(Color.WHITE);
    mFrameParametersTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.advanced_display_frame_text_size));
    mFrameParametersTextPaint.setShadowLayer(1, 0, 2, Color.BLACK);
    Paint.FontMetrics frameParametersFontMetrics = mFrameParametersTextPaint.getFontMetrics();
    mFrameParametersLineHeight = (int) (frameParametersFontMetrics.descent - frameParametersFontMetrics.ascent + 0.5f);

    Editable.Factory editableFactory = Editable.Factory.getInstance();
    mFrameParametersEditable = editableFactory.newEditable("");
    mSettingsEditable = editableFactory.newEditable("");
    mSettingsAndBatteryEditable = editableFactory.newEditable("");

    Drawable isoDrawable = getResources().getDrawable(R.drawable.ic_advanced_display_iso, null);
    if (isoDrawable != null) {
      // mutate gives this view its own drawable state, so setting bounds does not affect other
      // users of the same resource.
      isoDrawable = isoDrawable.mutate();
      // The ISO icon is a square one frame-text line high.
      isoDrawable.setBounds(0, 0, mFrameParametersLineHeight, mFrameParametersLineHeight);
    }

    mIsoDrawableSpannable.setSpan(new ImageSpan(isoDrawable, DynamicDrawableSpan.ALIGN_BOTTOM), 0, 1,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    Drawable batteryDrawable = getResources().getDrawable(R.drawable.ic_advanced_display_battery, null);
    if (batteryDrawable != null) {
      batteryDrawable = batteryDrawable.mutate();
      // The battery icon is three settings lines wide and one line high; BatteryImageSpan derives
      // its fill rectangle from these bounds.
      batteryDrawable.setBounds(0, 0, mSettingsLineHeight * 3, mSettingsLineHeight);
    }

    mBatteryImageSpan = new BatteryImageSpan(batteryDrawable, DynamicDrawableSpan.ALIGN_BOTTOM, -1);
    mBatteryDrawableSpannable.setSpan(mBatteryImageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    mCanvasWidth = w;
    mCanvasHeight = h;

    // A DynamicLayout reflows when its Editable changes, so the setters only edit text; a new
    // width requires new layouts.
    mSettingsLayout = new DynamicLayout(mSettingsAndBatteryEditable, mSettingsTextPaint, mCanvasWidth,
        Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

    mFrameParametersLayout = new DynamicLayout(mFrameParametersEditable, mFrameParametersTextPaint, mCanvasWidth,
        Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (mCanvasWidth <= 0 || mCanvasHeight <= 0) {
      return;
    }

    if (mIsGridDisplayed) {
      drawGrid(canvas, mCanvasWidth, mCanvasHeight);
    }

    if (mIsCaptureParametersDisplayed) {
      if (mEvBiasDisplayed) {
        mEvBiasDisplayView.drawEvBar(canvas, mCanvasWidth, mCanvasHeight);
      }

      canvas.save();
      // Puts the top line about one line above 10% of the height. Example: height 1000 and line
      // height 40 give an offset of 60 px.
      canvas.translate(0, mCanvasHeight * 0.1f - mSettingsLineHeight);
      mSettingsLayout.draw(canvas);
      canvas.restore();

      canvas.save();
      // Integer halving of the line height: 40 gives 20, so with height 1000 the bottom line
      // starts at 880 px.
      canvas.translate(0, mCanvasHeight * 0.9f - mFrameParametersLineHeight / 2);
      mFrameParametersLayout.draw(canvas);
      canvas.restore();
    }
  }

  /**
   * Sets the current battery percentage in order to further update display.
   *
   * @param batteryPercentage Current battery percentage; a negative value hides the battery display
   */
  public void setBatteryPercentage(int batteryPercentage) {
    // An unchanged value skips rebuilding the text and redrawing.
    if (batteryPercentage != mBatteryPercentage) {
      mBatteryPercentage = batteryPercentage;
      updateCameraSettingsAndBattery();
    }
  }

  /**
   * Sets the current camera settings in order to further update display.
   * Will call updateCameraSettingsAndBattery().
   *
   * @param cameraSettings Current CameraSettings (mode, metering, focus mode, white balance)
   */
  public void setCameraSettings(CameraSettings cameraSettings) {
    // Each setting's enum ordinal is turned into its display text, and a missing representation
    // becomes empty text.
    CharSequence metering = getUserParameterCharSequence(Setting.METERING, cameraSettings.getMetering().ordinal());
    // The focus mode is read from the video or the still setting, depending on the current mode.
    CharSequence focusMode = cameraSettings.isVideoMode() ?
        getUserParameterCharSequence(Setting.VIDEO_FOCUS_MODE, cameraSettings.getVideoFocusMode().ordinal()) :
        getUserParameterCharSequence(Setting.STILL_FOCUS_MODE, cameraSettings.getStillFocusMode().ordinal());
    CharSequence whiteBalance = getUserParameterCharSequence(Setting.WHITE_BALANCE_MODE, cameraSettings.getWhiteBalanceMode().ordinal());

    mSettingsEditable.clear();
    mSettingsEditable
        .append(metering)
        .append("    |    ")
        .append(focusMode)
        .append("    |    ")
        .append(whiteBalance);

    // Rebuilds the combined top line, which also requests a redraw.
    updateCameraSettingsAndBattery();
  }

  public void setCaptureParameters(CaptureParameters captureParameters) {
    mEvBiasDisplayView.setCaptureParameters(captureParameters);

    CharSequence aperture = getFrameParameterCharSequence(Setting.APERTURE, captureParameters.getAperture().ordinal());
    CharSequence shutter = getFrameParameterCharSequence(Setting.EXPOSURE_TIME, captureParameters.getExposureTime().ordinal());
    CharSequence iso = getFrameParameterCharSequence(Setting.ISO, captureParameters.getIso().ordinal());

    mFrameParametersEditable.clear();
    mFrameParametersEditable
        .append(aperture)
        .append("        ")
        .append(shutter)
        .append("        ")
        .append(mIsoDrawableSpannable)
        .append(" ")
        .append(iso);

    // The layout reflows from the edited text; invalidate only requests the redraw.
    invalidate();
  }

  /**
   * Without an invalidate, the change shows on the next redraw.
   */
  public void setIsGridDisplayed(boolean displayed) {
    mIsGridDisplayed = displayed;
  }

  public void setIsCaptureParametersDisplayed(boolean displayed) {
    mIsCaptureParametersDisplayed = displayed;
  }

  public void setIsEvBiasDisplayed(boolean displayed) {
    mEvBiasDisplayed = displayed;
  }

  private void updateCameraSettingsAndBattery() {
    mSettingsAndBatteryEditable.clear();
    // Copies the settings text into a cleared Editable, so repeated battery updates do not pile
    // up.
    mSettingsAndBatteryEditable
        .append(mSettingsEditable);

    if (mBatteryPercentage >= 0) {

      mBatteryImageSpan.updatePercentage(mBatteryPercentage);

      mSettingsAndBatteryEditable
          .append("    |    ")
          .append(String.valueOf(mBatteryPercentage));

      // Locales whose language is French get a space before the percent sign.
      if (Locale.getDefault().getISO3Language().toLowerCase().equals("fra")) {
        mSettingsAndBatteryEditable.append(" ");
      }

      mSettingsAndBatteryEditable
          .append("%")
          .append(mBatteryDrawableSpannable);
    }

    invalidate();
  }

  private void drawGrid(Canvas canvas, int canvasWidth, int canvasHeight) {
    //horizontal lines
    for (int i = 1; i < 3; i++) {
      // Integer division runs before the float conversion: a height of 1000 gives lines at 333 and
      // 666.
      float y = (float) (i * canvasHeight / 3);
      canvas.drawLine(0, y, canvasWidth, y, mGridPaint);
    }

    //vertical lines
    for (int j = 1; j < 3; j++) {
      // Vertical lines are computed the same way; a width of 1000 gives 333 and 666.
      float x = (float) (j * canvasWidth / 3);
      canvas.drawLine(x, 0, x, canvasHeight, mGridPaint);
    }
  }

  private CharSequence getFrameParameterCharSequence(Setting setting, int enumIndex) {
    CaptureParameter captureParameter = new CaptureParameter.Builder(setting).setFrameParam(enumIndex).build();
    // A null representation yields empty text, so the separators around it still appear.
    CaptureParameter.Representation shadyRepresentation = captureParameter.getFrameParamShadyRepresentation();
    return shadyRepresentation != null ?
        shadyRepresentation.getCharSequence(getContext(), mFrameParametersLineHeight, Color.WHITE) :
        "";
  }

  private CharSequence getUserParameterCharSequence(Setting setting, int enumIndex) {
    CaptureParameter captureParameter = new CaptureParameter.Builder(setting).setUserParam(enumIndex).build();
    CaptureParameter.Representation shadyRepresentation = captureParameter.getUserParamShadyRepresentation();
    return shadyRepresentation != null ?
        shadyRepresentation.getCharSequence(getContext(), mSettingsLineHeight, Color.WHITE) :
        "";
  }

  /**
   * Specific battery drawable that displays a white internal rectangle, relative to the battery level percentage.
   * To be used as a span in a spannable which has a dynamic layout.
   */
  private static class BatteryImageSpan extends ImageSpan {

    /**
     * The width of the fill is proportional to this value.
     */
    private int mBatteryPercentage = 0;

    BatteryImageSpan(Drawable d, int verticalAlignment, int batteryPercentage) {
      super(d, verticalAlignment);
      mBatteryPercentage = batteryPercentage;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
      // The battery outline is drawn first, and the fill rectangle is drawn over it.
      super.draw(canvas, text, start, end, x, top, y, bottom, paint);

      Drawable drawable = getDrawable();

      paint.setColor(Color.WHITE);
      // Example: 50% with bounds 60×20 gives x1 ≈ 14.0 and x2 ≈ 14.0 + 0.5 × 40.2 ≈ 34.1, with y
      // running from ≈ 2.6 to ≈ 16.8.
      float levelFraction = mBatteryPercentage * 1f / 100;
      final int wBat = drawable.getBounds().width();
      final int hBat = drawable.getBounds().height();
      final float x1 = wBat * 0.23319201f;
      final float y1 = hBat * 0.1283906f;
      final float x2 = x1 + levelFraction * (wBat * 0.669897f);
      final float y2 = y1 + hBat * 0.7106691f;
      final float r = 4f;
      canvas.save();
      // Moves to the span's x and aligns the drawable's bottom with the line bottom, matching
      // where ALIGN_BOTTOM placed the icon.
      canvas.translate(x, bottom - drawable.getBounds().bottom);
      canvas.drawRoundRect(x1, y1, x2, y2, r, r, paint);
      canvas.restore();
    }

    /**
     * Called before the combined text is rebuilt, so the next draw uses the new level.
     */
    void updatePercentage(int batteryPercentage) {
      mBatteryPercentage = batteryPercentage;
    }
  }
}
