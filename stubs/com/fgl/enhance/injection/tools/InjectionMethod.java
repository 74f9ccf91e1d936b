// Stand-in for the Enhance SDK (not served here): how an injected call is added.
package com.fgl.enhance.injection.tools;

public enum InjectionMethod {
    INSERT_OR_APPEND
}
