/*
 * Marker type: an AdParser for overlay ads that adds no methods.
 */
package com.talmetec;

public interface OverlayParser extends AdParser {
}
