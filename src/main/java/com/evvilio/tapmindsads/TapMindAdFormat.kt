package com.evvilio.tapmindsads

/** Banner formats and their sizes in dp. */
enum class TapMindAdFormat(val width: Int, val height: Int) {
    BANNER(320, 50),
    MREC(300, 250),
    LEADER(728, 90)
}
