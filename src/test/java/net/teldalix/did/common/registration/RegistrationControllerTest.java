package net.teldalix.did.common.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyxtera.did.sdk.data.local.persistence.api.PersistenceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.qr_auth.task.EnrollmentTask;
import net.teldalix.did.stubs.server.AuthServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationControllerTest {

    private final List<String> responseCodes = new ArrayList<>();
    private AuthServer server;
    private Context context;
    private RegistrationController registrationController;

    @Before
    public void setUp() throws IOException {
        server = new AuthServer(0);
        server.start();
        context = RuntimeEnvironment.getApplication();
        PersistenceFactory.getNewPersistenceInstance(context).put("registration_id", "push-id");
        registrationController = SdkInjector.getSdkInjector(context).buildRegistrationController();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void register(String code) {
        EnrollmentTask task = new EnrollmentTask(context, server.getRegistrationUrl(code), 0, responseCodes::add, registrationController);
        task.validateServerResponse(task.connectionRequest());
    }

    private int accountCount() {
        return SdkInjector.getSdkInjector(context).buildAccountController().getAccounts().size();
    }

    @Test
    public void unknownCodeIsNotFoundAndAddsNoAccount() {
        register("123456789");

        assertEquals(Arrays.asList(AuthServer.ACTIVATION_CODE_NOT_FOUND), responseCodes);
        assertEquals(0, accountCount());
    }

    @Test
    public void usedCodeIsAlreadyUsedAndAddsNoAccount() {
        String code = server.issueRegistrationCode("Bank");

        register(code);
        register(code);

        assertEquals(Arrays.asList(AuthServer.SUCCESS, AuthServer.ACTIVATION_CODE_ALREADY_USED), responseCodes);
        assertEquals(1, accountCount());
    }
}
