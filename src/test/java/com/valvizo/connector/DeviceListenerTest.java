package com.valvizo.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvizo.connector.device.netlink.NetLinkClientListener;
import com.valvizo.connector.device.netlink.NetLinkMessageFactory;
import com.valvizo.connector.device.netlink.NetLinkPacket;
import com.valvizo.connector.device.netlink.types.NetLinkCommand;
import com.valvizo.connector.device.netlink.types.NetLinkDataFormat;
import com.valvizo.connector.device.netlink.types.NetLinkError;
import com.valvizo.connector.device.netlink.types.NetLinkPacketType;
import com.valvizo.connector.device.netlink.types.NetLinkPrompt;
import com.valvizo.connector.device.obvaren.ObvarenClientListener;
import com.valvizo.databean.BlackboardDataBean;
import com.valvizo.databean.NetLinkDataBean;
import com.valvizo.databean.ObvarenDataBean;
import com.valvizo.databean.PurseBalanceDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.db.ValviZoDataSource;
import com.valvizo.db.seed.Seeder;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.launcher.ControlCenterSignInTest;
import com.valvizo.paypoint.PayPointManager;
import com.valvizo.stub.cardsystems.BlackboardStub;
import com.valvizo.stub.cardsystems.CardSystemStub;
import com.valvizo.types.NetLinkEncryptionType;
import com.valvizo.types.NetLinkTerminalType;
import com.valvizo.types.PayMethodType;
import com.valvizo.value.Blackboard;
import com.valvizo.value.NetLink;
import com.valvizo.value.Obvaren;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.Purse;
import com.valvizo.value.ValviZoUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The NetLink and Obvaren listeners the GTX starts answer a terminal on loopback: it is served by the device configured for its
 * address, which logs the card holder in through the GTX and answers with the balance of the purse allowed there. A debit goes on
 * through the GTX's own side (PaymentManager) on a scratch MariaDB database, which holds the accounts, the pay point and its purses
 * and gets the ledger rows, to the card holder's Quota purse, or for a device in passthrough mode to the card system's connector
 * and its stand-in.
 */
class DeviceListenerTest {

    /**
     * Two card numbers, so the NetLink and Obvaren passthrough tests debit separate stub balances
     * and their expected amounts do not depend on test order.
     */
    static final String CARD_NETLINK = "6039501234567890", CARD_OBVAREN = "6039501234567891";
    @TempDir
    static Path home;
    static String database;
    static int aliceKey, quotaKey, cardPurseKey;
    static NetLink netLink, cardNetLink, vendingNetLink;
    static Obvaren obvaren, cardObvaren;
    static CardSystemStub blackboard;

