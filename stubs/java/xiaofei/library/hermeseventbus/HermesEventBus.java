package xiaofei.library.hermeseventbus;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

/**
 * Stand-in for the cross-process HermesEventBus library, which no registry here serves. The app
 * runs in one process here, so every call goes to EventBus 3's default bus; init and connectApp
 * have no other process to join.
 */
public class HermesEventBus {
    private static final HermesEventBus INSTANCE = new HermesEventBus();

    public static HermesEventBus getDefault() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void connectApp(Context context, String packageName) {
    }

    public void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
