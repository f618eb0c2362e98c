package com.dorrelix.catenary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Does Capacitor's part for one call, with Robolectric as Android: sends the image file named by
// -Dimage as base64 (and -DlockRotation when given), calls recognizeText and prints the JSON that
// the plug-in resolved, or its rejection message. Surefire's test run skips it by its name.
// mvn -q test -Dtest=OcrExample -Dimage=ticket.png -DlockRotation=true
@RunWith(RobolectricTestRunner.class)
public class OcrExample {
    static PluginCall recognizeText(JSObject options) {
        PluginCall call = new PluginCall(options);
        new OcrPlugin().recognizeText(call);
        // The Task listeners run on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return call;
    }

    @Test
    public void run() throws Exception {
        JSObject options = new JSObject().put("image", Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(System.getProperty("image")))));
        if (System.getProperty("lockRotation") != null) {
            options.put("lockRotation", (Object) Boolean.getBoolean("lockRotation"));
        }
        PluginCall call = recognizeText(options);
        System.out.println(call.getResult() == null ? call.getErrorMessage() : call.getResult().toString(2));
    }
}
