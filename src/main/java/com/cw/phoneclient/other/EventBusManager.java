package com.cw.phoneclient.other;

import com.cw.phoneclient.MyEventBusIndex;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sets up the app's EventBus with the subscriber index, so subscribers are found without a
 * reflection scan; EventBusManager is itself the one indexed subscriber and event.
 */
public class EventBusManager {

    /**
     * Installs EventBus.getDefault() with MyEventBusIndex; the default bus can be set once per process.
     */
    public static void init() {
        try {
            EventBus.builder().addIndex(new MyEventBusIndex()).installDefaultEventBus();
        } catch (EventBusException e) {
            // already installed in this process
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventBusManager event) {
    }
}
