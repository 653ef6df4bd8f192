/*
 * Starts the ReplacementServer that the tests talk to, one per JVM, and offers sign-up and sign-in
 * through the app's own request classes. get() keeps a single live server across Robolectric
 * sandboxes by storing the stop action in System properties, which every sandbox shares. signUp
 * calls signIn, so each sign-up also returns a signed-in user from a fresh device.
 */
package com.ixtazo.piebudget.server;

import android.util.Base64;

import com.ixtazo.piebudget.model.Device;
import com.ixtazo.piebudget.model.Invite;
import com.ixtazo.piebudget.model.User;
import com.ixtazo.piebudget.request.SignInRequest;
import com.ixtazo.piebudget.request.SignUpRequest;

import java.io.IOException;
import java.net.URI;
import java.util.UUID;

/**
 * The replacement server the tests talk to, started on the free port that the build put in the
 * app's piebudget.baseUrl setting. Robolectric loads this class once for each of its sandboxes (a
 * test in NATIVE graphics has its own), so the port passes to the sandbox asking, stopping the
 * server of the one before.
 */
public final class TestServer {
    /**
     * Static fields belong to this sandbox's copy of the class; the property "piebudget.server" is
     * the shared record of which copy owns the running server.
     */
    private static ReplacementServer server;
    private static Runnable stop;

    public static synchronized ReplacementServer get() throws IOException {
        Object current = System.getProperties().get("piebudget.server");
        // A new server is needed when this copy has none yet or when the shared property holds
        // another copy's stop action.
        if (server == null || current != stop) {
            // Another sandbox's server is stopped first so that the new one can bind the same
            // port.
            if (current instanceof Runnable) {
                ((Runnable) current).run();
            }
            // The port is taken from piebudget.baseUrl, which is also what the app's requests use,
            // so both ends agree.
            server = new ReplacementServer(URI.create(System.getProperty("piebudget.baseUrl")).getPort());
            stop = server::stop;
            // Publishing this copy's stop action lets the next sandbox recognise and shut down
            // this server.
            System.getProperties().put("piebudget.server", stop);
        }
        return server;
    }

    /** Signs a new user up with the app's own request and signs them in on a new device. */
    public static User signUp(String email) throws Exception {
        User user = new User();
        user.setEmail(email);
        user.setFirstName("Ann");
        user.setLastName("Lee");
        // The password is sent Base64-encoded without line breaks, the same encoding signIn uses,
        // so the two match on the server.
        user.setPassword(Base64.encodeToString("secret1".getBytes(), Base64.NO_WRAP));
        new SignUpRequest(user).loadDataFromNetwork();
        // Passing null as localId signs in with no local user id.
        return signIn(email, "secret1", null);
    }

    /** Signs in with the app's own request, as a new device. */
    public static User signIn(String email, String password, String localId) throws Exception {
        Device device = new Device();
        // A random serial makes every call a different device, so two sign-ins of one email act as
        // two devices.
        device.setDeviceSn(UUID.randomUUID().toString());
        device.setType("android");
        User user = new User();
        user.setEmail(email);
        user.setId(localId);
        user.setPassword(Base64.encodeToString(password.getBytes(), Base64.NO_WRAP));
        return new SignInRequest(device, new Invite(), user).loadDataFromNetwork();
    }

}
