// Stand-in for Google Tag Manager (not served): a loaded container, here only its function-call tag callback type.
package com.google.android.gms.tagmanager;

import java.util.Map;

public class Container {
    /** Runs when the container fires a function-call tag, with the tag's parameters. */
    public interface FunctionCallTagCallback {
        void execute(String tagName, Map<String, Object> parameters);
    }
}