    @BeforeAll
    static void gtx() throws Exception {
        GTXChannel.install();
        // the GTX's database, opened and set up as GTXLauncher does it
        database = "devices" + System.nanoTime();
        // true creates the database; stop calls the same method with false to drop it.
        ControlCenterSignInTest.scratchDatabase(database, true);
        ControlCenterSignInTest.openDatabase(home, database);
        new Seeder(ValviZoDataSource.getInstance()).runSeeder();
        // Set only after the database is open and seeded.
        GTXChannel.gtx = new ConnectorToGTXInprocessClient();

        // alice's account, the seeded Quota purse, and a Blackboard purse whose pay point entry names the card system
        ValviZoUser user = new ValviZoUser();
        user.setAccountID("alice");
        user.setPassword("");
        user.setUpdateByUserID("test");
        aliceKey = new ValviZoUserDataBean().persist(user).getKey();
        // Uses the seeded purse whose pay method is QUOTA; get throws if the seed made none.
        Purse quotaPurse = new PurseDataBean().getAllPurses().stream().filter(p -> PayMethodType.QUOTA.equals(p.getPayMethod())).findFirst().get();
        quotaKey = quotaPurse.getKey();
        // A balance of 5 on the account's QUOTA purse, which quota() reads as 500 cents.
        ControlCenterSignInTest.sql(database, "INSERT INTO AccountBalance (AccountKey, AccountType, PurseKey, Balance, PurgedBalance) VALUES (" + aliceKey + ", 'B', "
                + quotaKey + ", 5, 0)");
        blackboard = new BlackboardStub().start(0).account(CARD_NETLINK, "10.00").account(CARD_OBVAREN, "10.00");
        Blackboard bb = new Blackboard();
        bb.setAccountID("Blackboard");
        bb.setUpdateByUserID("test");
        bb.setServer("127.0.0.1");
        bb.setPort(blackboard.getPort());
        bb.setVendorNo(12);
        bb.setTerminalNo(34);
        bb.setVersionNo(2);
        bb.setTenderNo(3);
        bb = new BlackboardDataBean().persist(bb);
        Purse card = new Purse();
        card.setClassKey(quotaPurse.getClassKey());
        card.setPayMethod(PayMethodType.BLACKBOARD);
        card.setPurseName("Card");
        card.setActive(true);
        card.setUpdateByUserID("test");
        // The card purse shares the Quota purse's class.
        cardPurseKey = new PurseDataBean().persist(card).getKey();
        PayPoint payPoint = new PayPoint();
        payPoint.setName("Copy room");
        PayPointPurse quotaEntry = new PayPointPurse();
        quotaEntry.setPurseKey(quotaKey);
        PayPointPurse cardEntry = new PayPointPurse();
        cardEntry.setPurseKey(cardPurseKey);
        // Only the card entry names a tran server: the stored BLACKBOARD settings whose key
        // persist returned.
        cardEntry.setTranServerKey(bb.getKey());
        // The saved pay point carries the key each device is linked to below.
        payPoint = new PayPointManager().savePayPoint(payPoint, Arrays.asList(quotaEntry, cardEntry), new ArrayList<>());

        // the devices: at 127.0.0.1 for alice's Quota, at 127.0.0.2 in passthrough mode for the Blackboard purse
        netLink = netLink("1234", "127.0.0.1", PayMethodType.QUOTA, payPoint);
        cardNetLink = netLink("1235", "127.0.0.2", PayMethodType.BLACKBOARD, payPoint);
        cardNetLink.setUserlessMode(true);
        cardNetLink.setReaderPurseKey(cardPurseKey);
        vendingNetLink = netLink("1236", "127.0.0.3", PayMethodType.QUOTA, payPoint);
        // The 7020 device is still reached on the 7010 port by the netLink helper and told apart
        // by its address and terminal ID.
        vendingNetLink.setTerminalType(NetLinkTerminalType.Series7020);
        obvaren = obvaren("127.0.0.1", payPoint);
        cardObvaren = obvaren("127.0.0.2", payPoint);
        cardObvaren.setUserlessMode(true);
        cardObvaren.setReaderPurseKey(cardPurseKey);
        for (NetLink n : Arrays.asList(netLink, cardNetLink, vendingNetLink)) new NetLinkDataBean().persist(n);
        for (Obvaren o : Arrays.asList(obvaren, cardObvaren)) new ObvarenDataBean().persist(o);
        // one card holder, "alice", with 5.00 of quota
        GTXChannel.answers.put("authorizeUser", a -> {
            LoginRequestToken login = (LoginRequestToken) a[0];
            if (!"alice".equals(login.isCardSwipe() ? login.getCardSwipeData() : login.getUsername())) return null;
            ValviZoUser alice = new ValviZoUser();
            alice.setKey(aliceKey);
            alice.setAccountID("alice");
            alice.setActive(true);
            PurseBalance quota = new PurseBalance();
            quota.setAccountKey(aliceKey);
            quota.setPurseKey(quotaKey);
            quota.setPurseName("Quota");
            quota.setPayMethod(PayMethodType.QUOTA);
            quota.setActive(true);
            quota.setBalance(new Price(5.0));
            ValviZoUserToken token = new ValviZoUserToken(alice);
            token.getPurseBalances().setAllPurseBalances(Collections.singletonList(quota));
            token.getPurseBalances().setAvailablePurseBalances(Collections.singletonList(quota));
            return token;
        });
        // The listeners start last, after the devices are stored and the login answer registered.
        NetLinkClientListener.getInstance().ensureThreadStatus(true);
        ObvarenClientListener.getInstance().ensureThreadStatus(true);
    }

