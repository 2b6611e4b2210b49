package common;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The application's state: its context, the activity on top, and how many activities and
 * services are alive. State listeners hear of each change as a PlayState on the main thread.
 */
public class AppContext implements Application.ActivityLifecycleCallbacks {

    /** An activity was created. */
    public static final int TYPE_ACTIVITY_CREATED = 1;
    /** An activity was started or stopped, so the number of visible activities changed. */
    public static final int TYPE_LEVEL_CHANGED = 5;
    /** An activity was destroyed. */
    public static final int TYPE_ACTIVITY_DESTROYED = 6;
    /** A service was registered. */
    public static final int TYPE_SERVICE_REGISTERED = 7;
    /** A service was unregistered. */
    public static final int TYPE_SERVICE_UNREGISTERED = 8;

    private static final AppContext INSTANCE = new AppContext();

    private Application application;
    private WeakReference<Activity> topActivity;
    private final List<StateListener> stateListeners = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    private int activityCount;
    private int startedCount;
    private boolean initialized;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    /**
     * Binds the state to the application; later calls with the same application do nothing.
     */
    public void init(Application application) {
        if (this.application != application) {
            this.application = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Binds the state to the application of a service that runs before any activity, and tells
     * the listener that the application is there.
     */
    public void init(Service service, ApplicationListener listener) {
        init(service.getApplication());
        listener.onApplicationCreated(application);
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    /**
     * The last resumed activity that is not destroyed, or null.
     */
    public Activity getTopActivity() {
        return topActivity == null ? null : topActivity.get();
    }

    /**
     * True once the app's cold start (skin, ads, player) has run in this process.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * The folder that downloaded skins are kept in.
     */
    public File getThemeDir() {
        File dir = new File(application.getFilesDir(), "skin");
        dir.mkdirs();
        return dir;
    }

    public void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void registerService(Service service) {
        services.add(service);
        dispatch(TYPE_SERVICE_REGISTERED);
    }

    public void unregisterService(Service service) {
        if (services.remove(service)) {
            dispatch(TYPE_SERVICE_UNREGISTERED);
        }
    }

    private void dispatch(int type) {
        PlayState state = new PlayState(type, activityCount, startedCount, activityCount + services.size());
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityCount++;
        dispatch(TYPE_ACTIVITY_CREATED);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        dispatch(TYPE_LEVEL_CHANGED);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        dispatch(TYPE_LEVEL_CHANGED);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (getTopActivity() == activity) {
            topActivity = null;
        }
        activityCount--;
        dispatch(TYPE_ACTIVITY_DESTROYED);
    }

    /**
     * Told that the application exists.
     */
    public interface ApplicationListener {
        void onApplicationCreated(Application application);
    }

    /**
     * Told of each change in the number of activities and services.
     */
    public interface StateListener {
        void onStateChanged(PlayState state);
    }

    /**
     * One change: its type (the TYPE_ constants), the activities alive, the activities visible
     * (the level) and all activities and services alive (the total).
     */
    public static class PlayState {
        private final int type;
        private final int count;
        private final int level;
        private final int total;

        public PlayState(int type, int count, int level, int total) {
            this.type = type;
            this.count = count;
            this.level = level;
            this.total = total;
        }

        public int getType() {
            return type;
        }

        public int getCount() {
            return count;
        }

        public int getLevel() {
            return level;
        }

        public int getTotal() {
            return total;
        }
    }
}
