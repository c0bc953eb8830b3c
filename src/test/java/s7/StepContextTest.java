package s7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import account.BackupUrlProvider;
import model.BookBrief;
import tw.com.gardatro.flow.step.ContentStep;
import tw.com.gardatro.stub.WebApiData;
import tw.com.gardatro.stub.WebApiServer;

/** The app's web API calls against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class StepContextTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WebApiServer server;

    @Before
    public void startServer() throws Exception {
        server = WebApiData.start(RuntimeEnvironment.getApplication(), tmp.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String signIn(String password) throws Exception {
        return new StepContext("login").param("account", "reader").param("password", password).post();
    }

    @Test
    public void signInAnswersTheAccountAndRefusesAWrongPassword() throws Exception {
        BackupUrlProvider account = BackupUrlProvider.parse(new JSONObject(signIn("secret")));
        assertEquals("reader", account.account);
        assertEquals("Reader", account.displayName);
        assertEquals("kid1", account.subAccounts.get(0).getId());
        assertEquals("svc1", account.services.get(0).getId());
        assertFalse(account.getSessionKey().isEmpty());

        try {
            signIn("guess");
            fail("a wrong password signed in");
        } catch (StepContext.RefusedException e) {
            assertEquals(401, e.status);
            assertEquals("帳號或密碼錯誤", e.getMessage());
        }
    }

    @Test
    public void aBriefIsReadAndARefusedDownloadLeavesNoFile() throws Exception {
        Object brief = new ContentStep("b1") {
            @Override
            public void afterExecute(Object result) {
            }
        }.execute();
        BookBrief b = BookBrief.parse(brief.toString());
        assertEquals("Story One", b.getTitle());
        assertTrue(b.getThumbUrl().startsWith(server.getBaseUrl()));

        String key = new JSONObject(signIn("secret")).getString("sessionKey");
        File dest = tmp.newFile("b3.zip");
        dest.delete();
        try {
            new StepContext("book").param("id", "b3").param("session", key).download(dest, null);
            fail("a book the account may not read was sent");
        } catch (StepContext.RefusedException e) {
            assertEquals(403, e.status);
        }
        assertFalse(dest.exists());
        assertFalse(new File(dest.getPath() + ".part").exists());
    }
}
