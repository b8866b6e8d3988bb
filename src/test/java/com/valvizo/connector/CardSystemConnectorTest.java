/*
 * Runs each card-system connector made by GTXTranServerConnectorFactory against a local stub
 * server. The parameterised test registers the connector's settings under a key in
 * GTXChannel.settings and points the purse at that key through its tran server key. It then checks
 * a balance inquiry, a 2.50 debit and an unknown card. CardSmith reads its host and port from
 * valvizo.cfg, so one shared CardSmith stub is started before all tests and named in that file.
 * Other tests cover a DTI track-1 field, terminal type codes, debits under a comma locale,
 * separate Multiplan endpoints and Heartland's sequence number.
 */
package com.valvizo.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.params.provider.Arguments.arguments;

import com.valvizo.connector.transerver.cardsmith.CardSmithDTIMessage;
import com.valvizo.connector.transerver.cardsmith.types.DTIDataElement;
import com.valvizo.connector.transerver.multiplan.MultiplanController;
import com.valvizo.extended.MiniReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.stub.cardsystems.BlackboardStub;
import com.valvizo.stub.cardsystems.CSGoldStub;
import com.valvizo.stub.cardsystems.CSXMLStub;
import com.valvizo.stub.cardsystems.CardSmithStub;
import com.valvizo.stub.cardsystems.CardSystemStub;
import com.valvizo.stub.cardsystems.HeartlandStub;
import com.valvizo.stub.cardsystems.NetZcomStub;
import com.valvizo.stub.cardsystems.NuVisionStub;
import com.valvizo.stub.cardsystems.OdysseyPCSStub;
import com.valvizo.stub.cardsystems.OneCardStub;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ExternalSystemStatusType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.PelmeLinOneCardAccountType;
import com.valvizo.types.PelmeLinOneCardTerminalType;
import com.valvizo.value.Account;
import com.valvizo.value.Blackboard;
import com.valvizo.value.CBORDCSGold;
import com.valvizo.value.CBORDCSXML;
import com.valvizo.value.CBORDOdysseyPCS;
import com.valvizo.value.CardSmith;
import com.valvizo.value.Heartland;
import com.valvizo.value.Multiplan;
import com.valvizo.value.NuVision;
import com.valvizo.value.PelmeLinOneCard;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Each card system's connector, as GTXTranServerConnectorFactory makes it for the purse's pay method and configured by the
 * purse's connector settings, reads the balance from, debits and is refused an unknown account by the card system's stand-in.
 * (In the program these pay methods are reached only past the licence check; the connectors are called directly here.)
 */
class CardSystemConnectorTest {
    /**
     * The stubs and the connector settings are given the same key strings, so both ends of each
     * connection use one key.
     */
    static final String CARD = "6039501234567890";
    static final String AES_KEY = "0123456789abcdef", DES_KEY = "0123456789ABCDEF";
    @TempDir
    static Path home;
    /**
     * The home property as it was before the tests, put back in restore; null means it was unset.
     */
    static String oldHome;
    static CardSystemStub cardSmith;

    @BeforeAll
    static void gtx() throws Exception {
        // Installed before any connector is made and removed last in restore.
        GTXChannel.install();
        // the CardSmith host is fixed per environment; the settings point it at its stand-in
        cardSmith = new CardSmithStub().start(0);
        // The port is read back from the started stub, so the config names whatever port it
        // actually listens on.
        Files.writeString(home.resolve("valvizo.cfg"), "cardsmith.host=127.0.0.1\ncardsmith.port=" + cardSmith.getPort() + "\n");
        oldHome = System.setProperty("application.home", home.toString());
        // Reopened only after the home property points at the new folder, so the CardSmith
        // settings just written are the ones read.
        SystemProperties.getInstance().open();
    }

    @AfterAll
    static void restore() throws Exception {
        // The config is emptied and reloaded so later tests in the same JVM do not inherit the
        // CardSmith host and port.
        Files.writeString(home.resolve("valvizo.cfg"), "");
        SystemProperties.getInstance().open();
        if (oldHome == null) System.clearProperty("application.home"); else System.setProperty("application.home", oldHome);
        cardSmith.close();
        GTXChannel.uninstall();
    }

