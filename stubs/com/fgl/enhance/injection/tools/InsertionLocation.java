// Stand-in for the Enhance SDK (not served here): where an injected call stands in its method.
package com.fgl.enhance.injection.tools;

public enum InsertionLocation {
    AFTER_SUPER, START_OF_METHOD
}