    static NetLink netLink(String terminalID, String ip, PayMethodType payMethod, PayPoint payPoint) {
        NetLink netLink = new NetLink();
        netLink.setAccountID("NetLink " + terminalID);
        netLink.setUpdateByUserID("test");
        netLink.setIP(ip);
        netLink.setTerminalID(terminalID);
        netLink.setTerminalType(NetLinkTerminalType.Series7010);
        netLink.setEncryptionType(NetLinkEncryptionType.None);
        netLink.setPayMethod(payMethod);
        netLink.setPayPointKey(payPoint.getKey());
        return netLink;
    }

    static Obvaren obvaren(String ip, PayPoint payPoint) {
        Obvaren obvaren = new Obvaren();
        obvaren.setAccountID("Obvaren " + ip);
        obvaren.setUpdateByUserID("test");
        obvaren.setIP(ip);
        obvaren.setPayPointKey(payPoint.getKey());
        obvaren.setAuthType(4);
        obvaren.setAllowColorCopies(true);
        obvaren.setPrice1(new Price(0.1));
        obvaren.setPrice2(new Price(0.5));
        obvaren.setPrice3(new Price(0.1));
        obvaren.setPrice4(new Price(0.5));
        return obvaren;
    }

    @AfterAll
    static void stop() throws Exception {
        // The listeners stop before the channel is removed, and the data source closes before its
        // database is dropped.
        NetLinkClientListener.getInstance().abort();
        ObvarenClientListener.getInstance().abort();
        GTXChannel.uninstall();
        blackboard.close();
        ValviZoDataSource.getInstance().close();
        ControlCenterSignInTest.scratchDatabase(database, false);
    }

    /** the rows of the ledger transactions that name the account, each as account, account type, tran type, amounts, pay reason and station */
    static List<String> ledger(int accountKey) throws Exception {
        // Every row of every transaction that names the account, so the other side of each
        // transaction (another account's row) comes back too, in TranKey then TranSeq order.
        return rows("SELECT a.AccountID, t.AccountType, t.TranType, t.Debit, t.Credit, t.PayReasonType, t.PayStationType FROM TranLedger t"
                + " JOIN Account a ON a.AccountKey = t.AccountKey WHERE t.TranKey IN (SELECT TranKey FROM TranLedger WHERE AccountKey = "
                + accountKey + ") ORDER BY t.TranKey, t.TranSeq");
    }

    /** alice's Quota balance in the database, in cents: 500 less what the tests run so far debited */
    static int quota() throws Exception {
        // toWholePennies turns the stored 5.00 into 500.
        return new PurseBalanceDataBean().getPurseBalanceForAccount(aliceKey, quotaKey).getBalance().toWholePennies();
    }

