/*
 * Feeds hand-written reply strings to LoginResultWS and UserOneWS and checks the beans that
 * getBean builds. The cases are a full success reply, a reply missing optional keys, replies that
 * are an exception envelope or not JSON at all, and a single-user reply whose user has no id.
 */
package com.solnovik.confpal.c.model.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.solnovik.confpal.c.model.LoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login reply parsing that logging in and the data loads rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginResultWSTest {

    @Test
    public void fullReplyFillsResultUsersAndNestedUser() {
        // The single user is nested twice, as user.response.user, so the parser must unwrap both
        // levels to reach the id and first name checked below.
        String json = "{\"response\":{\"result\":1,\"message\":\"ok\",\"ticket\":\"t-42\",\"changepwd\":1,"
                + "\"users\":[{\"id\":7,\"email\":\"a@b.c\"},{\"id\":8,\"email\":\"d@e.f\"}],"
                + "\"user\":{\"response\":{\"user\":{\"id\":7,\"email\":\"a@b.c\",\"firstName\":\"Ada\"}}}}}";
        LoginResult r = new LoginResultWS(json).getBean();
        assertEquals(1, r.getResult());
        assertEquals("t-42", r.getTicket());
        // The reply key changepwd is read back through getForceChangePwd.
        assertEquals(1, r.getForceChangePwd());
        assertEquals(2, r.getUsers().size());
        assertEquals(8, r.getUsers().get(1).getId());
        assertEquals(7, r.getUser().getId());
        assertEquals("Ada", r.getUser().getFirstName());
    }

    @Test
    public void missingOptionalKeysLeaveDefaults() {
        // An empty users array is expected to give a null list rather than an empty one, and a
        // missing changepwd reads 0.
        LoginResult r = new LoginResultWS("{\"response\":{\"result\":-1,\"message\":\"wrong password\",\"users\":[]}}").getBean();
        assertEquals(-1, r.getResult());
        assertEquals("wrong password", r.getMessage());
        assertEquals(0, r.getForceChangePwd());
        assertNull(r.getUsers());
        assertNull(r.getUser());
    }

    @Test
    public void replyWithoutResponseOrNotJsonGivesNoBean() {
        // An exception envelope and a body that is not JSON both give a null bean instead of an
        // exception.
        assertNull(new LoginResultWS("{\"exception\":{\"message\":\"x\"}}").getBean());
        assertNull(new LoginResultWS("<html>").getBean());
    }

    @Test
    public void oneUserReplyWithoutIdIsDropped() {
        UserOneWS full = new UserOneWS("{\"response\":{\"user\":{\"id\":5,\"lastName\":\"Lovelace\"}}}");
        assertNotNull(full.getBean());
        assertEquals("Lovelace", full.getBean().getLastName());
        // The same shape as the reply above but without an id gives a null bean.
        assertNull(new UserOneWS("{\"response\":{\"user\":{\"lastName\":\"NoId\"}}}").getBean());
    }
}
