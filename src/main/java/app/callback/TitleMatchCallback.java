package app.callback;

import java.io.IOException;

import app.ui.SubtitleController;
import app.ui.SubtitleHelper;
import app.ui.TextFetcher;

/**
 * Text fetcher handed to the title lookup by kind. Kind 26 (the subtitle search) reads the answer
 * pages through the subtitle controller's activity, stopping when the controller has stopped.
 */
public final class TitleMatchCallback implements TextFetcher {
    public final Object target;
    public final int kind;

    public TitleMatchCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final String fetch(String url) throws IOException, InterruptedException {
        switch (kind) {
            default: {
                SubtitleController controller = (SubtitleController) target;
                if (controller.stopped || Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                return SubtitleHelper.fetchWithRetry(2200000, controller.activity, url);
            }
        }
    }
}
