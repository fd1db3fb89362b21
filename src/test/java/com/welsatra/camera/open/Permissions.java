/*
 * Grants every uses-permission the manifest names before the application exists, by reading
 * src/main/AndroidManifest.xml as text and handing the names to ShadowInstrumentation.
 */
package com.welsatra.camera.open;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part for tests and the start runner: grants the manifest's permissions before the
 * application is created (the class or test needs @LazyApplication(LazyLoad.ON)), as for a user
 * who allowed them earlier. CameraApplication reads the phone-status permission in onCreate.
 */
public final class Permissions {
    /**
     * Holds one static method; never instantiated.
     */
    private Permissions() {
    }

    /** Grants each uses-permission of the manifest before the application is created. */
    public static void grantManifestPermissions() throws Exception {
        // The path is relative to the working directory, so the run must start in the module's
        // folder; a missing file throws out of the call.
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        // Matches only this exact text: '<uses-permission
        // android:name="android.permission.CAMERA"/>' yields android.permission.CAMERA.
        Matcher m = Pattern.compile("uses-permission android:name=\"([^\"]+)\"").matcher(manifest);
        List<String> permissions = new ArrayList<>();
        while (m.find()) permissions.add(m.group(1));
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        // The method is looked up by reflection and made accessible, so it is called whatever its
        // access.
        Method grant = ShadowInstrumentation.class.getDeclaredMethod("grantPermissions", String[].class);
        grant.setAccessible(true);
        // Cast to Object so the array goes as the method's single argument and not spread as
        // varargs.
        grant.invoke(instrumentation, (Object) permissions.toArray(new String[0]));
    }

}
