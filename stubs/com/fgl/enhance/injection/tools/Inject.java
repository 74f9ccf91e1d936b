// Stand-in for the Enhance SDK's injection marker (not served here): an annotation that the build ignores.
package com.fgl.enhance.injection.tools;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface Inject {
    InsertionLocation insertion();

    InjectionMethod method();
}
