/*
 * Gives EventBus ready-made subscriber metadata, so it can look up subscriber methods in a map
 * instead of scanning classes. The map is filled once in the static initializer and only read
 * after that.
 */
package com.cw.phoneclient;

import com.cw.phoneclient.other.EventBusManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * index,定制化的
 */
public class MyEventBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Registers EventBusManager with one subscriber method, onEventBus, delivered on the main
        // thread; the true flag asks EventBus to check superclasses as well.
        putIndex(new SimpleSubscriberInfo(EventBusManager.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onEventBus", EventBusManager.class, ThreadMode.MAIN),
        }));

    }

    //声明的注册类作为key,注册详情作为Value
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    //订阅类用作参数
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A class that is not in the map gets null, so EventBus has no indexed info for it.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
