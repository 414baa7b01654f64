package com.cw.phoneclient.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's open activities: MyActivity adds each one when it is created and removes it when it
 * is destroyed.
 */
public final class ActivityStackManager {

    private static final ActivityStackManager INSTANCE = new ActivityStackManager();

    private final List<Activity> mActivities = new ArrayList<>();

    private ActivityStackManager() {}

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    public void onCreated(Activity activity) {
        mActivities.add(activity);
    }

    public void onDestroyed(Activity activity) {
        mActivities.remove(activity);
    }

    /** Finishes every open activity except those of the classes given. */
    @SafeVarargs
    public final void finishAllActivities(Class<? extends Activity>... keep) {
        List<Class<? extends Activity>> kept = Arrays.asList(keep);
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!kept.contains(activity.getClass()) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
