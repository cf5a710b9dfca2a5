/*
 * Reports connectivity only from the device's local interface state. Nothing is sent over the
 * network, so an interface that is up but has no route out still counts as connected.
 */
package com.brirenex.lgumithatalahatuofln;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

final class ConnectivityChecker {

    /**
     * A private constructor means the class is used only through its static method.
     */
    private ConnectivityChecker() {
    }

    /** Whether a network interface other than loopback is up. */
    static boolean isConnected() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // The null check covers getNetworkInterfaces finding no interfaces, which then gives
            // false.
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    // Returns at the first qualifying interface; the rest are not examined.
                    return true;
                }
            }
        } catch (SocketException e) {
            // A SocketException while listing or querying interfaces is printed and then treated
            // as not connected.
            e.printStackTrace();
        }
        return false;
    }
}
