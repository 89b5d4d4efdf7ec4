package com.sap.xscript.core;

public abstract class CheckProperty {

    /**
    Intrinsic function which raises an exception if a property is not initialized.
    **/
    public static <T> T isDefined(Object owner,
            String name,
            T value) {
        // Returns a non-null value unchanged, so getters can wrap a field read in one call. A null
        // owner leaves the name exactly as passed.
        if (value == null) {
            if (owner != null) {
                String className = owner.getClass().getName();
                // Qualify the property name (text after the last dot) with the owner's runtime class name.
                className += "." + StringFunction.afterLast(name, ".");
                name = className;
            }
            throw UndefinedException.withMessage(name);
        }
        return value;
    }

}