    /**
     * The stub's port is known only after it starts, so the port is filled into the settings when
     * the returned function is applied, and the same settings object is returned.
     */
    static <T extends Account> Function<Integer, Account> with(T settings, BiConsumer<T, Integer> atPort) {
        return port -> {
            atPort.accept(settings, port);
            return settings;
        };
    }

    static Stream<Arguments> cardSystems() {
        Blackboard bb = new Blackboard();
        bb.setVendorNo(12);
        bb.setTerminalNo(34);
        bb.setVersionNo(2);
        bb.setTenderNo(3);
        NuVision nv = new NuVision();
        nv.setCryptoKey(AES_KEY);
        nv.setDeviceAddress(7);
        CBORDCSGold gold = new CBORDCSGold();
        gold.setCryptoKey(DES_KEY);
        gold.setLocationNo(5);
        CBORDCSXML xml = new CBORDCSXML();
        xml.setLocation("Library");
        xml.setPlanCode("PRNT");
        CBORDOdysseyPCS odyssey = new CBORDOdysseyPCS();
        odyssey.setTenderNo(4);
        Heartland heartland = new Heartland();
        heartland.setTLS(false);
        heartland.setTerminalID("T1");
        heartland.setCustomerNo(9);
        CardSmith cs = new CardSmith();
        cs.setCardAcceptorID("544068076280000");
        cs.setCardAcceptorTerminalID("TERM0001");
        Multiplan mp = new Multiplan();
        mp.setDeviceID("PRN-1");
        PelmeLinOneCard oneCard = new PelmeLinOneCard();
        oneCard.setOperatorID("valvizo");
        oneCard.setOperatorPassword("secret");
        oneCard.setTerminalID("PRN-1");
        oneCard.setTerminalType(PelmeLinOneCardTerminalType.ThirdParty);
        oneCard.setAccountType(PelmeLinOneCardAccountType.StandardAccount);
        // Each case gives the pay method, a stub to start (null for CardSmith, which uses the
        // shared stub) and a function that aims the settings at the stub's port. Multiplan and
        // OneCard take a URL, the rest a server and port.
        return Stream.of(
                arguments(PayMethodType.BLACKBOARD, new BlackboardStub(), with(bb, (s, p) -> { s.setServer("127.0.0.1"); s.setPort(p); })),
                arguments(PayMethodType.NUVISION, new NuVisionStub(AES_KEY), with(nv, (s, p) -> { s.setServer("127.0.0.1"); s.setPort(p); })),
                arguments(PayMethodType.CSGOLD, new CSGoldStub(DES_KEY), with(gold, (s, p) -> { s.setServer("127.0.0.1"); s.setPort(p); })),
                arguments(PayMethodType.CSXML, new CSXMLStub(), with(xml, (s, p) -> { s.setServer("127.0.0.1"); s.setPort(p); })),
                arguments(PayMethodType.ODYSSEYPCS, new OdysseyPCSStub(), with(odyssey, (s, p) -> { s.setServer("127.0.0.1"); s.setPort(p); })),
                arguments(PayMethodType.HEARTLAND, new HeartlandStub(), with(heartland, (s, p) -> { s.setServer("127.0.0.1"); s.setPort(p); })),
                arguments(PayMethodType.CARDSMITH, null, with(cs, (s, p) -> { })),
                arguments(PayMethodType.MULTIPLAN, new NetZcomStub(), with(mp, (s, p) -> s.setEndpoint("http://127.0.0.1:" + p + "/netZcom"))),
                arguments(PayMethodType.PELMELIN_ONECARD, new OneCardStub(), with(oneCard, (s, p) -> s.setWebServiceUrl("http://127.0.0.1:" + p + "/onecard"))));
    }

    static PurseBalance purse(PayMethodType payMethod, int tranServerKey) {
        PurseBalance purse = new PurseBalance();
        purse.setPayMethod(payMethod);
        // The tran server key is the key of the connector settings the purse is paid through.
        purse.setTranServerKey(tranServerKey);
        purse.setActive(true);
        return purse;
    }

    static PaymentToken token(String cardNo) {
        PaymentToken token = new PaymentToken();
        token.setCardNo(cardNo);
        token.setCardPresent(true);
        return token;
    }

