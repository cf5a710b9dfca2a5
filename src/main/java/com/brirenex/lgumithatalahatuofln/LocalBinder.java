package com.brirenex.lgumithatalahatuofln;

import android.app.Service;
import android.os.Binder;

/**
 * What a client in this app's process gets when it binds a service: the service itself.
 */
public class LocalBinder<T extends Service> extends Binder {

    final T service;

    public LocalBinder(T service) {
        this.service = service;
    }
}
