package com.evsano.stickerandtext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A sticker on the picture: the subclass's main view inside a border, with a delete control at
 * the top left and a resize handle at the bottom right. Touching it selects and drags it.
 */
public abstract class StickerView extends FrameLayout {

    public interface StickerViewListener {
        void onStickerSelected();
    }

    private StickerViewListener listener;
    private GradientDrawable border;
    private TextView deleteControl, resizeControl;
    private float lastX, lastY;

    public StickerView(Context context, StickerViewListener listener) {
        super(context);
        this.listener = listener;
        int controlSize = (int) (24 * getResources().getDisplayMetrics().density);

        // The sticker wraps its main view, which sits half a control in from each edge so the
        // controls overlap the corners of its border.
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutParams mainParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainParams.setMargins(controlSize / 2, controlSize / 2, controlSize / 2, controlSize / 2);
        border = new GradientDrawable();
        border.setStroke(2, Color.WHITE);
        getMainView().setBackground(border);
        addView(getMainView(), mainParams);

        deleteControl = makeControl("X", Color.RED, controlSize, Gravity.TOP | Gravity.LEFT);
        deleteControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewGroup) getParent()).removeView(StickerView.this);
            }
        });

        resizeControl = makeControl("+", Color.BLUE, controlSize, Gravity.BOTTOM | Gravity.RIGHT);
        resizeControl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.width = Math.max(2 * controlSize, getWidth() + (int) (event.getRawX() - lastX));
                    params.height = Math.max(2 * controlSize, getHeight() + (int) (event.getRawY() - lastY));
                    setLayoutParams(params);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            }
        });
    }

    public abstract View getMainView();

    private TextView makeControl(String word, int color, int size, int gravity) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        TextView control = new TextView(getContext());
        control.setText(word);
        control.setTextColor(Color.WHITE);
        control.setGravity(Gravity.CENTER);
        control.setBackground(circle);
        addView(control, new LayoutParams(size, size, gravity));
        return control;
    }

    public void setControlItemsHidden(boolean hidden) {
        int visibility = hidden ? View.INVISIBLE : View.VISIBLE;
        border.setAlpha(hidden ? 0 : 255);
        deleteControl.setVisibility(visibility);
        resizeControl.setVisibility(visibility);
    }

    /**
     * A touch selects the sticker and a move drags it. The event still goes to the FrameLayout,
     * so a tap reaches the click listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            listener.onStickerSelected();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setX(getX() + event.getRawX() - lastX);
            setY(getY() + event.getRawY() - lastY);
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        super.onTouchEvent(event);
        return true;
    }
}
