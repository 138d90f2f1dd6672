/*
 * Generic callback shapes passed between networks and helpers: one for a result or an error, and
 * one for an error only.
 */
package com.tellalin.sdk.listeners;

public final class Callbacks {
    private Callbacks() {
    }

    public interface WithSuccessAndFailure<S, F> {
        void onSuccess(S result);

        void onFailure(F error);
    }

    public interface WithOnlyFailure<F> {
        void onFailure(F error);
    }
}
