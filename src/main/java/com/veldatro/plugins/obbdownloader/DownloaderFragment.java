/*
 * A dialog that builds its own layout in code: a status line above a horizontal progress bar. The
 * activity forwards the download service's callbacks to the three public methods. Each method
 * first checks that the views exist, because callbacks can arrive before onCreateView has run. The
 * bar starts indeterminate and switches to a 0–100 percentage once a total size is known.
 */
package com.veldatro.plugins.obbdownloader;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

/**
 * Download dialog of OBBDownloaderActivity: shows the state and progress the download service
 * reports; when the download completes it closes the activity so the game goes on.
 */
public class DownloaderFragment extends DialogFragment {
    private TextView statusText;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog cannot be dismissed with back or an outside tap; it goes away only when the
        // activity finishes.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The padding is 16 density-independent pixels converted to pixels. At density 2.0 that
        // gives 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        statusText = new TextView(getActivity());
        statusText.setText("Preparing the download of the game's data…");
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        // The bar stays indeterminate until onDownloadProgress reports a positive total, or until
        // the licence check fails.
        progressBar.setIndeterminate(true);
        layout.addView(statusText);
        layout.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * The dialog sends no requests of its own (the activity asks the service to go on), so it only
     * shows that the service answered.
     */
    public void onServiceConnected(IDownloaderService service) {
        if (statusText != null) {
            statusText.setText("Connected to the download service");
        }
    }

    public void onDownloadStateChanged(int newState) {
        // Without the view nothing can be shown, so early state changes are dropped rather than
        // queued.
        if (statusText == null) {
            return;
        }
        switch (newState) {
            case IDownloaderClient.STATE_CONNECTING:
                statusText.setText("Connecting…");
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                statusText.setText("Downloading the game's data…");
                break;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                statusText.setText("Download paused");
                break;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                // The bar stops animating so the failure does not look like a download still in
                // progress.
                progressBar.setIndeterminate(false);
                statusText.setText("Download failed: the store could not confirm the licence of this game.");
                break;
            case IDownloaderClient.STATE_COMPLETED:
                statusText.setText("Download complete");
                // Once the download completes the activity is closed. getActivity() is null when
                // the fragment is detached, in which case nothing is finished.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            default:
                statusText.setText("Download state: " + newState);
                break;
        }
    }

    public void onDownloadProgress(DownloadProgressInfo progress) {
        // A total of zero or less is ignored, which also prevents division by zero.
        if (progressBar == null || progress.mOverallTotal <= 0) {
            return;
        }
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        // The percentage is computed in long arithmetic before the cast. For example, 250 000 of 1
        // 000 000 bytes gives 25.
        progressBar.setProgress((int) (progress.mOverallProgress * 100 / progress.mOverallTotal));
    }
}
