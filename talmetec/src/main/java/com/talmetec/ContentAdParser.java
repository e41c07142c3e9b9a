/*
 * Marks an AdParser for content ads without adding any methods.
 */
package com.talmetec;

public interface ContentAdParser extends AdParser {
}
