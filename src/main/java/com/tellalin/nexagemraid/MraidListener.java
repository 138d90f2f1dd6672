package com.tellalin.nexagemraid;

/**
 * Receives the MRAID bridge's calls from a creative.
 */
public interface MraidListener {
}
