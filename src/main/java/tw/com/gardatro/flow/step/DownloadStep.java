/*
 * execute hands url and a File for destPath to StepContext.download, with a null third argument,
 * and returns the File that the call gives back. afterExecute does nothing with it.
 */
package tw.com.gardatro.flow.step;

import java.io.File;

import s7.StepContext;

/** Downloads url into the file at destPath; afterExecute gets that file. */
public class DownloadStep implements Step<Object, File> {

    public final String url;
    protected final String destPath;

    public DownloadStep(String url, String destPath) {
        this.url = url;
        this.destPath = destPath;
    }

    @Override
    public File execute(Object... params) throws Exception {
        return StepContext.download(url, new File(destPath), null);
    }

    @Override
    public void afterExecute(File target) throws Exception {
    }
}
