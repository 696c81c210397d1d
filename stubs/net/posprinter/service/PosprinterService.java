// Stand-in for Xprinter's PosprinterService (USB printer service): hands out its binder to those that bind to it.
package net.posprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import m5.b_2;

public class PosprinterService extends Service {
    private final b_2 binder = new b_2();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
