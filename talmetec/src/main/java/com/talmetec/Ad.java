/*
 * Abstract base for ad models, generic in the parser type of the creative. Subclasses supply the
 * type id, the opt-out flag, the parser class and the prepare step. findCreativeParserClass
 * recovers the parser class from a subclass's generic declaration at run time.
 */
package com.talmetec;

import android.content.Context;
import android.support.annotation.NonNull;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of every ad model. P is the parser of the ad's creative.
 */
public abstract class Ad<P extends AdParser> {

    public abstract int getAdTypeId();

    public abstract boolean containsOptOut();

    public abstract Class<? extends P> getParser();

    public abstract boolean prepare(@NonNull Context context);

    /**
     * The type argument of the class's generic superclass, null when obfuscation removed the signature.
     */
    static Class<?> findCreativeParserClass(Class<?> adClass) {
        // Only the direct superclass is read. For X extends Ad<P> the result is P, but a class one
        // level further down, or a type-variable argument, gives null.
        Type superclass = adClass.getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            if (argument instanceof Class) {
                return (Class<?>) argument;
            }
        }
        return null;
    }
}
