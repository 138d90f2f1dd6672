package com.veldatro.plugins.utilities;

/**
 * Marker shared by the plug-in classes that write debug logs.
 */
public interface RGDebugTags {
}
