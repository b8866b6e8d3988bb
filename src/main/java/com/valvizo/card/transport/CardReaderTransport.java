package com.valvizo.card.transport;

import com.valvizo.util.HexDumper;
import com.valvizo.util.StrUtil;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 刷卡器传输接口
 */
public class CardReaderTransport implements ICardDataProvider, CardReaderListener {
    private static final Logger log = LoggerFactory.getLogger(CardReaderTransport.class);

    private char swipeTerminator = '\r';
    private char alternateSwipeTerminator = '\u0000';

    private static final Pattern PATTERN_SWIPE_TERMINATOR = Pattern.compile("[\r\u0000]");
    private static final int DEFAULT_WAIT_TIMEOUT = 12000;

    private int waitTimeout = DEFAULT_WAIT_TIMEOUT;
    private int defaultWaitTimeout = waitTimeout;

    private CommPortIdentifier commPortIdent;
    private CommPort port;
    private ReceiveTask receiveTask;
    private SendTask sendTask;
    private List<CardReaderListener> dataListeners = new ArrayList<>();

    private boolean cardSwipeDetect = false;


    private HexDumper hexdump = new HexDumper(16, true);

    @Override
    public void open(String portName, String bitRateString, String parityString, String dataBitsString, String stopBitsString)
            throws Exception {
        try {
            commPortIdent = CommPortIdentifier.getPortIdentifier(portName);
            port = commPortIdent.open("ValviZo", 5000 /*open port timeout */ );

            if (commPortIdent.getPortType() == CommPortIdentifier.PORT_SERIAL) {

                SerialPort serialPort = (SerialPort) port;

                // Set the params
                int baudRate = 19200;
                int dataBits = SerialPort.DATABITS_8;
                int stopBits = SerialPort.STOPBITS_1;
                int parity = SerialPort.PARITY_NONE;
                boolean flow = false;
                if (!StrUtil.isEmpty(bitRateString)) {
                    baudRate = Integer.parseInt(bitRateString);
                }

                switch (parityString) {
                    case "N":
                        parity = SerialPort.PARITY_NONE;
                        break;
                    case "E":
                        parity = SerialPort.PARITY_EVEN;
                        break;
                    case "O":
                        parity = SerialPort.PARITY_ODD;
                        break;

                }

                switch (dataBitsString) {
                    case "5":
                        dataBits = SerialPort.DATABITS_5;
                        break;
                    case "6":
                        dataBits = SerialPort.DATABITS_6;
                        break;
                    case "7":
                        dataBits = SerialPort.DATABITS_7;
                        break;
                    default:
                        dataBits = SerialPort.DATABITS_8;
                        break;
                }
                if (stopBitsString.equals("1")) {
                    stopBits = SerialPort.STOPBITS_1;
                } else if (stopBitsString.equals("2")) {
                    stopBits = SerialPort.STOPBITS_2;
                }

                serialPort.setSerialPortParams(baudRate, dataBits, stopBits, parity);

                if (!commPortIdent.isCurrentlyOwned()) {
                    throw new IOException("failed to access the serial port");
                }

                if (System.getProperty("os.name").startsWith("Windows")) {
                    serialPort.setDTR(true);
                }

                receiveTask = new ReceiveTask(port, this);
                receiveTask.start();

                sendTask = new SendTask(port, this);
                sendTask.start();

            }

        } catch (NoSuchPortException ex) {
            log.error("No such port " + portName, ex);
            throw ex;
        } catch (UnsatisfiedLinkError ex) {
            log.error("RxTx library was not found", ex);
            throw new IOException("RxTx library was not found");
        }


    }

    @Override
    public void close() {
        try {

            if ( sendTask != null) {
                sendTask.abort();
                sendTask = null;
            }

            if ( receiveTask != null) {
                receiveTask.abort();
                receiveTask = null;
            }

            if ( port != null) {
                port.close();
                port = null;
            }

        } catch (Exception ex) {
            log.error("Error closing port", ex);
        }
    }

    public void pause(long msecs) {
        try {
            int chunk = 100;

            for (int i = 0; i < msecs; i += chunk) {
                Thread.sleep(chunk);
                Thread.yield();
            }
        } catch (InterruptedException e) { }
    }

