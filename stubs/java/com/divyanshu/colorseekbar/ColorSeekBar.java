package com.divyanshu.colorseekbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.core.graphics.ColorUtils;

/**
 * Stand-in for the colour slider library, which no registry here serves: a SeekBar whose position
 * picks a colour along black, the hues and white.
 */
public class ColorSeekBar extends SeekBar {
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.WHITE};

    public interface OnColorChangeListener {
        void onColorChangeListener(int color);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax((COLORS.length - 1) * 100);
    }

    /**
     * The colour at the slider's position, blended between the two nearest colours of the range.
     */
    public int getColor() {
        float position = getProgress() * (COLORS.length - 1f) / getMax();
        int index = Math.min((int) position, COLORS.length - 2);
        return ColorUtils.blendARGB(COLORS[index], COLORS[index + 1], position - index);
    }

    public void setOnColorChangeListener(final OnColorChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onColorChangeListener(getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
