/*
 * Uses Android network service discovery both to advertise this device's room and to find rooms
 * advertised by others. register() publishes a service whose name encodes the room settings; once
 * the system confirms it, a ClientAcceptor is started to accept players. startDiscovery() browses
 * "_http._tcp." services, resolves those whose name starts with "CMP" and keeps the resolved ones
 * in a list, one per service name, posting message 132 to the Multiplayer handler after each
 * change. The registered and discovering flags follow the asynchronous callbacks, and requests
 * show the Multiplayer loader, which callbacks dismiss.
 */
package app.multiplayer;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dorlario.canasta.Multiplayer;

import java.util.ArrayList;
import java.util.Iterator;

public class NetworkDiscovery {
    /**
     * Shared port: the advertised service and ClientAcceptor's server socket both use it.
     */
    public static Integer PORT = Integer.valueOf(4983);
    String serviceName;
    /**
     * Stagger in ms for resolving found services; grows by 200 per match and returns to 0 when
     * discovery starts, stops or fails to start.
     */
    int retryDelay;
    NsdManager nsdManager;
    NsdManager.RegistrationListener registrationListener;
    boolean registered;
    NsdManager.DiscoveryListener discoveryListener;
    private final String TAG;
    private final Context context;
    private final ArrayList<NsdServiceInfo> services;
    private final Multiplayer multiplayer;
    private boolean discovering;
    /**
     * Set when startDiscovery() must wait for an asynchronous stop to finish before starting
     * again.
     */
    private boolean restartPending;
    public NetworkDiscovery(Context context) {
        TAG = "CMP";
        this.serviceName = "WifiNetwork";
        this.retryDelay = 0;
        this.registrationListener = new NsdManager.RegistrationListener() {
            @Override
            public void onServiceRegistered(NsdServiceInfo nsdServiceInfo) {
                Log.d(NetworkDiscovery.this.serviceName, "onServiceRegistered: " + nsdServiceInfo.toString());
                NetworkDiscovery.this.registered = true;
                // Registration succeeded, so this device now hosts: a new acceptor replaces
                // Multiplayer.gameServer and starts listening on PORT.
                Multiplayer.gameServer = new ClientAcceptor();
                Multiplayer.gameServer.start();
                NetworkDiscovery.this.multiplayer.loader.dismissLoader();
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo nsdServiceInfo, int i) {
                Toast.makeText(NetworkDiscovery.this.context, "Sorry, Unable To Register Service", 1).show();
                NetworkDiscovery.this.registered = false;
                Log.d(NetworkDiscovery.this.serviceName, "onRegistrationFailed: ");
                NetworkDiscovery.this.multiplayer.loader.dismissLoader();
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo nsdServiceInfo) {
                NetworkDiscovery.this.registered = false;
                Log.d(NetworkDiscovery.this.serviceName, "onServiceUnregistered: ");
                NetworkDiscovery.this.multiplayer.loader.dismissLoader();
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo nsdServiceInfo, int i) {
                // A failed unregistration leaves the service published, so the flag stays set and
                // a later unregister() or release() tries again.
                NetworkDiscovery.this.registered = true;
                Log.d(NetworkDiscovery.this.serviceName, "onUnregistrationFailed: ");
                NetworkDiscovery.this.multiplayer.loader.dismissLoader();
            }
        };
        this.discovering = false;
        this.discoveryListener = new NsdManager.DiscoveryListener() {
            public void onDiscoveryStarted(String str) {
                NetworkDiscovery.this.discovering = true;
                Log.d(NetworkDiscovery.this.serviceName, "Service discovery started  " + str);
            }

            // Resolves matching game services one after another, 200 ms apart
            public void onServiceFound(final NsdServiceInfo nsdServiceInfo) {
                Log.d(NetworkDiscovery.this.serviceName, "Service discovery success " + nsdServiceInfo.getHost());
                if (nsdServiceInfo.getServiceType().equals("_http._tcp.")) {
                    Log.d(NetworkDiscovery.this.serviceName, "Unknown Service Type: " + nsdServiceInfo.getServiceType());
                    // Only names shaped like buildServiceName() output pass, e.g. "CMP_0_12_0_..."
                    // parses to "CMP".
                    if (NetworkDiscovery.this.parseGameName(nsdServiceInfo.getServiceName()).equals("CMP")) {
                        Log.d(NetworkDiscovery.this.serviceName, "Same machine: CMP");
                        if (NetworkDiscovery.this.nsdManager != null) {
                            // With three matches found in a row, resolves are posted at 200, 400
                            // and 600 ms, so they are not issued at the same moment.
                            NetworkDiscovery.this.retryDelay += 200;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    NetworkDiscovery.this.nsdManager.resolveService(nsdServiceInfo, new ServiceResolver());
                                }
                            }, NetworkDiscovery.this.retryDelay);
                        }
                    }
                }
            }

            public void onServiceLost(NsdServiceInfo nsdServiceInfo) {
                Log.d(NetworkDiscovery.this.serviceName, "service lost: " + nsdServiceInfo);
                int i = 0;
                while (true) {
                    if (i < NetworkDiscovery.this.services.size()) {
                        // Only the first entry with the lost name is removed; the loader is
                        // dismissed whether or not one matched.
                        if (((NsdServiceInfo) NetworkDiscovery.this.services.get(i)).getServiceName().equals(nsdServiceInfo.getServiceName())) {
                            NetworkDiscovery.this.services.remove(i);
                            NetworkDiscovery.this.notifyServicesChanged();
                            break;
                        }
                        i++;
                    } else {
                        break;
                    }
                }
                NetworkDiscovery.this.multiplayer.loader.dismissLoader();
            }

            @Override
            public void onDiscoveryStopped(String s) {
                NetworkDiscovery.this.discovering = false;
                NetworkDiscovery.this.retryDelay = 0;
                Log.d(NetworkDiscovery.this.serviceName, "Discovery stopped: " + s);
                NetworkDiscovery.this.multiplayer.loader.dismissLoader();
                // Completes the restart requested by startDiscovery() while the previous discovery
                // was still running.
                if (NetworkDiscovery.this.restartPending) {
                    NetworkDiscovery.this.restartPending = false;
                    NetworkDiscovery.this.startDiscovery();
                }
            }

            @Override
            public void onStartDiscoveryFailed(String str, int i) {
                NetworkDiscovery.this.discovering = false;
                NetworkDiscovery.this.retryDelay = 0;
                Log.d(NetworkDiscovery.this.serviceName, "Discovery failed: Error code:" + i);
                NetworkDiscovery.this.multiplayer.loader.dismissLoader();
            }

            @Override
            public void onStopDiscoveryFailed(String str, int i) {
                // A failed stop means discovery is still running, so the flag stays set.
                NetworkDiscovery.this.discovering = true;
                Log.d(NetworkDiscovery.this.serviceName, "Discovery failed: Error code:" + i);
                NetworkDiscovery.this.multiplayer.loader.dismissLoader();
            }
        };
        this.context = context;
        // The context must be a Multiplayer activity; any other type throws ClassCastException
        // here.
        this.multiplayer = (Multiplayer) context;
        // Every operation below is skipped while the manager is null, which release() also causes.
        this.nsdManager = (NsdManager) context.getSystemService("servicediscovery");
        this.services = new ArrayList<>();
        this.registered = false;
    }

    private void notifyServicesChanged() {
        try {
            Message message = new Message();
            message.what = 132;
            // With no saved handler this throws and is caught, so no change notice is sent.
            Multiplayer.savedHandler.sendOrQueue(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String parseGameName(String str) {
        String[] split = str.split("_0_");
        // split() drops trailing empty pieces, so a name made only of separators gives an empty
        // array and "Default"; a name without "_0_" comes back whole.
        return split.length > 0 ? split[0] : "Default";
    }

    // The advertised service name carries the room settings, separated by "_0_"
    private String buildServiceName() {
        // Its first piece, "CMP", is what parseGameName() checks before a found service is
        // resolved; the other pieces follow in the order written here.
        return "CMP_0_" + Multiplayer.roomId + "_0_" + Multiplayer.sliderIndex + "_0_" + Multiplayer.selectedCardCount + "_0_" + Multiplayer.canastaSetting + "_0_" + Multiplayer.cardDealtSetting + "_0_" + Multiplayer.finalScoreSetting + "_0_" + Multiplayer.jokerCanastaSetting + "_0_" + Multiplayer.pileFrozenSetting + "_0_" + Multiplayer.ontoCanastaSetting;
    }

    /**
     * Clears the found list, then withdraws the service and discovery and drops the manager, so
     * this object cannot register or discover again.
     */
    public synchronized void reset() {
        if (this.services != null) {
            this.services.clear();
        }
        release();
    }

    public synchronized void startDiscovery() {
        // Stopping first avoids reusing a listener still in use; since stopping is asynchronous,
        // a running discovery is started again once its stop callback arrives.
        stopDiscovery();
        // Example: while a discovery runs, stopDiscovery() requests the stop and returns with
        // discovering still true; the flag below makes onDiscoveryStopped() call this method
        // again, and then the start goes through. It must be set after stopDiscovery(), which
        // clears it.
        if (this.discovering) {
            this.restartPending = true;
            return;
        }
        try {
            if (this.nsdManager != null) {
                this.retryDelay = 0;
                this.nsdManager.discoverServices("_http._tcp.", 1, this.discoveryListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    NsdServiceInfo createServiceInfo() {
        NsdServiceInfo nsdServiceInfo = new NsdServiceInfo();
        Log.d(this.serviceName, "MakeNsdServicesInfo: " + buildServiceName());
        // The name is rebuilt from the current static settings on each call, so changes made
        // before register() are advertised.
        nsdServiceInfo.setServiceName(buildServiceName());
        nsdServiceInfo.setServiceType("_http._tcp.");
        nsdServiceInfo.setPort(PORT.intValue());
        return nsdServiceInfo;
    }

    public void register() {
        // unregister() is asynchronous and the flag clears only in its callback, so with a
        // registration already recorded this call only withdraws it and registers nothing.
        unregister();
        try {
            if (this.nsdManager != null && !this.registered) {
                this.nsdManager.registerService(createServiceInfo(), 1, this.registrationListener);
                // Each request shows the loader; the registration callbacks dismiss it.
                this.multiplayer.loader.showLoader();
            }
        } catch (Exception e) {
            e.printStackTrace();
            unregister();
        }
    }

    public void stopDiscovery() {
        // Clears the list and any pending restart even when no discovery is running.
        this.services.clear();
        this.restartPending = false;
        try {
            if (this.nsdManager != null && this.discovering) {
                this.multiplayer.loader.showLoader();
                this.nsdManager.stopServiceDiscovery(this.discoveryListener);
            }
        } catch (Exception e) {
            // A stop that throws finds the listener no longer registered.
            this.discovering = false;
            e.printStackTrace();
        }
    }

    public void unregister() {
        try {
            if (this.nsdManager != null && this.registered) {
                this.multiplayer.loader.showLoader();
                this.nsdManager.unregisterService(this.registrationListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list that the callbacks edit, not a copy.
     */
    public ArrayList<NsdServiceInfo> getServices() {
        return this.services;
    }

    public synchronized void release() {
        if (this.nsdManager != null) {
            if (this.registered) {
                unregister();
            }
            if (this.discovering) {
                stopDiscovery();
            }
            // Requests made just above still finish through their callbacks; after this, start and
            // register calls do nothing.
            this.nsdManager = null;
        }
    }

    private class ServiceResolver implements NsdManager.ResolveListener {
        public void onResolveFailed(NsdServiceInfo nsdServiceInfo, int i) {
            NetworkDiscovery.this.multiplayer.loader.dismissLoader();
            Log.e(NetworkDiscovery.this.serviceName, "Resolve failed: " + i);
        }

        // Replaces any earlier entry with the same service name
        public void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
            Log.e(NetworkDiscovery.this.serviceName, "Resolve Succeeded. " + nsdServiceInfo.toString());
            Iterator iterator = NetworkDiscovery.this.services.iterator();
            while (iterator.hasNext()) {
                NsdServiceInfo infoToDelete = (NsdServiceInfo) iterator.next();
                // Removing through the iterator avoids a ConcurrentModificationException while
                // scanning.
                if (infoToDelete.getServiceName().equals(nsdServiceInfo.getServiceName())) iterator.remove();
            }
            // The newly resolved entry, with its host and port, is added at the end of the list.
            NetworkDiscovery.this.services.add(nsdServiceInfo);
            NetworkDiscovery.this.notifyServicesChanged();
            NetworkDiscovery.this.multiplayer.loader.dismissLoader();
        }
    }
}
