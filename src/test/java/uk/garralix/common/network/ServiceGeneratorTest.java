/*
 * Calls ServiceGenerator's Retrofit services synchronously against the test backend that AppTest
 * prepares. It registers, logs in and reads my-information with a session cookie, checks how
 * requests that carry passwords are built, and checks that headers given to one created service
 * don't carry over to one created later without them. Assertions use HTTP status codes, parsed
 * bodies, built requests and the request lines the client logs into httpLog.
 */
package uk.garralix.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;

import okio.Buffer;

import org.junit.Test;

import retrofit2.Call;

import uk.garralix.common.enums.ResponseStatus;
import uk.garralix.common.network.request.RegisterDTO;
import uk.garralix.common.network.response.AccountModel;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.AppTest;
import uk.garralix.visionflix.Main;

public class ServiceGeneratorTest extends AppTest {

    @Test
    public void registerLoginAndReadMyInformation() throws Exception {
        ServiceAPI api = ServiceGenerator.createService(ServiceAPI.class);
        // The nanoTime suffix keeps this email apart from every other account registered during
        // the run.
        String email = "reg" + System.nanoTime() + "@mail.example";
        assertEquals(200, api.registerWithEmail(new RegisterDTO().setEmail(email).setPassword("secret1")
                .setFirstName("Reza").setLastName("Amini")).execute().code());
        // The wrong password must get 401; the null third argument shows the login call accepts a
        // missing FCM token.
        assertEquals(401, api.login(email, "wrong!!", null).execute().code());
        String token = api.login(email, "secret1", "fcm-1").execute().body().getData();

        HashMap<String, String> cookie = new HashMap<>();
        // The server reads the session from a cookie named shoptoken, in the same "shoptoken="
        // form that AppTest.signIn stores.
        cookie.put("Cookie", "shoptoken=" + token);
        ServiceResponse<AccountModel> me = ServiceGenerator.createService(ServiceAPI.class, cookie)
                .getMyInformation().execute().body();
        assertEquals(ResponseStatus.SUCCESS, me.getStatus());
        assertEquals("Reza", me.getData().getProfileModel().getFirstName());
        // A freshly registered account has no subscription.
        assertFalse(me.getData().isSubStatus());
    }

    @Test
    public void passwordsTravelInTheFormBodyNotTheUrl() throws Exception {
        ServiceAPI api = ServiceGenerator.createService(ServiceAPI.class);
        // The three calls are only built, never executed: call.request() yields the OkHttp request
        // that would be sent.
        for (Call<?> call : Arrays.<Call<?>>asList(api.login("sara@mail.example", "secret1", null),
                api.changePassword("secret1", "newpass7"), api.accountSetInitialPassword("1234", "S-1", "newpass7"))) {
            String url = call.request().url().toString();
            assertFalse(url, url.contains("secret1") || url.contains("newpass7"));
            Buffer body = new Buffer();
            call.request().body().writeTo(body);
            assertEquals("application/x-www-form-urlencoded", call.request().body().contentType().toString());
            // One pattern covers the lowercase password field of login and the capitalised
            // Password field of the two change calls.
            assertTrue(body.readUtf8().matches(".*(password=secret1|Password=newpass7).*"));
        }
    }

    @Test
    public void headersOfOneServiceStayOffTheNextService() throws Exception {
        signedIn();
        assertEquals(200, ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie())
                .getMyInformation().execute().code());
        // The same endpoint without the cookie gets 401, so the earlier cookie did not stay on the
        // shared builder.
        assertEquals(401, ServiceGenerator.createService(ServiceAPI.class).getMyInformation().execute().code());

        // Clearing the log makes only the requests below count.
        httpLog.clear();
        ServiceGeneratorAVM.createService(ServiceAPI.class, Main.getSessionCookie());
        ServiceGeneratorAVM.createService(ServiceAPI.class).checkAppUpdate("app", 1).execute();
        // Exactly one GET line is expected for the single update check, with the log as the
        // failure message, so the service created with headers just before must leave nothing
        // behind that repeats the request or its log line.
        assertEquals(httpLog.toString(), 1, httpLog.stream().filter(l -> l.startsWith("--> GET")).count());
    }
}