    @ParameterizedTest(name = "{index}")
    @MethodSource("cardSystems")
    void balanceDebitAndUnknownAccount(PayMethodType payMethod, CardSystemStub stub, Function<Integer, Account> settings) throws Exception {
        // A null stub selects the shared CardSmith stub, which is already running.
        CardSystemStub server = stub == null ? cardSmith : stub.start(0);
        // Every run sets the card to 10.00 again, so the shared stub starts each case at the same
        // balance.
        server.account(CARD, "10.00");
        try {
            Account connectorSettings = settings.apply(server.getPort());
            // 100 plus the method ID gives each pay method its own key in the shared settings map.
            connectorSettings.setKey(100 + payMethod.getMethodID());
            GTXChannel.settings.put(connectorSettings.getKey(), connectorSettings);
            ITranServerConnector connector = new GTXTranServerConnectorFactory().getTranServerConnector(payMethod);

            PurseBalance purse = purse(payMethod, connectorSettings.getKey());
            connector.performBalanceInquiry(token(CARD), purse);
            // The failure message shows the purse's external status and notes, which say why the
            // connector got no balance.
            assertEquals(new Price(10.0), purse.getCreditLimit(), purse.getExternalSystemStatus() + " " + purse.getExternalSystemStatusNotes());

            MiniReceipt receipt = connector.debit(token(CARD), purse, new Price(2.5), false, null, Boolean.FALSE, new Timestamp(System.currentTimeMillis()));
            assertEquals(new Price(2.5), receipt.getTotalPaidAmount(), receipt.getMessage());
            // The stub's own balance drops from 10.00 to 7.50, showing the debit reached the card
            // system.
            assertEquals(new BigDecimal("7.50"), server.balance(CARD));

            PurseBalance unknown = purse(payMethod, connectorSettings.getKey());
            // This card number was never registered with the stub.
            connector.performBalanceInquiry(token("6039500000000000"), unknown);
            assertEquals(Price.Zero, unknown.getCreditLimit());
            // The OneCard connector leaves the status at None for an unknown account, where every
            // other connector reports AccountInvalid; all of them give a zero credit limit.
            assertEquals(payMethod == PayMethodType.PELMELIN_ONECARD ? ExternalSystemStatusType.None : ExternalSystemStatusType.AccountInvalid,
                    unknown.getExternalSystemStatus(), unknown.getExternalSystemStatusNotes());
            assertEquals(Price.Zero, connector.debit(token("6039500000000000"), unknown, new Price(2.5), false, null, Boolean.FALSE,
                    new Timestamp(System.currentTimeMillis())).getTotalPaidAmount());
        } finally {
            // Only stubs started by this case are closed; the shared CardSmith stub stays up until
            // restore.
            if (stub != null) server.close();
        }
    }

    /** A CardSmith DTI message carrying a track-1 read (data element 45) reads it back as the track-1 data. */
    @Test
    void cardSmithMessageReadsTheTrackOneData() throws Exception {
        String track1 = "B" + CARD + "^DOE/JANE^2512";
        // Field 0 holds the message type and field 45 the track-1 string.
        CardSmithDTIMessage message = new CardSmithDTIMessage("<isomsg><field id=\"0\" value=\"0110\"/><field id=\"45\" value=\""
                + track1 + "\"/></isomsg>");
        assertEquals(track1, message.getFieldValue(DTIDataElement.TRACK1DATA).getValue());
    }

    /** The OneCard connector form offers each terminal type by its code, and saving finds the type again by that code. */
    @Test
    void oneCardTerminalTypeIsFoundByTheCodeItsFormSends() {
        for (PelmeLinOneCardTerminalType type : PelmeLinOneCardTerminalType.getAllTypes()) {
            // Each type is turned into the string code its form sends and must be found again as
            // the same instance.
            assertSame(type, PelmeLinOneCardTerminalType.find(String.valueOf(type.getCode())), type.getDescription());
        }
    }