    static List<String> rows(String query) throws Exception {
        List<String> rows = new ArrayList<>();
        // Reads straight over JDBC as root, apart from the program's data source; columns are
        // joined by single spaces and a null column shows as "null".
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + database, "root", "");
                Statement s = c.createStatement(); ResultSet r = s.executeQuery(query)) {
            while (r.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= r.getMetaData().getColumnCount(); i++) row.append(i > 1 ? " " : "").append(r.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    static Socket connect(int port) throws Exception {
        return connect("127.0.0.1", port);
    }

    /** a terminal at the address (any of 127.0.0.0/8) connects to the listener */
    static Socket connect(String from, int port) throws Exception {
        // Up to 51 attempts 100 ms apart while the listener is not yet accepting; other exceptions
        // are thrown at once.
        for (int i = 0;; i++) {
            try {
                // Binding the local side to the given address makes the connection come from that
                // address, which selects the device configured for it.
                Socket s = new Socket("127.0.0.1", port, InetAddress.getByName(from), 0);
                // A 10 s read timeout makes a missing reply fail the read instead of hanging the
                // test.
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
        // The card and the amount in cents are the second and fourth comma-separated fields.
        return netLink("127.0.0.1", "1234", NetLinkCommand.GetAuthorization, "1," + card + ",," + cents + ",1,17,0101,1200,,N,");
    }

    /** the 7010 copier terminal at the address sends a query */
    static NetLinkPacket netLink(String from, String terminalID, NetLinkCommand command, String data) throws Exception {
        try (Socket s = connect(from, NetLinkTerminalType.Series7010.getPort())) {
            NetLinkPacket request = new NetLinkPacket(NetLinkPacketType.Query, terminalID, command,
                    NetLinkDataFormat.CommaDelimited, NetLinkEncryptionType.None);
            request.setData(data);
            s.getOutputStream().write(request.getEncodedPacket());
            InputStream in = s.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // Reads byte by byte; the first 0x03 after more than 11 bytes fixes the total at four
            // bytes more. If it is byte 20, reading stops at 24 bytes, or earlier if the stream
            // ends.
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
        // 250 cents is within the 500 balance and the reply carries 500; 700 exceeds it, and an
        // unknown card gets NoLogin.
        NetLinkPacket ok = authorize("alice", 250);
        assertEquals(NetLinkPacketType.Positive, ok.getPacketType());
        assertEquals(NetLinkMessageFactory.getBalance("500"), ok.getData());
        NetLinkPacket tooMuch = authorize("alice", 700);
        assertEquals(NetLinkPacketType.Negative, tooMuch.getPacketType());
        assertEquals(NetLinkMessageFactory.getErrorMessage(NetLinkError.CredLimitExceed), tooMuch.getData());
        assertEquals(NetLinkMessageFactory.getErrorMessage(NetLinkError.NoLogin), authorize("bob", 100).getData());
    }

    /** a comma in a NetLink prompt line goes out escaped, so it does not split the line into two fields */
    @Test
    void netLinkPromptLineKeepsItsCommaEscaped() {
        // The comma in the name goes out as backslash-comma and the whole field is wrapped in
        // quotes.
        assertEquals("\"9,0,30,Doe\\, Jane~Balance~~\"", NetLinkMessageFactory.getPromptChangeData(NetLinkPrompt.Idle, 30, "Doe, Jane", "Balance", "", ""));
    }

    @Test
    void netLinkDeductBalanceDebitsTheQuotaPurse() throws Exception {
        // Other tests also debit this purse and their order is not fixed, so the starting balance
        // is read from the database first.
        int before = quota();
        NetLinkPacket deducted = netLink("127.0.0.1", "1234", NetLinkCommand.DeductBalance, "N,alice,,125,1,18,0101,1200,,N,");
        assertEquals(NetLinkPacketType.Positive, deducted.getPacketType(), deducted.getData());
        assertEquals(NetLinkMessageFactory.getBalance(Integer.toString(before - 125)), deducted.getData());
        assertEquals(Arrays.asList("NetLink 1234 I QUP 0.0000 1.2500 Copier netLinkLDR", "alice B QUP 1.2500 0.0000 Copier netLinkLDR"),
                ledger(netLink.getKey()));
    }

    @Test
    void netLinkVendingTerminalDeductsFromTheCardHolder() throws Exception {
        int before = quota();
        // The vending request ends with one field more than the copier's.
        NetLinkPacket deducted = netLink("127.0.0.3", "1236", NetLinkCommand.DeductBalance, "N,alice,,125,1,20,0101,1200,,N,,7");
        assertEquals(NetLinkMessageFactory.getBalance(Integer.toString(before - 125)), deducted.getData());
        assertEquals(before - 125, quota());
    }

    @Test
    void netLinkDeductBalanceInPassthroughDebitsTheCardSystem() throws Exception {
        // In passthrough the authorization answers with the stub's 10.00 card balance, 1000 cents.
        assertEquals(NetLinkMessageFactory.getBalance("1000"),
                netLink("127.0.0.2", "1235", NetLinkCommand.GetAuthorization, "1," + CARD_NETLINK + ",,125,1,19,0101,1200,,N,").getData());
        NetLinkPacket deducted = netLink("127.0.0.2", "1235", NetLinkCommand.DeductBalance, "N," + CARD_NETLINK + ",,125,1,19,0101,1200,,N,");
        // 1000 less 125 leaves 875 cents, and the stub itself holds 8.75.
        assertEquals(NetLinkMessageFactory.getBalance("875"), deducted.getData());
        assertEquals(new BigDecimal("8.75"), blackboard.balance(CARD_NETLINK));
        // the external funds collected, then paid to the device
        assertEquals(Arrays.asList("NetLink 1235 B EED 0.0000 1.2500 Copier netLinkLDR", "NetLink 1235 A EED 1.2500 0.0000 Copier netLinkLDR",
                "NetLink 1235 I EUP 0.0000 1.2500 Copier netLinkLDR", "NetLink 1235 B EUP 1.2500 0.0000 Copier netLinkLDR"), ledger(cardNetLink.getKey()));
        // The card system payment is journalled once with the 1.25 debited.
        assertEquals(Arrays.asList(CARD_NETLINK + " 1.2500"), rows("SELECT CardNo, Amount FROM PaymentJournal WHERE CardNo = '" + CARD_NETLINK + "'"));
    }

    static String obvaren(Socket s, String request) throws IOException {
        return obvaren(s, request, "end\n");
    }

    /** the terminal's request and the reply up to the given end (a stopcopy is answered with one balance line) */
    static String obvaren(Socket s, String request, String end) throws IOException {
        s.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
        StringBuilder reply = new StringBuilder();
        InputStream in = s.getInputStream();
        // Reads one byte at a time until the reply ends with the marker or the stream ends; each
        // byte becomes one char, as in ISO-8859-1.
        for (int c; !reply.toString().endsWith(end) && (c = in.read()) != -1;) reply.append((char) c);
        return reply.toString();
    }

    @Test
    void obvarenTerminalGetsParametersAndLogsIn() throws Exception {
        try (Socket s = connect(5114)) {
            String parameters = obvaren(s, "getparam\nend\n");
            // The device's price1 of 0.10 is sent as 10 cents.
            assertTrue(parameters.contains("price1=10\n") && parameters.contains("authtype=4\n"), parameters);
            String login = obvaren(s, "login card\ncard\nalice\n1234\nend\n");
            // The login reply lists the purse by key and name with the database balance in cents.
            assertTrue(login.startsWith("useroid=" + aliceKey + "\nshown=alice\npurse " + quotaKey + "=Quota," + quota() + ","), login);
            assertEquals("message=invalid username or password\nend\n", obvaren(s, "login card\ncard\nbob\n1234\nend\n"));
        }
    }

    @Test
    void obvarenCopySessionDebitsTheQuotaPurse() throws Exception {
        int before = quota();
        try (Socket s = connect(5114)) {
            obvaren(s, "login card\ncard\nalice\n1234\nend\n");
            String started = obvaren(s, "startcopy C\n.\nend\n");
            assertTrue(started.contains("credit=" + before + "\n"), started);
            // The stopcopy reply is a single line, so the end marker is just a newline; the
            // balance is 30 cents lower.
            assertEquals((before - 30) + "\n", obvaren(s, "stopcopy C\n1\n1\n3\n30\n3\nend\n", "\n"));
            String closed = obvaren(s, "closecopytran\n7\n" + quotaKey + "\n1\n" + aliceKey + "\nalice\n\n1\n100\n60\nend\n");
            // The transaction number 7 sent with closecopytran comes back as transac.
            assertTrue(closed.startsWith("result=1\ntransac=7\n") && closed.contains("paid=60\n"), closed);
        }
        // Two transactions for this device, 0.30 and then 0.60, match the 30 cents from stopcopy
        // and paid=60 from closecopytran.
        assertEquals(Arrays.asList("Obvaren 127.0.0.1 I QUP 0.0000 0.3000 Copier 3rdPartyDev", "alice B QUP 0.3000 0.0000 Copier 3rdPartyDev",
                "Obvaren 127.0.0.1 I QUP 0.0000 0.6000 Copier 3rdPartyDev", "alice B QUP 0.6000 0.0000 Copier 3rdPartyDev"), ledger(obvaren.getKey()));
    }

    @Test
    void obvarenCloseOfACopyTheCardSystemDeclinesIsAnsweredWithItsResultAndMessage() throws Exception {
        try (Socket s = connect("127.0.0.2", 5114)) {
            // The card number is not registered with the stub, so the close fails with result 0
            // and a message.
            String closed = obvaren(s, "closecopytran\n9\n" + cardPurseKey + "\n1\n" + cardObvaren.getKey() + "\n\n6039500000000000\n1\n100\n60\nend\n");
            assertTrue(closed.startsWith("result=0\nmessage="), closed);
        }
    }

    @Test
    void obvarenCopySessionInPassthroughDebitsTheCardSystem() throws Exception {
        try (Socket s = connect("127.0.0.2", 5114)) {
            String login = obvaren(s, "login external\nexternal\n" + CARD_OBVAREN + "\n\nend\n");
            // The passthrough login shows the Card purse with the stub's balance of 1000 cents.
            assertTrue(login.contains("\npurse " + cardPurseKey + "=Card,1000,"), login);
            String started = obvaren(s, "startcopy C\n.\nend\n");
            assertTrue(started.contains("credit=1000\n"), started);
            // 1000 less 30 leaves 970.
            assertEquals("970\n", obvaren(s, "stopcopy C\n1\n1\n3\n30\n3\nend\n", "\n"));
            String closed = obvaren(s, "closecopytran\n8\n" + cardPurseKey + "\n1\n" + cardObvaren.getKey() + "\n\n" + CARD_OBVAREN
                    + "\n1\n100\n60\nend\n");
            assertTrue(closed.startsWith("result=1\ntransac=8\n") && closed.contains("paid=60\n"), closed);
        }
        // 10.00 less 0.30 and 0.60 leaves 9.10 on the stub.
        assertEquals(new BigDecimal("9.10"), blackboard.balance(CARD_OBVAREN));
        List<String> ledger = new ArrayList<>();
        // Each of the two debits writes four rows: an EED pair and then an EUP pair, for 0.30 and
        // then 0.60.
        for (String amount : Arrays.asList("0.3000", "0.6000")) {
            ledger.addAll(Arrays.asList("Obvaren 127.0.0.2 B EED 0.0000 " + amount + " Copier 3rdPartyDev", "Obvaren 127.0.0.2 A EED " + amount
                    + " 0.0000 Copier 3rdPartyDev", "Obvaren 127.0.0.2 I EUP 0.0000 " + amount + " Copier 3rdPartyDev", "Obvaren 127.0.0.2 B EUP "
                    + amount + " 0.0000 Copier 3rdPartyDev"));
        }
        assertEquals(ledger, ledger(cardObvaren.getKey()));
        // Ordered by TranKey, the journal lists the 0.30 debit before the 0.60 one.
        assertEquals(Arrays.asList(CARD_OBVAREN + " 0.3000", CARD_OBVAREN + " 0.6000"),
                rows("SELECT CardNo, Amount FROM PaymentJournal WHERE CardNo = '" + CARD_OBVAREN + "' ORDER BY TranKey"));
    }
}
