/*
 * Draws an exposure-bias ruler over the viewfinder: a translucent box, a white bar with 19 tick
 * marks labelled -3, 0 and +3, and an accent-coloured fill that grows left or right from the
 * centre by the current bias. init reads every size from dimension resources once. onSizeChanged
 * records the view size, and onDraw passes that size to drawEvBar, drawing nothing until a
 * positive size is known. setCaptureParameters and setYFactor change the bias or the bar's
 * vertical position and ask for a redraw.
 */
package com.mivelia.one.presentation.capture.viewfinderoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mivelia.infrastructure.generated.request.CaptureParameters;
import com.mivelia.one.R;
import com.mivelia.one.presentation.utils.AttributeUtils;

public class EvBiasDisplayView extends View {

    private final Paint mEVPaint = new Paint();
    private final Paint mGridPaint = new Paint();

    private int mCanvasWidth;
    private int mCanvasHeight;

    private int mHalfBoxWidth;
    private int mHalfBoxHeight;
    private int mEvBarWidth;
    private int mEvBarHeight;
    private int mHalfEvBarWidth;
    private int mEvBarTickWidth;
    private int mEvBarTickHeight;

    private int mEvBarHalfTickWidth;
    private int mEvBarHalfTickHeight;

    /**
     * Fraction of the view height where the top edge of the bar sits; for example, a height of
     * 1000 px with 0.8 gives y = 800.
     */
    private float mYFactor = 0.8F;
    /**
     * Signed bias in steps. Nine steps fill half the bar, so one step matches one tick interval.
     */
    private int mEvBias = 0;

    public EvBiasDisplayView(Context context) {
        super(context);
        init();
    }

