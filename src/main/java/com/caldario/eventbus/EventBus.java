/*
 * Wraps greenrobot's default EventBus behind two instances, a plain one and a sticky one. Both
 * post to and unregister from the same underlying bus and differ only in how register adds a
 * subscriber.
 */
package com.caldario.eventbus;

/**
 * 应用的事件总线, 交给 greenrobot EventBus 2.4 的默认总线处理:
 * 订阅者用 onEvent / onEventMainThread / onEventBackgroundThread / onEventAsync(事件) 接收。
 * getDefault() 与 getInstance() 是同一个总线; getSticky() 也是它, 但 register 时按粘性事件注册
 * (立即收到最近一次 postSticky 的事件)。
 */
public class EventBus {

    private static final EventBus DEFAULT = new EventBus(false);

    private static final EventBus STICKY = new EventBus(true);

    private final boolean sticky;

    private EventBus(boolean sticky) {
        this.sticky = sticky;
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public static EventBus getInstance() {
        return DEFAULT;
    }

    public static EventBus getSticky() {
        return STICKY;
    }

    private static de.greenrobot.event.EventBus bus() {
        return de.greenrobot.event.EventBus.getDefault();
    }

    /**
     * 注册订阅者; 已经注册过的不重复注册。
     */
    public void register(Object subscriber) {
        de.greenrobot.event.EventBus bus = bus();
        // A subscriber already on the bus is skipped, so a repeated register never reaches
        // greenrobot, which does not accept the same subscriber twice.
        if (bus.isRegistered(subscriber)) {
            return;
        }
        // registerSticky also hands the subscriber, right away, the last sticky event of each type
        // it handles.
        if (sticky) {
            bus.registerSticky(subscriber);
        } else {
            bus.register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        bus().unregister(subscriber);
    }

    public void post(Object event) {
        bus().post(event);
    }
}
