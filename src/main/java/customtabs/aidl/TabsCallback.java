package customtabs.aidl;

import android.os.IInterface;

/**
 * Binder interface of the callback that TabsService hands to the service side (newSession,
 * sendCallbackWithExtras). Only its binder is sent.
 */
public interface TabsCallback extends IInterface {
}