    public void send(String data) throws IOException {
        send(data.getBytes("ISO-8859-1"));
    }

    public void send(byte[] data) throws IOException {
        OutputStream os = getOutputStream();
        if (os == null) {
            throw new IOException("Comm channel is not open");
        }
        os.write(data);
    }

    public byte[] receive() throws IOException {
        InputStream is = getInputStream();
        if (is == null || is.available() == 0) {
            return null;
        }

        byte[] buf = new byte[is.available()];
        is.read(buf);
        return buf;
    }

    public int receive(byte[] buffer, int bytesToRead) throws IOException {
        if (bytesToRead > buffer.length) {
            throw new IllegalArgumentException("Bytes to read exceeds buffer size");
        }
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }

        InputStream is = getInputStream();
        if (is == null) {
            return 0;
        }

        return is.read(buffer, 0, bytesToRead);
    }

    public InputStream getInputStream() {
        if (receiveTask == null) {
            return null;
        }
        return receiveTask.getInputStream();
    }

    public void consumeInput(int length) {
        try {
            receive(new byte[length], length);
        } catch (IOException e) {
            log.info("I/O error consuming input", e);
        }
    }

    public OutputStream getOutputStream() {
        if (sendTask == null) {
            return null;
        }
        return sendTask.getOutputStream();
    }

    public void clearCardDataBuffer() {
        InputStream is = getInputStream();
        try {
            if (is != null && is.available() > 0) {
                consumeInput(is.available());
            }
        } catch (IOException e) {
            // ignore
        }
        cardSwipeDetect = false;
    }

    public boolean isOpen() {
        if (port == null) {
            return false;
        }
        return commPortIdent.isCurrentlyOwned();
    }


    private boolean bManualCD=false;
    public void setManualCD(boolean b){
        this.bManualCD = b;
    }

    /**
     * 是否支持CD信号
     */
    public boolean supportsCDSignal() {
        if (port == null) {
            return false;
        }

        String osName = System.getProperty("os.name");
        if (osName.startsWith("Windows ") ||
                osName.equals("WindowsCE") ||
                osName.equals("OS/2") ||
                osName.toLowerCase().contains("netware") ||
                osName.equals("Linux") ||
                osName.equals("FreeBSD") ||
                osName.equals("Solaris") ||
                osName.equals("SunOS") ||
                osName.equals("HP-UX") ||
                osName.equals("Irix") ||
                osName.equals("AIX") ||
                osName.equals("OSF1") ||
                osName.equals("UnixWare") ||
                osName.equals("EPOC")) {
            return true;
        }
        return false;
    }

    public boolean isConnected() {
        if (port == null) {
            return false;
        }

        if (!supportsCDSignal()) {
            return bManualCD;
        }

        if (commPortIdent.getPortType() == CommPortIdentifier.PORT_SERIAL) {
            return ((SerialPort) port).isCD();
        }

        return false;
    }



    public void addCardReaderListener(CardReaderListener listener) {
        if (listener == this) {
            return;
        }
        dataListeners.add(listener);
    }

    @Override
    public void onCardReaderSend(byte[] data) {
        if (log.isDebugEnabled()) {
            hexdump.add(data);
            log.debug("> " + hexdump.getDump());
        }
        for (CardReaderListener listener : dataListeners) {
            listener.onCardReaderSend(data);
        }
    }

    @Override
    public void onCardReaderReceive(byte[] data) {
        for (byte aData : data) {
            if (aData == swipeTerminator || aData == alternateSwipeTerminator) {
                cardSwipeDetect = true;
            }
        }

        if (log.isDebugEnabled()) {
            hexdump.add(data);
            log.debug("< " + hexdump.getDump());
        }
        for (CardReaderListener listener : dataListeners) {
            listener.onCardReaderReceive(data);
        }
    }

    public int getWaitTimeout() {
        return waitTimeout;
    }

    public void setWaitTimeout(int waitTimeout) {
        this.waitTimeout = waitTimeout;
    }

    public void setDefaultWaitTimeout() {
        this.waitTimeout = defaultWaitTimeout;
    }

    public void setDefaultWaitTimeout(int defaultTimeout) {
        this.defaultWaitTimeout = defaultTimeout;
        this.waitTimeout = defaultTimeout;
    }


    /**
     * 等待返回的数据长度
     *
     * @param length - 等待多少个字节的返回
     */
    public byte[] doWaitFor(int length) {
        final int period = 150;

        int count=0;
        boolean found=false;
        int countdown = waitTimeout;

        try {
            if(log.isDebugEnabled()) {
                log.debug("[wait-begin]");
            }
            InputStream in = getInputStream();
            while (countdown > 0 && !found) {
                Thread.sleep(period);
                countdown -= period;

                try {
                    count = in.available();
                    if (count >= length) {
                        found = true;
                    }
                } catch (IOException e) {
                    // I/O error
                }
            }
            if(log.isDebugEnabled()) {
                log.debug("[wait-end " + found + ']');
            }
        } catch (InterruptedException ex) {
            log.warn("waitFor interrupted", ex);
        }

        if (found) {
            try {
                return receive();
            } catch (IOException e) {
                log.warn("Error receiving data from serial channel: " + e.getMessage(), e);
            }
        }
        return new byte[0];
    }

    /**
     * 等待带包头的数据包返回
     *
     * @param headerLength - number of bytes in the returned header
     * @param dataPacketLengthBytePosition - position of the 'packet length' byte within the header
     */
    public byte[] doWaitFor(int headerLength, int dataPacketLengthBytePosition) {
        assert(headerLength > dataPacketLengthBytePosition);

        final int headerPeriod = 150;  //头
        final int dataPeriod = 25; //数据部分

        int dataPacketLength;
        int count;
        boolean found=false;
        byte[] header = new byte[headerLength];
        boolean headerConsumed = false;
        dataPacketLength = -1;
        int countdown = waitTimeout;

        try {
            if(log.isDebugEnabled()) {
                log.debug("[wait-begin]");
            }
            InputStream in = getInputStream();
            while (countdown > 0 && !found) {
                if (!headerConsumed) {
                    Thread.sleep(headerPeriod);
                    countdown -= headerPeriod;
                } else {
                    Thread.sleep(dataPeriod);
                    countdown -= dataPeriod;
                }

                try {
                    if (!headerConsumed) {
                        // get header
                        count = in.available();
                        if (count >= headerLength) {
                            receive(header, header.length);
                            headerConsumed = true;

                            // how big is the packet?
                            dataPacketLength = header[dataPacketLengthBytePosition] & 0xFF;
                        }
                    } else {
                        // get packet
                        count = in.available();
                        if (count >= dataPacketLength) {
                            found = true;
                        }
                     }
                } catch (IOException e) {
                    log.info("I/O error reading from serial channel: " + e.getMessage(), e);
                }
            }
            if(log.isDebugEnabled()) {
                log.debug("[wait-end " + found + ']');
            }
        } catch (InterruptedException ex) {
            log.warn("waitFor interrupted", ex);
        }

        if (found) {
            try {
                byte[] data = receive();
                if (data == null) {
                    data = new byte[0];
                }
                byte[] fullPacket = new byte[header.length + data.length];
                System.arraycopy(header, 0, fullPacket, 0, header.length);
                System.arraycopy(data, 0, fullPacket, header.length, data.length);
                return fullPacket;
            } catch (IOException e) {
                log.info("I/O error reading from serial channel: " + e.getMessage(), e);
            }
        } else {
            if (headerConsumed) {
                return header;
            }
        }
        return new byte[0];
    }

    @Override
    public String getCardData() {
        try {
            InputStream in = getInputStream();
            if (in != null && in.available() > 0 && cardSwipeDetect) {

                byte[] buffer = receive();
                String data = new String(buffer);
                cardSwipeDetect = false;

                String [] tokens = PATTERN_SWIPE_TERMINATOR.split(data);
                data = tokens.length > 0 ? tokens[tokens.length-1] : "";
                if (log.isDebugEnabled() && !StrUtil.isEmpty(data)) {
                    log.debug("foundSwipe: " + data);
                }
                return data;
            }

        } catch (IOException e) {
            log.info("Error receiving card data from port: " + e.getMessage(), e);
        }
        return null;
    }

}
