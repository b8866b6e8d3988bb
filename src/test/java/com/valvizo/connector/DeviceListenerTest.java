package com.valvizo.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvizo.connector.device.netlink.NetLinkClientListener;
import com.valvizo.connector.device.netlink.NetLinkDevice;
import com.valvizo.connector.device.netlink.NetLinkMessageFactory;
import com.valvizo.connector.device.netlink.NetLinkPacket;
import com.valvizo.connector.device.netlink.types.NetLinkCommand;
import com.valvizo.connector.device.netlink.types.NetLinkDataFormat;
import com.valvizo.connector.device.netlink.types.NetLinkError;
import com.valvizo.connector.device.netlink.types.NetLinkPacketType;
import com.valvizo.connector.device.obvaren.ObvarenClientListener;
import com.valvizo.connector.device.obvaren.ObvarenDevice;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.NetLinkEncryptionType;
import com.valvizo.types.NetLinkTerminalType;
import com.valvizo.types.PayMethodType;
import com.valvizo.value.NetLink;
import com.valvizo.value.Obvaren;
import com.valvizo.value.PayPoint;
import com.valvizo.value.ValviZoUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The NetLink and Obvaren listeners the GTX starts answer a terminal on loopback: it is served by the device configured for its
 * address, which logs the card holder in through the GTX and answers with the balance of the purse allowed there.
 */
class DeviceListenerTest {

    @BeforeAll
    static void gtx() throws Exception {
        GTXChannel.install();
        PayPoint payPoint = new PayPoint();
        payPoint.setKey(3);
        NetLink netLink = new NetLink();
        netLink.setKey(20);
        netLink.setIP("127.0.0.1");
        netLink.setTerminalID("1234");
        netLink.setTerminalType(NetLinkTerminalType.Series7010);
        netLink.setEncryptionType(NetLinkEncryptionType.None);
        netLink.setPayMethod(PayMethodType.QUOTA);
        netLink.setPayPointKey(3);
        Obvaren obvaren = new Obvaren();
        obvaren.setKey(21);
        obvaren.setIP("127.0.0.1");
        obvaren.setPayPointKey(3);
        obvaren.setAuthType(4);
        obvaren.setAllowColorCopies(true);
        obvaren.setPrice1(new Price(0.1));
        obvaren.setPrice2(new Price(0.5));
        obvaren.setPrice3(new Price(0.1));
        obvaren.setPrice4(new Price(0.5));
        NetLinkDevice netLinkDevice = NetLinkDevice.createConnector(netLink);
        ObvarenDevice obvarenDevice = ObvarenDevice.createConnector(obvaren);
        GTXChannel.answers.put("getPayPointByKey", a -> payPoint);
        GTXChannel.answers.put("findNetLinkDeviceByIp", a -> "127.0.0.1".equals(a[0]) ? netLinkDevice : null);
        GTXChannel.answers.put("findObvarenDeviceByIp", a -> "127.0.0.1".equals(a[0]) ? obvarenDevice : null);
        GTXChannel.answers.put("refreshPurseBalance", a -> a[1]);
        // one card holder, "alice", with 5.00 of quota
        GTXChannel.answers.put("authorizeUser", a -> {
            LoginRequestToken login = (LoginRequestToken) a[0];
            if (!"alice".equals(login.getCardSwipeData())) return null;
            ValviZoUser alice = new ValviZoUser();
            alice.setKey(7);
            alice.setAccountID("alice");
            alice.setActive(true);
            PurseBalance quota = new PurseBalance();
            quota.setPurseKey(1);
            quota.setPurseName("Quota");
            quota.setPayMethod(PayMethodType.QUOTA);
            quota.setActive(true);
            quota.setBalance(new Price(5.0));
            ValviZoUserToken token = new ValviZoUserToken(alice);
            token.getPurseBalances().setAllPurseBalances(Collections.singletonList(quota));
            token.getPurseBalances().setAvailablePurseBalances(Collections.singletonList(quota));
            return token;
        });
        NetLinkClientListener.getInstance().ensureThreadStatus(true);
        ObvarenClientListener.getInstance().ensureThreadStatus(true);
    }

    @AfterAll
    static void stop() throws Exception {
        NetLinkClientListener.getInstance().abort();
        ObvarenClientListener.getInstance().abort();
        GTXChannel.uninstall();
    }

    static Socket connect(int port) throws Exception {
        for (int i = 0;; i++) {
            try {
                Socket s = new Socket("127.0.0.1", port);
                s.setSoTimeout(10000);
                return s;
            } catch (ConnectException e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** a 7010 copier terminal asks authorization of an amount in cents for a card */
    static NetLinkPacket authorize(String card, int cents) throws Exception {
        try (Socket s = connect(NetLinkTerminalType.Series7010.getPort())) {
            NetLinkPacket request = new NetLinkPacket(NetLinkPacketType.Query, "1234", NetLinkCommand.GetAuthorization,
                    NetLinkDataFormat.CommaDelimited, NetLinkEncryptionType.None);
            request.setData("1," + card + ",," + cents + ",1,17,0101,1200,,N,");
            s.getOutputStream().write(request.getEncodedPacket());
            InputStream in = s.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            for (int c, size = -1; reply.size() != size && (c = in.read()) != -1;) {
                reply.write(c);
                if (size < 0 && c == 0x03 && reply.size() > 11) size = reply.size() + 4;
            }
            NetLinkPacket response = new NetLinkPacket();
            response.decodePacket(reply.toByteArray());
            return response;
        }
    }

    @Test
    void netLinkTerminalIsAuthorizedUpToTheBalance() throws Exception {
        NetLinkPacket ok = authorize("alice", 250);
        assertEquals(NetLinkPacketType.Positive, ok.getPacketType());
        assertEquals(NetLinkMessageFactory.getBalance("500"), ok.getData());
        NetLinkPacket tooMuch = authorize("alice", 700);
        assertEquals(NetLinkPacketType.Negative, tooMuch.getPacketType());
        assertEquals(NetLinkMessageFactory.getErrorMessage(NetLinkError.CredLimitExceed), tooMuch.getData());
        assertEquals(NetLinkMessageFactory.getErrorMessage(NetLinkError.NoLogin), authorize("bob", 100).getData());
    }

    static String obvaren(Socket s, String request) throws IOException {
        s.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
        StringBuilder reply = new StringBuilder();
        InputStream in = s.getInputStream();
        for (int c; !reply.toString().endsWith("end\n") && (c = in.read()) != -1;) reply.append((char) c);
        return reply.toString();
    }

    @Test
    void obvarenTerminalGetsParametersAndLogsIn() throws Exception {
        try (Socket s = connect(5114)) {
            String parameters = obvaren(s, "getparam\nend\n");
            assertTrue(parameters.contains("price1=10\n") && parameters.contains("authtype=4\n"), parameters);
            String login = obvaren(s, "login card\ncard\nalice\n1234\nend\n");
            assertTrue(login.startsWith("useroid=7\nshown=alice\npurse 1=Quota,500,"), login);
            assertEquals("message=invalid username or password\nend\n", obvaren(s, "login card\ncard\nbob\n1234\nend\n"));
        }
    }
}
