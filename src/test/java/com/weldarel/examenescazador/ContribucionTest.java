package com.weldarel.examenescazador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.wallet.PaymentData;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.UI.ContribucionActivity;
import com.weldarel.examenescazador.UI.HomeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stubs.server.BackendServer;

/** J9: contributing from Home to remove the ads, through Google Pay (stand-in) and the backend. */
@RunWith(RobolectricTestRunner.class)
public class ContribucionTest {

    private static final String EMAIL = "cazador@correo.es";
    /** ContribucionActivity's request code for the Google Pay sheet (LOAD_PAYMENT_DATA_REQUEST_CODE). */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 23186;

    /**
     * This is the Robolectric application. It is taken when each test instance is built, and it
     * serves both the DataManager flag reads and the resource strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The backend must be up before boot. Boot clears the singletons left by an earlier test,
        // so each test starts as a new process would.
        AppDriver.startBackend();
        AppDriver.boot();
    }

    @Test
    public void drawerOpensContribucionWhereFiveShowsThePayButtonAndZeroCommaFiveHidesIt() throws Exception {
        ContribucionActivity contribucion = openFromDrawer(home());

        // This is the five-unit choice that payFive also uses.
        contribucion.findViewById(R.id.btn_select_buy_3).performClick();
        assertEquals(View.VISIBLE, contribucion.findViewById(R.id.pay_google_btn).getVisibility());

        ((EditText) contribucion.findViewById(R.id.holder_dialog_texto_intro)).setText("0,5");
        assertEquals(View.GONE, contribucion.findViewById(R.id.pay_google_btn).getVisibility());
    }

    @Test
    public void typedAmountNeedsAtLeastZeroCommaNinetyNineAndANumber() throws Exception {
        ContribucionActivity contribucion = openFromDrawer(home());
        EditText importe = contribucion.findViewById(R.id.holder_dialog_texto_intro);
        View pagar = contribucion.findViewById(R.id.pay_google_btn);

        // These values check the boundary: 0,99 shows the button and 0,98 hides it. A lone comma
        // is not a number, so it hides the button too.
        importe.setText("0,99");
        assertEquals(View.VISIBLE, pagar.getVisibility());
        importe.setText("0,98");
        assertEquals(View.GONE, pagar.getVisibility());
        importe.setText(",");
        assertEquals(View.GONE, pagar.getVisibility());
    }

    @Test
    public void payingEndsCancelledBackOnTheAmountChoiceAndTheUserKeepsTheAds() throws Exception {
        HomeActivity home = home();
        // This reaches the screen through Home's ads text instead of the drawer. AppDriver.next
        // starts the activity that the tap requested.
        home.findViewById(R.id.txt_comprar_quitar_publicidad).performClick();
        ContribucionActivity contribucion = (ContribucionActivity) AppDriver.next();

        payFive(contribucion);

        assertTrue(ShadowLog.getLogsForTag("PaymentsClient").get(0).msg.contains("\"totalPrice\":\"5.00\""));
        assertEquals(View.VISIBLE, contribucion.findViewById(R.id.ly_select_buy).getVisibility());
        assertEquals(View.VISIBLE, contribucion.findViewById(R.id.pay_google_btn).getVisibility());
        assertTrue(contribucion.findViewById(R.id.holder_dialog_texto_intro).isEnabled());
        assertEquals(View.GONE, contribucion.findViewById(R.id.ly_error_buy).getVisibility());
        assertFalse(dataManager().isAdsFreeUser(context));
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_comprar_quitar_publicidad).getVisibility());
    }

    @Test
    public void aPaymentTheBackendRefusesShowsTheErrorPanel() throws Exception {
        ContribucionActivity contribucion = openFromDrawer(home());
        payFive(contribucion);

        // The paid result is delivered by hand because the sheet ended cancelled.
        // AppDriver.waitFor keeps idling the main looper so the backend's reply can reach the
        // screen.
        contribucion.onActivityResult(LOAD_PAYMENT_DATA_REQUEST_CODE, Activity.RESULT_OK, paidResult());

        assertTrue(AppDriver.waitFor(() -> contribucion.findViewById(R.id.ly_error_buy).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, contribucion.findViewById(R.id.ly_successful_buy).getVisibility());
        assertFalse(contribucion.findViewById(R.id.holder_dialog_texto_intro).isEnabled());
        assertFalse(dataManager().isAdsFreeUser(context));
    }

    @Test
    public void aPaymentTheServerAcceptsMakesTheUserAdsFreeAndHomeHidesItsBanner() throws Exception {
        HomeActivity home = home();
        ContribucionActivity contribucion = openFromDrawer(home);
        payFive(contribucion);

        AppDriver.stopBackend();
        HttpsServer server = serverAcceptingEveryPayment();
        try {
            contribucion.onActivityResult(LOAD_PAYMENT_DATA_REQUEST_CODE, Activity.RESULT_OK, paidResult());
            assertTrue(AppDriver.waitFor(() -> contribucion.findViewById(R.id.ly_successful_buy).getVisibility() == View.VISIBLE, 10000));
        } finally {
            // The server is stopped with no delay, even if the wait fails, so the port is free for
            // the next test.
            server.stop(0);
        }

        // A successful payment sets the flag, hides Home's ads text and renames the drawer item to
        // the donate title.
        assertTrue(dataManager().isAdsFreeUser(context));
        assertEquals(View.GONE, home.findViewById(R.id.txt_comprar_quitar_publicidad).getVisibility());
        assertEquals(context.getString(R.string.menu_compra_donate),
                ((NavigationView) home.findViewById(R.id.navigation_menu)).getMenu().findItem(R.id.menu_comprar).getTitle().toString());
    }

    /** Signed in, as the e-mail link leaves the user, then Home. */
    private HomeActivity home() throws Exception {
        AppDriver.signIn(EMAIL);
        // Home is started directly instead of through the launcher. The 300 ms idle lets its
        // start-up work run before the test acts.
        HomeActivity home = (HomeActivity) AppDriver.start(new Intent(context, HomeActivity.class));
        AppDriver.idle(300);
        return home;
    }

