// Replacement for com.gu:option (no registry here serves it), which the DirectoryChooser library
// calls: a value that may be missing, with the members that library uses.
package com.gu.option;

import java.util.NoSuchElementException;

public final class Option<T> {
    private static final Option<?> NONE = new Option<>(null);
    private final T value;

    private Option(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Option<T> none() {
        return (Option<T>) NONE;
    }

    public static <T> Option<T> some(T value) {
        if (value == null) {
            throw new IllegalArgumentException("some() needs a value");
        }
        return new Option<>(value);
    }

    public static <T> Option<T> option(T value) {
        return value == null ? Option.<T>none() : new Option<>(value);
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("none has no value");
        }
        return value;
    }

    public void foreach(UnitFunction<? super T> function) {
        if (value != null) {
            function.apply(value);
        }
    }
}
