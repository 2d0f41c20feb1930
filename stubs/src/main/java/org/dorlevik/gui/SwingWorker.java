// Stand-in for the maker's utility library (org.dorlevik): runs construct() on its own thread, then finished() on the event thread.
package org.dorlevik.gui;

import javax.swing.SwingUtilities;

public abstract class SwingWorker<T> {
    private T value;
    private final Thread thread;

    public SwingWorker() {
        thread = new Thread(new Runnable() {
            public void run() {
                value = construct();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        finished();
                    }
                });
            }
        }, "SwingWorker");
    }

    /** The work, run on the worker thread; its result is what get() returns. */
    public abstract T construct();

    /** Called on the event thread once construct() has returned. */
    public void finished() {
    }

    /** Waits for construct() to return and gives its result. */
    public T get() {
        while (thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return value;
    }

    public void start() {
        thread.start();
    }
}