    private static ContribucionActivity openFromDrawer(HomeActivity home) throws Exception {
        ((NavigationView) home.findViewById(R.id.navigation_menu)).getMenu().performIdentifierAction(R.id.menu_comprar, 0);
        ContribucionActivity contribucion = (ContribucionActivity) AppDriver.next();
        AppDriver.idle(200);
        return contribucion;
    }

    /** "5", then the pay button: the Google Pay stand-in's sheet ends cancelled. */
    private static void payFive(ContribucionActivity contribucion) {
        contribucion.findViewById(R.id.btn_select_buy_3).performClick();
        contribucion.findViewById(R.id.pay_google_btn).performClick();
        AppDriver.idle(300);
    }

    /** What Google Pay hands back for a card paid through the Stripe gateway: a Stripe card token. */
    private static Intent paidResult() throws Exception {
        // This builds a card token in Stripe's shape, which the app is expected to read from the
        // payment data.
        JSONObject stripeToken = new JSONObject()
                .put("id", "tok_prueba").put("object", "token").put("type", "card")
                .put("created", 1700000000L).put("livemode", false).put("used", false)
                .put("card", new JSONObject().put("id", "card_prueba").put("object", "card")
                        .put("brand", "Visa").put("last4", "4242").put("exp_month", 12).put("exp_year", 2030));
        // The token is nested as a string under tokenizationData, as PAYMENT_GATEWAY tokenization
        // carries it.
        JSONObject paymentData = new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)
                .put("paymentMethodData", new JSONObject().put("type", "CARD")
                        .put("info", new JSONObject().put("cardNetwork", "VISA").put("cardDetails", "4242"))
                        .put("tokenizationData", new JSONObject().put("type", "PAYMENT_GATEWAY").put("token", stripeToken.toString())));
        Intent data = new Intent();
        // PaymentData.fromJson parses the JSON, and putIntoIntent stores the result where
        // PaymentData.getFromIntent will find it.
        PaymentData.fromJson(paymentData.toString()).putIntoIntent(data);
        return data;
    }

    /** Test-only server on the backend's port whose /contribucion/pagar accepts every payment (status 0). */
    private static HttpsServer serverAcceptingEveryPayment() throws Exception {
        // The password must match the one the keystore file was written with, otherwise load
        // throws.
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty(BackendServer.KEYSTORE_PROPERTY, "target/stub-keystore.p12")))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        // The server binds the loopback address on the backend port. A backlog of 0 lets the
        // system choose its default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.getInteger(BackendServer.PORT_PROPERTY)), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/contribucion/pagar", exchange -> {
            // The request body is read in full before the reply is sent. The handler answers every
            // method with status 0.
            exchange.getRequestBody().readAllBytes();
            byte[] body = "{\"status\": 0}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            // Closing the response stream ends the exchange, and the declared length matches the
            // body bytes exactly.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static DataManager dataManager() {
        // The DataManager is fetched on each call instead of being kept in a field, so it is
        // always the one from the Controlador created after boot.
        return Controlador.getInstance().getDataManager();
    }
}
