package com.draberio.darkmode.fb;

import java.util.TimerTask;

/**
 * Runs on the Timer once the color sliders have been still for the preview delay, and reloads the
 * preview.
 */
public class Task extends TimerTask {
    private final ColorConfigActivity colorConfigActivity;

    public Task(ColorConfigActivity colorConfigActivity) {
        this.colorConfigActivity = colorConfigActivity;
    }

    @Override
    public void run() {
        colorConfigActivity.reloadPreview();
    }
}
