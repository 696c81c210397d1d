// Stand-in for Xprinter's PosprinterService (USB printer service): hands out its binder to those that bind to it.
package net.posprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PosprinterService extends Service {
    private final PrinterBinder binder = new PrinterBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
