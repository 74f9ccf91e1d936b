// Stand-in for the Enhance SDK (not served here): the markers around injected calls do nothing.
package com.fgl.enhance.injection.tools;

public final class InjectionUtils {
    private InjectionUtils() {
    }

    public static void START_INJECTION() {
    }

    public static void END_INJECTION() {
    }
}
