/*
 * Posts a feedback entry (message, category, email, offer id and source) as JSON to the feedback
 * path with no callback, so the outcome is only logged.
 */
package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.sdk.models.Feedback;

import org.json.JSONObject;

/**
 * POST {base}feedback: {"message","category","email","offerId","source"}.
 */
public final class SubmitFeedbackTask extends UploadTask {
    private final Feedback feedback;

    public SubmitFeedbackTask(Context context, Feedback feedback) {
        super(context, "feedback", null);
        this.feedback = feedback;
    }

    @Override
    protected String getBody() {
        try {
            return new JSONObject().put("message", feedback.getMessage()).put("category", feedback.getCategory())
                    .put("email", feedback.getEmail()).put("offerId", feedback.getOfferId())
                    .put("source", feedback.getSource()).toString();
        } catch (Exception e) {
            // On a JSON failure the body is an empty object instead of an exception.
            return "{}";
        }
    }
}
