// Replacement for com.gu:option (not served here): a function that returns nothing.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
