/*
 * A marker interface that bounds Ad's parser type and declares no methods.
 */
package com.talmetec;

public interface AdParser {
}
