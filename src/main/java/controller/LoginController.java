/*
 * Signs an account in through the web API's "login" call and, when the network fails, from the
 * answer and password digest stored at its last online sign-in. The queued flow starts with the
 * SignIn step alone, which adds the remaining steps as it runs: after an online sign-in, the
 * catalogue sync and one LoadBookStep per service and sub-account; in every case, a last step
 * whose afterExecute enters the lobby. Any step that throws ends in the flow's onError, which
 * signs the session out and still enters the lobby. The AppSession singleton and DBRunner's
 * offline responses are the state shared between the steps and the session.
 */
package controller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import account.BackupUrlProvider;
import account.SubAccount;
import b8.Logger;
import event.EventType;
import j7.AppSession;
import model.AdItem;
import model.PadAd;
import model.ServiceInfo;
import n7.FlowRequest;
import q7.DownloadManager;
import s7.StepContext;
import task.Task;
import token.LoginToken;
import tw.com.gardatro.db.DBRunner;
import tw.com.gardatro.db.model.Ages;
import tw.com.gardatro.db.model.Content_age_ship;
import tw.com.gardatro.db.model.MonthLikeContent;
import tw.com.gardatro.db.model.News;
import tw.com.gardatro.db.model.PaidContent;
import tw.com.gardatro.db.model.SubCategory;
import tw.com.gardatro.flow.step.LoadBookStep;
import tw.com.gardatro.flow.step.Step;

/**
 * Signs in to the web API and syncs the catalogue into the database, then shows the lobby. Without
 * network, an account signs in with the password of its last sign-in from the answer stored then
 * (offline mode). A failed sign-in leaves nobody signed in; a refusal leaves the server's message
 * under "LoginMessage" for the lobby.
 */
public final class LoginController {

    /** offlineResponse tags of the stored sign-in answer and of its password's digest. */
    static final String OFFLINE_TAG = "login";
    static final String OFFLINE_PASSWORD_TAG = "password";

    private LoginController() {
    }

    /** Forgets the signed-in account. */
    public static void reset() {
        AppSession.getInstance().signedOut();
    }

    /** Queues the sign-in with token and the sync that follows it. */
    public static void login(LoginToken token) {
        // A refusal's message is kept for the lobby; a network failure with no usable offline
        // answer signs out without leaving any message.
        FlowRequest flow = new FlowRequest() {
            @Override
            public void onError(Exception e) {
                AppSession session = AppSession.getInstance();
                session.signedOut();
                if (e instanceof StepContext.RefusedException) {
                    session.putString("LoginMessage", e.getMessage());
                }
                session.enterLobby();
            }
        };
        // Only the sign-in is queued here, because the sync steps depend on the account it
        // returns.
        flow.addStep(new SignIn(token));
        DownloadManager.enqueue(flow);
    }

    /** The sign-in; when online it adds the sync steps after itself. */
    static final class SignIn implements Step<Object, Object> {
        private final LoginToken token;
        /**
         * The flow is set by updateFlow; execute adds steps to it, so it must be set before
         * execute runs.
         */
        private Task<?> flow;

        SignIn(LoginToken token) {
            this.token = token;
        }

        @Override
        public void updateFlow(Task<?> task) {
            flow = task;
        }

        @Override
        public Object execute(Object... params) throws Exception {
            String answer;
            boolean online = true;
            try {
                answer = new StepContext("login").param("account", token.getAccount())
                        .param("password", token.getPassword()).post();
            } catch (StepContext.RefusedException e) {
                throw e;
            } catch (IOException e) {
                Logger.info("sign-in offline: " + e);
                DBRunner db = DBRunner.shareInstance();
                answer = db.getOfflineResponse(token.getAccount(), OFFLINE_TAG);
                // The offline answer is used only when one is stored and the SHA-256 of the
                // password typed matches the stored digest; otherwise the original IOException
                // propagates to onError.
                if (answer.isEmpty() || !digest(token.getPassword())
                        .equals(db.getOfflineResponse(token.getAccount(), OFFLINE_PASSWORD_TAG))) {
                    throw e;
                }
                online = false;
            }
            // The answer is parsed before it is stored, so a malformed answer throws here and is
            // never saved for offline use.
            JSONObject o = new JSONObject(answer);
            BackupUrlProvider account = BackupUrlProvider.parse(o);
            // Only online answers are stored, so an offline sign-in never rewrites the copy it
            // read from.
            if (online) {
                DBRunner.shareInstance().insertOrUpdateOfflineResponse(token.getAccount(), OFFLINE_TAG, answer);
                DBRunner.shareInstance().insertOrUpdateOfflineResponse(token.getAccount(), OFFLINE_PASSWORD_TAG,
                        digest(token.getPassword()));
            }
            AppSession session = AppSession.getInstance();
            session.putString(AppSession.KEY_ACCOUNT, token.getAccount());
            // The password is kept in the settings so that AppSession.login(null) can sign in
            // again with the saved account.
            session.putString(AppSession.KEY_PASSWORD, token.getPassword());
            session.putString("account", account.account); // the login form's prefill, the lobby's logo
            session.signedIn(account, ads(o), padAds(o), online);
            // Splash progress goes to 40 after the sign-in, to 70 after the catalogue sync, and to
            // 100 when enterLobby runs.
            session.post(EventType.SPLASH_PROGRESS, 40f);
            // Offline, nothing is synced or loaded, and only the lobby step follows.
            if (online) {
                flow.addStep(new SyncCatalogue());
                for (ServiceInfo s : account.services) {
                    flow.addStep(new LoadBookStep(s.getId()));
                }
                for (SubAccount s : account.subAccounts) {
                    flow.addStep(new LoadBookStep(s.getId()));
                }
            }
            // This step is added after every sync step; it does no work, and its afterExecute
            // opens the lobby.
            flow.addStep(new Step<Object, Object>() {
                @Override
                public Object execute(Object... p) {
                    return null;
                }

                @Override
                public void afterExecute(Object result) {
                    AppSession.getInstance().enterLobby();
                }
            });
            return account;
        }

