package io.flier.activities;

import org.junit.Test;
import org.robolectric.Robolectric;

import io.flier.FlierTestCase;
import io.flier.fragmentholders.MainHolder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs A (shared/jobs.md 1-13): start and account. */
public class AccountJobsTest extends FlierTestCase
{
    @Test
    public void startShowsLoginWithoutTokensAndMainHolderWithThem() throws Exception
    {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(io.flier.flierapp.R.id.act_login_btn_have_account));

        storeTokens(newAccount("Ann Start"));
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertTrue(again.isFinishing());
        MainHolder main = started(MainHolder.class, again);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("con.container.932") != null);
    }
}
