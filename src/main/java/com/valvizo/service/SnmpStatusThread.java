/*
 * Checks printer status for every monitorable queue once at start and then every thirty seconds,
 * and sends the results to GTX. Each pass fetches the SNMP settings per queue number from GTX. A
 * queue with an IP address is queried over SNMP. Otherwise, when the spooler is Windows, the
 * printer's spooler status is read and mapped to a PrintQueueStatusType name. The map of results
 * is sent only if it holds at least one queue. abort stops the queue loop and interrupts the nap,
 * and the SNMP service is shut down once the loop ends.
 */
package com.valvizo.service;

import com.valvizo.printer.win32.Printer;
import com.valvizo.snmp.PrinterStatus;
import com.valvizo.snmp.SnmpData;
import com.valvizo.snmp.SnmpService;
import com.valvizo.types.PrintQueueStatusType;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PrintQueue;
import com.valvizo.xmlrpc.AgentToGTXClientBean;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnmpStatusThread extends Thread {
    private final static Logger log = LoggerFactory.getLogger(SnmpStatusThread.class);

    /**
     * Multiplied by DateUtil.MILLIS_IN_SECOND for the sleep, giving 30000 ms.
     */
    private final static int NAPTIME_SECONDS = 30;
    private final AgentService service;
    private final SnmpService snmpService = new SnmpService();
    private boolean abortThread = false;
    private boolean isSleeping = true;

    public SnmpStatusThread(AgentService service) {
        super("SnmpStatusThread");
        this.service = service;
    }

    public void run() {
        // First pass runs right away, before the first nap.
        updateLastStatus();
        while (true && !abortThread) {
            try {
                isSleeping = true;
                sleep(NAPTIME_SECONDS * DateUtil.MILLIS_IN_SECOND);
                isSleeping = false;
                updateLastStatus();
            } catch (InterruptedException ex) {
                if (abortThread) break;
            } catch (Exception e) {
                log.warn("Exception while running printer status check", e);

            }
        }
        snmpService.shutdown();
    }

    private void updateLastStatus() {
        try {
            // Starts empty so that a failed GTX fetch still lets every queue fall through to the
            // Windows check with null SNMP data.
            Map<Integer, SnmpData> queueSnmpMap = new HashMap<Integer, SnmpData>();
            try {
                queueSnmpMap = AgentToGTXClientBean.getInstance().getQueueSnmpDataForServer(service.getPrintServerKey());
            } catch (Exception e) {
                log.warn(e.toString(), e);
            }
            // Values are mixed: an SNMP PrinterStatus object for queues queried by SNMP, otherwise
            // a status string.
            Map<Integer, Object> queueNoToLastStatusMap = new HashMap<Integer, Object>();
            SnmpData snmpData;
            PrinterStatus snmpPrinterStatus;
            com.valvizo.printer.win32.PrinterStatus winPrinterStatus;
            String lastStatus;

            for (PrintQueue printQueue : service.getMonitoredQueues()) {
                // Checked per queue so that abort stops a long pass early; the statuses gathered
                // so far are still sent below.
                if (abortThread) break;
                if (AgentService.isMonitorable(printQueue)) {
                    snmpData = queueSnmpMap.get(printQueue.getQueueNo());
                    snmpPrinterStatus = null;
                    // Reset for each queue so that one queue's result never carries over to the
                    // next.
                    winPrinterStatus = com.valvizo.printer.win32.PrinterStatus.Unknown;
                    lastStatus = "Unknown";

                    // SNMP takes precedence when an IP address is set; a failed SNMP query leaves
                    // the status "Unknown" and does not try the Windows path.
                    if (snmpData != null && !StrUtil.isEmpty(snmpData.getPrinterIpAddress())) {
                        try {
                            snmpPrinterStatus = snmpService.getPrinterStatus(snmpData.getPrinterIpAddress(),
                                    snmpData.getPrinterSnmpPort(),
                                    snmpData.getCommunityName());
                            lastStatus = snmpPrinterStatus.getConsoleText();
                        } catch (Exception e) {
                            log.warn(e.toString(), e);
                        }
                    } else if (PrintSpoolerType.Windows.equals(service.getPrintSpooler())) {
                        try {
                            Printer printer = new Printer();
                            printer.open(printQueue.getQueueName());
                            winPrinterStatus = printer.getInfo().getStatus();
                            printer.close();
                            // DoorOpen, PaperJam and PaperProblem all collapse into
                            // InputOutputError, and any status not named here reports Ready.
                            if (winPrinterStatus.equals(com.valvizo.printer.win32.PrinterStatus.Error)) {
                                lastStatus = PrintQueueStatusType.Error.toString();
                            } else if (winPrinterStatus.equals(com.valvizo.printer.win32.PrinterStatus.Offline)) {
                                lastStatus = PrintQueueStatusType.Offline.toString();
                            } else if (winPrinterStatus.equals(com.valvizo.printer.win32.PrinterStatus.PaperOut)) {
                                lastStatus = PrintQueueStatusType.PaperOut.toString();
                            } else if (winPrinterStatus.equals(com.valvizo.printer.win32.PrinterStatus.UserIntervention)) {
                                lastStatus = PrintQueueStatusType.UserIntervention.toString();
                            } else if (winPrinterStatus.equals(com.valvizo.printer.win32.PrinterStatus.DoorOpen)
                                    || winPrinterStatus.equals(com.valvizo.printer.win32.PrinterStatus.PaperJam)
                                    || winPrinterStatus.equals(com.valvizo.printer.win32.PrinterStatus.PaperProblem)) {
                                lastStatus = PrintQueueStatusType.InputOutputError.toString();
                            } else {
                                lastStatus = PrintQueueStatusType.Ready.toString();
                            }
                        } catch (Exception e) {
                            log.warn(e.toString(), e);
                        }
                    }

                    // A queue with no SNMP result is still reported, as "Unknown" when neither
                    // path produced a status.
                    if (snmpPrinterStatus != null) {
                        queueNoToLastStatusMap.put(printQueue.getQueueNo(), snmpPrinterStatus);
                    } else {
                        if (lastStatus != null) {
                            queueNoToLastStatusMap.put(printQueue.getQueueNo(), lastStatus);
                        }
                    }
                }
            }
            if (queueNoToLastStatusMap.size() > 0) {
                AgentToGTXClientBean.getInstance().updateLastStatus(service.getPrintServerKey(), queueNoToLastStatusMap);
            }
        } catch (Exception e) {
            log.warn(e.toString(), e);
        }
    }

    /**
     * A pass in progress is not interrupted; the queue loop and the run loop see the flag and
     * stop.
     */
    public void abort() {
        abortThread = true;
        if (isSleeping) interrupt();
    }
}
