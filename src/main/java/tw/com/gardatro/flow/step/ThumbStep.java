package tw.com.gardatro.flow.step;

import b8.ImageLoader;
import s7.StepContext;

/** Downloads an image from url and stores it under an ImageLoader key; afterExecute gets the key. */
public abstract class ThumbStep implements Step<Object, String> {

    protected final String url;
    protected final String key;

    public ThumbStep(String url, String key) {
        this.url = url;
        this.key = key;
    }

    @Override
    public String execute(Object... params) throws Exception {
        StepContext.download(url, ImageLoader.getFile(key), null);
        ImageLoader.invalidate(key);
        return key;
    }
}
