package com.evsano.utils;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsano.EditImageActivity;

/**
 * Set on each overlay's layout. A touch selects that overlay for the editor's controls, and a move
 * drags the layout with the finger.
 */
public class DragTouchListener implements View.OnTouchListener {

    private float offsetX, offsetY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The first child holds the unmasked crop, the second the visible masked copy.
                RelativeLayout layout = (RelativeLayout) view;
                ImageView source = (ImageView) layout.getChildAt(0);
                EditImageActivity.blurOverlay = (ImageView) layout.getChildAt(1);
                EditImageActivity.sourceBitmap = ((BitmapDrawable) source.getDrawable()).getBitmap();
                EditImageActivity.deleteButton.setVisibility(View.VISIBLE);
                offsetX = view.getX() - event.getRawX();
                offsetY = view.getY() - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                view.setX(event.getRawX() + offsetX);
                view.setY(event.getRawY() + offsetY);
                break;
            default:
                break;
        }
        return true;
    }
}