    /** A Blackboard debit from a server whose locale writes decimals with a comma still goes out in cents. */
    @Test
    void blackboardDebitsUnderACommaDecimalLocale() throws Exception {
        Locale locale = Locale.getDefault();
        CardSystemStub server = new BlackboardStub().start(0);
        server.account(CARD, "10.00");
        try {
            // The locale is switched after the stub has started, so only the connector's own
            // number formatting runs under the comma locale.
            Locale.setDefault(Locale.GERMANY);
            Blackboard bb = new Blackboard();
            bb.setVendorNo(12);
            bb.setTerminalNo(34);
            bb.setVersionNo(2);
            bb.setTenderNo(3);
            bb.setServer("127.0.0.1");
            bb.setPort(server.getPort());
            bb.setKey(200);
            GTXChannel.settings.put(bb.getKey(), bb);
            PurseBalance purse = purse(PayMethodType.BLACKBOARD, bb.getKey());
            MiniReceipt receipt = new GTXTranServerConnectorFactory().getTranServerConnector(PayMethodType.BLACKBOARD).debit(token(CARD),
                    purse, new Price(2.5), false, null, Boolean.FALSE, new Timestamp(System.currentTimeMillis()));
            assertEquals(new Price(2.5), receipt.getTotalPaidAmount(), purse.getExternalSystemStatus() + " " + purse.getExternalSystemStatusNotes());
            // 10.00 less 2.50 reaches the stub as 7.50.
            assertEquals(new BigDecimal("7.50"), server.balance(CARD));
        } finally {
            Locale.setDefault(locale);
            server.close();
        }
    }

    /** Two Multiplans on different netZcom servers: each controller asks its own server, whichever was opened last. */
    @Test
    void multiplanControllersEachAskTheirOwnNetZcomServer() throws Exception {
        // Each stub holds a different balance for the same card, so the balance returned shows
        // which server was asked.
        try (CardSystemStub first = new NetZcomStub().start(0); CardSystemStub second = new NetZcomStub().start(0)) {
            first.account(CARD, "10.00");
            second.account(CARD, "20.00");
            List<MultiplanController> controllers = new ArrayList<>();
            for (CardSystemStub server : Arrays.asList(first, second)) {
                Multiplan mp = new Multiplan();
                mp.setDeviceID("PRN-1");
                mp.setEndpoint("http://127.0.0.1:" + server.getPort() + "/netZcom");
                // Both controllers are opened before either is queried, so the first is checked
                // after the second was opened.
                MultiplanController controller = MultiplanController.getInstance(mp);
                controller.open();
                controllers.add(controller);
            }
            assertEquals(new BigDecimal("10.00"), controllers.get(0).getAuthentication(CARD, null, true, null).getAggregatedBalance());
            assertEquals(new BigDecimal("20.00"), controllers.get(1).getAuthentication(CARD, null, true, null).getAggregatedBalance());
        }
    }

    @Test
    void heartlandReceiptCarriesTheSequenceNumberSentWithTheDebit() throws Exception {
        // incrementAndGet returns 41 on the first call, so the debit's sequence number is 41.
        AtomicInteger keys = new AtomicInteger(40);
        // The answer is registered only for this test and removed in finally.
        GTXChannel.answers.put("getNextKey", a -> keys.incrementAndGet());
        try (CardSystemStub server = new HeartlandStub().start(0)) {
            server.account(CARD, "10.00");
            Heartland heartland = new Heartland();
            heartland.setTLS(false);
            heartland.setTerminalID("T1");
            heartland.setServer("127.0.0.1");
            heartland.setPort(server.getPort());
            heartland.setKey(200 + PayMethodType.HEARTLAND.getMethodID());
            GTXChannel.settings.put(heartland.getKey(), heartland);
            PurseBalance purse = purse(PayMethodType.HEARTLAND, heartland.getKey());
            // The purse enters the debit already holding the card's 10.00 as its credit limit.
            purse.setCreditLimit(new Price(10.0));
            MiniReceipt receipt = new GTXTranServerConnectorFactory().getTranServerConnector(PayMethodType.HEARTLAND)
                    .debit(token(CARD), purse, new Price(2.5), false, null, Boolean.FALSE, new Timestamp(System.currentTimeMillis()));
            assertEquals(new Price(2.5), receipt.getTotalPaidAmount(), receipt.getMessage());
            // the debit request went out with sequence number 41, its DSN
            assertEquals("41", receipt.getExtTranNo());
        } finally {
            GTXChannel.answers.remove("getNextKey");
        }
    }
}
