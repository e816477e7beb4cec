/*
 * Declares callbacks to decide whether a job id should be retried, to handle an intent, and to
 * report a finished job with its retry flag.
 */
package app.service;

import android.app.job.JobParameters;
import android.content.Intent;

public interface JobCompletionHandler {
    boolean shouldRetry(int jobId);

    void handleIntent(Intent intent);

    void jobFinished(JobParameters params, boolean retriedJob);
}
