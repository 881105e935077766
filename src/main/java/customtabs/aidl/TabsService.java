/*
 * Defines a Binder IPC interface with three boolean calls, plus the Stub and Proxy plumbing that
 * lets a caller invoke it in another process. asInterface turns an IBinder into a TabsService: it
 * returns the local object when one is found and otherwise wraps the binder in a Proxy. Each Proxy
 * method obtains two Parcels, writes the interface descriptor and its arguments, transacts with a
 * fixed code, then reads an exception header and an int treated as the boolean result. Both
 * parcels are recycled on every exit path. If transact returns false and getDefaultImpl is
 * non-null, the call goes to that object instead.
 */
package customtabs.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TabsService extends IInterface {
    boolean sendCallbackWithExtras(TabsCallback callback, Bundle bundle) throws RemoteException;

    boolean newSession(TabsCallback callback) throws RemoteException;

    boolean warmup(long value) throws RemoteException;

    /**
     * Stub is abstract and gives no bodies for the interface methods, so a subclass must supply
     * them.
     */
    public static abstract class Stub extends Binder implements TabsService {

        private static class Proxy implements TabsService {
            /**
             * Static and shared by every Proxy, it is read through getDefaultImpl as the fallback
             * when transact returns false.
             */
            public static TabsService defaultImpl;
            /**
             * The binder that every transact goes to, returned unchanged by asBinder.
             */
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean warmup(long value) throws RemoteException {
                // Both parcels come from Android's pool and are returned with recycle on the
                // fallback, normal and exception paths alike.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Writing the descriptor first lets the receiver check that the parcel targets
                    // this interface. It is the same string asInterface queries.
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeLong(value);
                    // Code 2 selects warmup, and flags 0 make the call synchronous so the reply is
                    // filled before transact returns.
                    if (!this.remote.transact(2, data, reply, 0) && TabsService.Stub.getDefaultImpl() != null) {
                        boolean result = TabsService.Stub.getDefaultImpl().warmup(value);
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    // Rethrows an exception reported by the remote side. It must run before
                    // readInt because the reply carries the exception header first.
                    reply.readException();
                    // Any nonzero int counts as true, so 1 gives true and 0 gives false.
                    boolean result = reply.readInt() != 0;
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable throwable) {
                    reply.recycle();
                    data.recycle();
                    throw throwable;
                }
            }

            @Override
            public boolean newSession(TabsCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is sent as a null binder, not as an error.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 3 selects newSession.
                    if (!this.remote.transact(3, data, reply, 0) && TabsService.Stub.getDefaultImpl() != null) {
                        boolean result = TabsService.Stub.getDefaultImpl().newSession(callback);
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    reply.readException();
                    boolean result = reply.readInt() != 0;
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable throwable) {
                    reply.recycle();
                    data.recycle();
                    throw throwable;
                }
            }

            @Override
            public boolean sendCallbackWithExtras(TabsCallback callback, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // A presence flag precedes the bundle so the receiver knows whether to
                    // unparcel one. A null bundle writes only 0, while a non-null bundle writes 1
                    // followed by its contents.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 10 selects sendCallbackWithExtras.
                    if (!this.remote.transact(10, data, reply, 0) && TabsService.Stub.getDefaultImpl() != null) {
                        boolean result = TabsService.Stub.getDefaultImpl().sendCallbackWithExtras(callback, bundle);
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    reply.readException();
                    boolean result = reply.readInt() != 0;
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable throwable) {
                    reply.recycle();
                    data.recycle();
                    throw throwable;
                }
            }
        }

        public static TabsService asInterface(IBinder iBinder) {
            // A null binder yields null rather than a Proxy.
            if (iBinder == null) {
                return null;
            }
            // Finds an in-process implementation if one is attached, so calls can skip parceling
            // entirely.
            IInterface localInterface = iBinder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            // Anything other than a local TabsService is wrapped in a Proxy that marshals each
            // call through transact.
            if (localInterface == null || !(localInterface instanceof TabsService)) {
                return new Proxy(iBinder);
            }
            return (TabsService) localInterface;
        }

        /**
         * Returns null unless Proxy.defaultImpl has been assigned.
         */
        public static TabsService getDefaultImpl() {
            return Proxy.defaultImpl;
        }
    }
}
