package com.valvizo.connector.client.eprintit.data;

import javax.print.DocPrintJob;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;

/**
 * Watches a javax.print job from before print() is called, so that waitForDone() can block until
 * the print service reports the job finished, failed, cancelled or fully handed over.
 */
public class PrintJobWatcher {
    /**
     * Set by the first finishing event and never reset, so each watcher serves exactly one job.
     */
    private boolean done = false;

    public PrintJobWatcher(DocPrintJob job) {
        job.addPrintJobListener(new PrintJobAdapter() {
            @Override
            public void printJobCanceled(PrintJobEvent pje) {
                allDone();
            }

            @Override
            public void printJobCompleted(PrintJobEvent pje) {
                allDone();
            }

            @Override
            public void printJobFailed(PrintJobEvent pje) {
                allDone();
            }

            @Override
            public void printJobNoMoreEvents(PrintJobEvent pje) {
                allDone();
            }

            @Override
            public void printDataTransferCompleted(PrintJobEvent pje) {
                allDone();
            }
        });
    }

    private synchronized void allDone() {
        done = true;
        notifyAll();
    }

    /**
     * The loop guards against spurious wakeups. The call blocks with no timeout until one of the
     * five events arrives.
     */
    public synchronized void waitForDone() throws InterruptedException {
        while (!done) {
            wait();
        }
    }
}
