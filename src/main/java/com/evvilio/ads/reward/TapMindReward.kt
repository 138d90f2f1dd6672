package com.evvilio.ads.reward

/**
 * Represents a reward from a rewarded ad in the adapter.
 */
interface TapMindReward {
    val label: String
    val amount: Int

    companion object {
        /**
         * Fallback values for a reward when no label or amount is supplied.
         */
        const val DEFAULT_LABEL = ""
        const val DEFAULT_AMOUNT = 0
    }
}
