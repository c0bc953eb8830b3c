package tw.com.gardatro.flow.step;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import j7.AppSession;
import s7.StepContext;
import tw.com.gardatro.db.DBRunner;
import tw.com.gardatro.db.model.Ranking;

/**
 * Syncs the month ranking: fetches it from the web API and replaces the month rows of the ranking
 * table. afterExecute gets the call's {@link StepContext}. {@link BaseSyncStep} does the same for the
 * week.
 */
public class BaseStep implements Step<Object, StepContext> {

    protected String rankingType() {
        return "month";
    }

    @Override
    public StepContext execute(Object... params) throws Exception {
        StepContext call = new StepContext("ranking").param("type", rankingType())
                .param("session", AppSession.getInstance().loginData.getSessionKey());
        call.get();
        JSONArray a = call.json().getJSONArray("ranking");
        List<Ranking> rankings = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Ranking r = new Ranking();
            r.setType(rankingType());
            r.setContent_id(o.getString("content_id"));
            r.setSort(o.getInt("sort"));
            rankings.add(r);
        }
        if ("week".equals(rankingType())) {
            DBRunner.shareInstance().cleanAndInsertWeekRanking(rankings);
        } else {
            DBRunner.shareInstance().cleanAndInsertMonthRanking(rankings);
        }
        return call;
    }

    @Override
    public void afterExecute(StepContext context) throws Exception {
    }
}
