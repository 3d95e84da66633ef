/*
 * A TextView that can lay its whole text along a circular arc. When curvingAngle is non-zero,
 * onDraw skips TextView drawing and places the text, with newlines turned into spaces, on an arc
 * whose length equals its measured width. setCurvingAngle does not redraw, so callers must
 * invalidate. Shadows are copied onto the paint, and the seek-bar values and shadow colour are
 * kept only for callers to read back.
 */
package com.evsano.stickerandtext;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TextArtLibTextArtView extends TextView {

    /**
     * 0 draws plain TextView text. A positive value bends the text along the top of a circle, and
     * a negative value along the bottom.
     */
    private int curvingAngle = 0;
    private Path curvePath = new Path();

    public TextArtLibTextArtView(Context context) {
        super(context);
    }

    public TextArtLibTextArtView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    public TextArtLibTextArtView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextArtLibTextArtView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void drawCurvedText(Canvas canvas, float left, float top,
                                float scale) {

        String text = getText().toString().replace("\n", " ");
        // The angle is offset by 6 away from zero, keeping its sign. It is clamped to +/-359 so the
        // arc never closes into a full circle.
        int realCurvingAngle = curvingAngle + (curvingAngle > 0 ? 6 : -6);

        if (realCurvingAngle >= 360) {
            realCurvingAngle = 359;
        } else if (realCurvingAngle <= -360) {
            realCurvingAngle = -359;
        }

        float width = getPaint().measureText(text);
        float additionalX = 0;
        if (getPaint().getStrokeWidth() > 0) {
            width += getPaint().getStrokeWidth() * 2;
            additionalX += getPaint().getStrokeWidth();
        }
        // The circumference is width * 360 / |angle|, so an arc of |angle| degrees is exactly as
        // long as the text. Example: width 300 and angle 96 give circumference 1125 and diameter
        // about 358.
        float diameter = (float) (width * 360 / Math.abs(realCurvingAngle) / Math.PI);
        // Centres the circle horizontally in the view, less 2 pixels.
        float curveLeft = (getWidth() - 2 - diameter) / 2 + (int) left;
        float textTop = (int) top;
        float curveTop;

        // positive angle - concave, draws from the top to bottom

        // negative angle - convex, draws from the bottom to top
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        // Android arc angles start at 3 o'clock and run clockwise, so 270 is the top of the circle
        // and 90 is the bottom.
        int startAngle = 270;

        if (realCurvingAngle > 0) {
            // Ascent is negative, so subtracting it lowers the circle until the glyph tops reach
            // the view's top.
            curveTop = textTop - fm.ascent;
            if (getPaint().getStrokeWidth() > 0) {
                curveTop += getPaint().getStrokeWidth();
            }
        } else {
            startAngle = 90;
            // Places the bottom of the circle at the view's bottom, raised by the descent and 2
            // pixels.
            curveTop = textTop + (getHeight() * scale - 2 - diameter - fm.descent);
            if (getPaint().getStrokeWidth() > 0) {
                curveTop -= getPaint().getStrokeWidth();
            }
        }

        curvePath.reset();
        // The sweep is centred on startAngle. For angle 96 it runs from 222 to 318 across the top.
        // For -96 it starts at 138 and runs counter-clockwise to 42 across the bottom, so the text
        // still reads left to right.
        curvePath.addArc(new RectF(curveLeft, curveTop, curveLeft + diameter, curveTop + diameter), startAngle - realCurvingAngle / 2, realCurvingAngle);
        // TextView sets the text colour on the paint only in its own onDraw, which is skipped here.
        getPaint().setColor(getCurrentTextColor());
        // additionalX moves the start along the path by the stroke width, matching the width
        // padding added above.
        canvas.drawTextOnPath(text, curvePath, additionalX, 0, getPaint());
    }




    public int getCurveSeekBarValue() {
        return curveSeekBarValue;
    }



    public int getCurvingAngle() {
        return curvingAngle;
    }


    public int getTextSizeSeekBarValue() {
        return textSizeSeekBarValue;
    }

    public int getmShadowColor() { return shadowColor; }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the curved branch draws with the paint's settings directly, so gravity and padding
        // have no effect there.
        if (curvingAngle != 0) {
            canvas.save();
            drawCurvedText(canvas, 0, 0, 1);

            canvas.restore();
        } else {
            super.onDraw(canvas);
        }

    }

    private int curveSeekBarValue;
    public void setCurveSeekBarValue(int value) {
        this.curveSeekBarValue = value;
    }


    public void setCurvingAngle(int curvingAngle) {
        this.curvingAngle = curvingAngle;
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        // The shadow is set on the paint directly, because curved drawing uses getPaint. The super
        // call also stores it for straight TextView drawing.
        getPaint().setShadowLayer(radius, dx, dy, color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, getPaint());
        }
        invalidate();
        super.setShadowLayer(radius, dx, dy, color);
    }

    private int textSizeSeekBarValue;
    public void setTextSizeSeekBarValue(int textSizeSeekBarValue) {
        this.textSizeSeekBarValue = textSizeSeekBarValue;
    }
    private int shadowColor;
    public void setmShadowColor(int shadowColor) { this.shadowColor = shadowColor; }
}
