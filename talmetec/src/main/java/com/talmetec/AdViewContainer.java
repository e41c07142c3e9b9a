/*
 * A RelativeLayout that places controls over an ad's view in one of four corners. The controls are
 * an AdChoices button whose dialog can set the device's ad opt-out, a close button, and a
 * countdown label. The countdown runs on a main-looper handler, so removeCloseButtonAndTimer and
 * destroy cancel it, and any other pending post on that handler, in one call. The methods add and
 * remove views, so they belong on the main thread.
 */
package com.talmetec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds an ad's view and its controls: the ad-choice button, the close button and the countdown
 * before it. A corner is 0 top-left, 1 bottom-right, 2 top-right, 3 bottom-left.
 */
public class AdViewContainer extends RelativeLayout {

    /**
     * The handler is bound to the main looper, so countdown steps run on the UI thread whichever
     * thread calls addTimer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Button adChoiceButton;
    Button closeButton;
    private TextView timer;

    public AdViewContainer(Context context) {
        super(context);
    }

    private void addInCorner(View control, int corner) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Corner 2 gives top and right, and corner 3 gives bottom and left. Any number outside 0
        // to 3 falls to bottom-left.
        params.addRule(corner == 0 || corner == 2 ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
        params.addRule(corner == 1 || corner == 2 ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
        addView(control, params);
    }

    /**
     * Its click asks whether to opt out of personalised ads.
     */
    public void showAdChoiceButton(int corner) {
        // Removing the previous button first means repeated calls leave only one AdChoices button.
        removeView(adChoiceButton);
        adChoiceButton = new Button(getContext());
        adChoiceButton.setText("AdChoices");
        adChoiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setMessage("Opt out of personalised ads?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DeviceInfo.setAdOptOut(getContext(), true);
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });
        addInCorner(adChoiceButton, corner);
    }

    public void addCloseButton(int corner, OnClickListener listener) {
        closeButton = new Button(getContext());
        closeButton.setText("Close");
        closeButton.setOnClickListener(listener);
        addInCorner(closeButton, corner);
    }

    public boolean isCloseButtonAdded() {
        return closeButton != null;
    }

    /**
     * A countdown label, one tick a second, then gone.
     */
    public void addTimer(int corner, final int seconds, final CloseTimerCallback callback) {
        timer = new TextView(getContext());
        addInCorner(timer, corner);
        handler.post(new Runnable() {
            // left counts down from seconds. With 3, the label shows 3, 2 and 1 a second apart,
            // calling onTick each time; a second after 1, the label is removed and onFinish runs.
            // With 0 or less, it finishes at once.
            int left = seconds;

            @Override
            public void run() {
                if (left <= 0) {
                    removeView(timer);
                    timer = null;
                    callback.onFinish();
                    return;
                }
                timer.setText(String.valueOf(left--));
                callback.onTick();
                handler.postDelayed(this, 1000);
            }
        });
    }

    public void removeCloseButtonAndTimer() {
        // This cancels every pending post on the handler, not only the countdown, so a pending
        // tick never reaches onFinish.
        handler.removeCallbacksAndMessages(null);
        removeView(closeButton);
        removeView(timer);
        closeButton = null;
        timer = null;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
        adChoiceButton = null;
        closeButton = null;
        timer = null;
    }
}
