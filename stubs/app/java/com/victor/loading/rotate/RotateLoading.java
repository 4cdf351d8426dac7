package com.victor.loading.rotate;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the RotateLoading spinner library, which no registry serves. A plain solid shape
 * that shows while started and is hidden when stopped; it draws no animation.
 */
public class RotateLoading extends View {

    private boolean started;

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        setVisibility(GONE);
    }

    public void start() {
        started = true;
        setVisibility(VISIBLE);
    }

    public void stop() {
        started = false;
        setVisibility(GONE);
    }

    public boolean isStart() {
        return started;
    }
}
