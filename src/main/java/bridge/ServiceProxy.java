/*
 * Forwards each call to the one SessionHost it wraps and keeps no state or logic of its own. A
 * proxy comes either from the constructor, given a host, or from create, which asks
 * SessionHost.getInstance for a host and returns that host's toProxy result. Arguments and return
 * values pass through unchanged. The exceptions are saveState, saveForResult and putValue, which
 * fix an extra boolean argument that the host method takes.
 */
package bridge;

import session.SessionHost;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

public class ServiceProxy {

    private final SessionHost delegate;

    public ServiceProxy(SessionHost delegate) {
        this.delegate = delegate;
    }

    /**
     * Builds nothing itself: the returned proxy is whatever toProxy on the obtained host gives.
     */
    public static ServiceProxy create(Context context, String origin, String name, String value, Bundle bundle) {
        return SessionHost.getInstance(context, origin, name, value, bundle).toProxy();
    }

    public void clearKey(String key) {
        delegate.clearKey(key);
    }

    public void sendEvent(String origin, String name, Bundle params) {
        delegate.sendEvent(origin, name, params);
    }

    public void removeListener(String name) {
        delegate.removeListener(name);
    }

    public long getTimestamp() {
        return delegate.getTimestamp();
    }

    public String getToken() {
        return delegate.getToken();
    }

    public String getLabel() {
        return delegate.getLabel();
    }

    public List queryList(String key, String name) {
        return delegate.queryList(key, name);
    }

    public String getRegion() {
        return delegate.getRegion();
    }

    public String getLocale() {
        return delegate.getLocale();
    }

    public String getVersion() {
        return delegate.getVersion();
    }

    public int getCount(String key) {
        return delegate.getCount(key);
    }

    public Map fetchMap(String key, String value, boolean force) {
        return delegate.fetchMap(key, value, force);
    }

    public void postEvent(String origin, String name, Bundle params) {
        delegate.postEvent(origin, name, params);
    }

    /**
     * Passes false as the host's second argument and drops its return value; saveForResult makes
     * the same call with true and returns the host's Bundle.
     */
    public void saveState(Bundle bundle) {
        delegate.saveState(bundle, false);
    }

    public Bundle saveForResult(Bundle bundle) {
        return delegate.saveState(bundle, true);
    }

    public void restoreState(Bundle bundle) {
        delegate.restoreState(bundle);
    }

    public void checkpoint(Bundle bundle) {
        delegate.checkpoint(bundle);
    }

    public void attach(Activity activity, String name, String value) {
        delegate.attach(activity, name, value);
    }

    /**
     * Always passes true as the fourth host argument, so callers here cannot choose another value.
     */
    public void putValue(String origin, String name, Object obj) {
        delegate.putValue(origin, name, obj, true);
    }
}
