package uk.garralix.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;

import org.junit.Test;

import uk.garralix.common.enums.ResponseStatus;
import uk.garralix.common.network.request.RegisterDTO;
import uk.garralix.common.network.response.AccountModel;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.AppTest;

public class ServiceGeneratorTest extends AppTest {

    @Test
    public void registerLoginAndReadMyInformation() throws Exception {
        ServiceAPI api = ServiceGenerator.createService(ServiceAPI.class);
        String email = "reg" + System.nanoTime() + "@mail.example";
        assertEquals(200, api.registerWithEmail(new RegisterDTO().setEmail(email).setPassword("secret1")
                .setFirstName("Reza").setLastName("Amini")).execute().code());
        assertEquals(401, api.login(email, "wrong!!", null).execute().code());
        String token = api.login(email, "secret1", "fcm-1").execute().body().getData();

        HashMap<String, String> cookie = new HashMap<>();
        cookie.put("Cookie", "shoptoken=" + token);
        ServiceResponse<AccountModel> me = ServiceGenerator.createService(ServiceAPI.class, cookie)
                .getMyInformation().execute().body();
        assertEquals(ResponseStatus.SUCCESS, me.getStatus());
        assertEquals("Reza", me.getData().getProfileModel().getFirstName());
        assertFalse(me.getData().isSubStatus());
    }
}
