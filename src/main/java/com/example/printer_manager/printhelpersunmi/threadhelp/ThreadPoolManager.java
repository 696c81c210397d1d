package com.example.printer_manager.printhelpersunmi.threadhelp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs printer work off the caller's thread, one task after another in the order given.
 */
public class ThreadPoolManager {

    private static final ThreadPoolManager instance = new ThreadPoolManager();

    // A daemon worker, so an idle pool does not keep the process alive.
    private final ExecutorService service = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ThreadPoolManager");
        thread.setDaemon(true);
        return thread;
    });

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public void executeTask(Runnable runnable) {
        service.execute(runnable);
    }
}
