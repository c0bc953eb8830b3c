package tw.com.gardatro.flow.step;

/** Syncs the week ranking, as {@link BaseStep} does the month's. */
public class BaseSyncStep extends BaseStep {

    @Override
    protected String rankingType() {
        return "week";
    }
}