    public EvBiasDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sizes are cached in pixels. The half values use integer division, so an odd size loses one
     * pixel when halved.
     */
    private void init() {
        mGridPaint.setColor(Color.WHITE);
        mGridPaint.setAlpha(127);
        mGridPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.evDisplay_ev_tick_width));

        mEVPaint.setStyle(Paint.Style.FILL);
        mEVPaint.setAntiAlias(true);
        mEVPaint.setTextAlign(Paint.Align.CENTER);
        mEVPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.evDisplay_ev_font_size));

        mHalfBoxWidth = getResources().getDimensionPixelSize(R.dimen.evDisplay_box_width) / 2;
        mHalfBoxHeight = getResources().getDimensionPixelSize(R.dimen.evDisplay_box_height) / 2;
        mEvBarWidth = getResources().getDimensionPixelSize(R.dimen.evDisplay_ev_width);
        mEvBarHeight = getResources().getDimensionPixelSize(R.dimen.evDisplay_ev_height);
        mHalfEvBarWidth = mEvBarWidth / 2;
        mEvBarTickWidth = getResources().getDimensionPixelSize(R.dimen.evDisplay_ev_tick_width);
        mEvBarTickHeight = getResources().getDimensionPixelSize(R.dimen.evDisplay_ev_tick_height);

        mEvBarHalfTickWidth = mEvBarTickWidth / 2;
        mEvBarHalfTickHeight = mEvBarTickHeight / 2;

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        mCanvasWidth = width;
        mCanvasHeight = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until onSizeChanged has reported a positive width and height.
        if (mCanvasWidth <= 0 || mCanvasHeight <= 0) {
            return;
        }
        drawEvBar(canvas, mCanvasWidth, mCanvasHeight);
    }

    public void setCaptureParameters(CaptureParameters captureParameters) {
        // Only the EV bias is read from the parameters.
        mEvBias = captureParameters.getEvBias();
        invalidate();
    }

    public void setYFactor(float yFactor) {
        mYFactor = yFactor;
        invalidate();
    }

    public void drawEvBar(Canvas canvas, int screenWidth, int screenHeight) {
        int centerX = screenWidth / 2;
        // y is the bar's top edge. The ticks and labels are drawn above it, and the box is centred
        // one full tick height above it.
        int y = (int) (screenHeight * mYFactor);

        // Draw translucent background box
        mEVPaint.setColor(Color.BLACK);
        // mEVPaint is shared by the box, ruler, labels and fill, so each section resets colour and
        // alpha before drawing. The labels reuse the ruler's white at alpha 127.
        mEVPaint.setAlpha(63);
        canvas.drawRect(
                centerX - mHalfBoxWidth,
                y - mEvBarTickHeight - mHalfBoxHeight,
                centerX + mHalfBoxWidth,
                y - mEvBarTickHeight + mHalfBoxHeight,
                mEVPaint
        );

        // Draw ruler
        mEVPaint.setColor(Color.WHITE);
        mEVPaint.setAlpha(127);
        canvas.drawRect(
                centerX - mHalfEvBarWidth,
                y,
                centerX + mHalfEvBarWidth,
                y + mEvBarHeight,
                mEVPaint
        );

        // Draw ticks
        final int totalTicks = 18;
        for (int i = 0; i <= totalTicks; i++) {

            // draw tick lines
            int tickX = centerX - mHalfEvBarWidth + mEvBarHalfTickWidth + (mEvBarWidth - mEvBarTickWidth) * i / totalTicks;
            // Ticks 0, 3, 6, …, 18 (seven in all) are drawn full height; the rest are drawn half
            // height.
            if (i % 3 == 0) {
                canvas.drawLine(
                        tickX,
                        y - mEvBarTickHeight,
                        tickX,
                        y,
                        mGridPaint
                );
            } else {
                canvas.drawLine(
                        tickX,
                        y - mEvBarHalfTickHeight,
                        tickX,
                        y,
                        mGridPaint
                );
            }
        }
        // The paint aligns text to the centre, so the labels centre on the bar's ends and
        // midpoint, with the baseline half a tick above the tall ticks.
        canvas.drawText("-3", centerX - mHalfEvBarWidth, y - mEvBarTickHeight - mEvBarHalfTickHeight, mEVPaint);
        canvas.drawText("0", centerX, y - mEvBarTickHeight - mEvBarHalfTickHeight, mEVPaint);
        canvas.drawText("+3", centerX + mHalfEvBarWidth, y - mEvBarTickHeight - mEvBarHalfTickHeight, mEVPaint);

        // 9 bias steps span half of the bar
        int evBiasWidth = mHalfEvBarWidth * Math.abs(mEvBias) / 9;

        // clamp to the bar and mark the overflow with a different colour
        mEVPaint.setColor(AttributeUtils.getColor(this.getContext(), R.attr.colorAccent));
        mEVPaint.setAlpha(255);
        // A bias beyond ±9 steps is clamped to the bar's edge and drawn in the fixed colour
        // instead of the accent colour.
        if (evBiasWidth > mHalfEvBarWidth) {
            mEVPaint.setColor(-4776932);
            evBiasWidth = mHalfEvBarWidth;
        } else if (evBiasWidth <= 0) {
            // keep a small marker visible at zero bias
            evBiasWidth = mHalfEvBarWidth / 36;
        }

        // A positive bias fills rightward from the centre, a negative bias fills leftward, and
        // zero draws the centred line.
        if (mEvBias > 0) {
            canvas.drawRect(
                    centerX,
                    y,
                    centerX + evBiasWidth,
                    y + mEvBarHeight,
                    mEVPaint);
        } else if (mEvBias < 0) {
            canvas.drawRect(
                    centerX - evBiasWidth,
                    y,
                    centerX,
                    y + mEvBarHeight,
                    mEVPaint);
        } else {
            // draw a thin line in middle of EV scale
            canvas.drawRect(
                    centerX - evBiasWidth,
                    y,
                    centerX + evBiasWidth,
                    y + mEvBarHeight,
                    mEVPaint);
        }
    }
}