        @Override
        public void afterExecute(Object result) {
        }

        /** SHA-256 of the password, in hex: what the offline sign-in compares. */
        static String digest(String password) throws java.security.NoSuchAlgorithmException {
            // A SHA-256 digest is 32 bytes, so the result is 64 hex characters. "%02x" writes a
            // negative byte unsigned, for example -1 becomes "ff", and a small byte keeps its
            // leading zero, for example 10 becomes "0a".
            byte[] d = java.security.MessageDigest.getInstance("SHA-256")
                    .digest(password.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        }

        private static List<AdItem> ads(JSONObject o) throws JSONException {
            List<AdItem> l = new ArrayList<>();
            // A missing "ads" key gives null here, which the loop guard turns into an empty list.
            // An element that is not an object throws a JSONException.
            JSONArray a = o.optJSONArray("ads");
            for (int i = 0; a != null && i < a.length(); i++) {
                l.add(AdItem.parse(a.getJSONObject(i)));
            }
            return l;
        }

        private static List<PadAd> padAds(JSONObject o) throws JSONException {
            List<PadAd> l = new ArrayList<>();
            JSONArray a = o.optJSONArray("padAds");
            for (int i = 0; a != null && i < a.length(); i++) {
                l.add(PadAd.parse(a.getJSONObject(i)));
            }
            return l;
        }
    }

    /** Ages, sub-categories, news, paid contents and the month's picks of the catalogue. */
    static final class SyncCatalogue implements Step<Object, Object> {
        @Override
        public Object execute(Object... params) throws Exception {
            // The session key comes from the account that SignIn has just stored, so this step is
            // valid only after a successful online sign-in.
            StepContext call = new StepContext("catalogue")
                    .param("session", AppSession.getInstance().loginData.getSessionKey());
            call.get();
            // json() reads the answer fetched by the get() call just before it.
            JSONObject o = call.json();
            DBRunner db = DBRunner.shareInstance();

            List<Ages> ages = new ArrayList<>();
            for (JSONObject r : rows(o, "ages")) {
                Ages a = new Ages();
                // A row without an "id" makes getString throw, which fails the whole flow and
                // signs the user out. Missing optional fields become "" or 0 instead.
                a.setId(r.getString("id"));
                a.setName(r.optString("name"));
                a.setSort(r.optInt("sort"));
                ages.add(a);
            }
            db.insertOrUpdateAges(ages);

            List<Content_age_ship> ageShip = new ArrayList<>();
            for (JSONObject r : rows(o, "ageShip")) {
                Content_age_ship a = new Content_age_ship();
                a.setContent_id(r.getString("content_id"));
                a.setAge_id(r.getString("age_id"));
                ageShip.add(a);
            }
            db.insertOrUpdateContentAge(ageShip);

            List<SubCategory> subCategories = new ArrayList<>();
            for (JSONObject r : rows(o, "subCategories")) {
                SubCategory s = new SubCategory();
                s.setId(r.getString("id"));
                s.setName(r.optString("name"));
                s.setCategory(r.optString("category"));
                subCategories.add(s);
            }
            db.insertOrUpdateSubCategory(subCategories);

            List<News> news = new ArrayList<>();
            for (JSONObject r : rows(o, "news")) {
                News n = new News();
                n.setId(r.getString("id"));
                n.setTitle(r.optString("title"));
                n.setPublish_date(r.optString("publish_date"));
                n.setEnd_date(r.optString("end_date"));
                n.setBrief(r.optString("brief"));
                n.setCategory(r.optString("category"));
                n.setImage_url(r.optString("image_url"));
                // Each news item synced is written as unread.
                n.setRead(0);
                news.add(n);
            }
            db.insertOrUpdateNews(news);

            List<PaidContent> paid = new ArrayList<>();
            for (JSONObject r : rows(o, "paid")) {
                PaidContent p = new PaidContent();
                p.setID(r.getString("id"));
                p.setUID(r.getString("uid"));
                paid.add(p);
            }
            db.insertOrUpdatePaid_content(paid);

            List<MonthLikeContent> monthLike = new ArrayList<>();
            for (JSONObject r : rows(o, "monthLike")) {
                MonthLikeContent m = new MonthLikeContent();
                // For month picks, the server's content_id fills the UID and its age_id fills the
                // age.
                m.setUID(r.getString("content_id"));
                m.setAge(r.getString("age_id"));
                m.setCategory(r.optString("category"));
                m.setSubject(r.optString("subject"));
                m.setEight(r.optString("eight"));
                monthLike.add(m);
            }
            db.insertOrUpdateContent_MonthLike(monthLike);
            AppSession.getInstance().post(EventType.SPLASH_PROGRESS, 70f);
            return call;
        }

        /**
         * Returns an empty list when the key is missing, so a catalogue without a section writes
         * an empty list for it.
         */
        private static List<JSONObject> rows(JSONObject o, String key) throws JSONException {
            List<JSONObject> l = new ArrayList<>();
            JSONArray a = o.optJSONArray(key);
            for (int i = 0; a != null && i < a.length(); i++) {
                l.add(a.getJSONObject(i));
            }
            return l;
        }

        @Override
        public void afterExecute(Object result) {
        }
    }
}
