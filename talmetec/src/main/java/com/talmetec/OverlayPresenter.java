package com.talmetec;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public final class OverlayPresenter extends AdPresenter<VideoAdView, AdModel> {

    Context context;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    Handler timerHandler = new Handler(Looper.getMainLooper());

    Runnable shownRunnable;

    public OverlayPresenter(AdContext controller, VideoAdView videoAdView, AdModel video, AdLogger logger) {
        super(controller, videoAdView, video, logger);
        this.context = videoAdView.getContext().getApplicationContext();
        shownRunnable = new ShownRunnable(this);
    }

    @Override
    public final boolean show() {
        container.showAdChoiceButton(2);

        if (container.isNeedFullscreen()) {
            view.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }

        container.addView(view);

        VastEventsHandler eventHandler = new VastEventsHandler(this);
        if (view instanceof VastVideoView) {
            ((VastVideoView) view).setVastEventsListener(eventHandler);
        }
        if (view instanceof VastBannerView) {
            ((VastBannerView) view).setVastEventsListener(eventHandler);
        }

        timerHandler.post(shownRunnable);

        container.addLifeTimeEvent("impression", 1);

        if (ad.isStatisticsEnabled()) {
            StatisticsApi api = StatisticsManager.getInstance();
            EventList list = container.getEvents();
            ArrayList<Request> impressionEvents = new ArrayList<>();
            for (String e : list.items) {
                impressionEvents.add(Request.ofGet(e));
            }
            api.send(impressionEvents.toArray(new Request[0]));
        }

        return true;
    }

    @Override
    public final boolean isReady() {
        if (container.isNeedFullscreen()) {
            return true;
        }
        return BitmapLoader.isLoaded(container);
    }

    @Override
    public final void release() {
        mainHandler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);

        view.release();
        container.destroy();
    }

    // Restarts the delayed timeout task; fullscreen ads have none
    void scheduleTimeout(long delayMillis) {
        if (!container.isNeedFullscreen()) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.postDelayed(new TimeoutRunnable(this), delayMillis);
        }
    }

    // Records the playback times, releases the views and sends the lifetime events
    void finish(boolean notifyController) {
        container.addLifeTimeEvent("adduration", view.getVideoDuration());
        container.addLifeTimeEvent("adRemainingTime", view.getRemainVideoTime());
        release();
        try {
            LifetimeEventsSender sender = new LifetimeEventsSender();
            HashMap lifetimeEvents = container.getLifetimeEvents();
            if (!ApSdk.isTestModeEnabled()) {
                new Thread(new LifetimeEventsTask(sender, lifetimeEvents)).start();
            }
        } catch (IOException e) {
            Logger.log();
        }
        if (notifyController) {
            ad.onPresenterFinished();
        }
    }

}
