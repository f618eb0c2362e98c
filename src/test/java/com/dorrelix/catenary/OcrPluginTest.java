/*
 * Runs recognizeText through OcrExample's helper on an upside-down ticket image. Unlocked, the
 * plug-in should pick rotation 180 out of four scored candidates. Locked, it should try rotation 0
 * alone. Missing, blank or undecodable images should be rejected with fixed messages.
 */
package com.dorrelix.catenary;

import static com.dorrelix.catenary.OcrExample.recognizeText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.getcapacitor.JSObject;
import java.util.Base64;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OcrPluginTest {
    private String sample() throws Exception {
        // Loads the PNG from the root of the test classpath and sends it as bare base64, the form
        // a web page would pass.
        return Base64.getEncoder().encodeToString(getClass().getResourceAsStream("/ticket-upside-down.png").readAllBytes());
    }

    @Test
    public void upsideDownTicketResolvesAtRotation180() throws Exception {
        JSObject result = recognizeText(new JSObject().put("image", sample())).getResult();
        assertEquals(180, result.getInt("rotation"));
        String text = result.getString("text");
        // The message argument prints the whole recognized text when one of the phrases is
        // missing.
        assertTrue(text, text.contains("作业范围") && text.contains("作业内容") && text.contains("K12+300"));
        JSONObject line = result.getJSONArray("lines").getJSONObject(0);
        assertTrue(line.toString(), line.getInt("right") > line.getInt("left") && line.getInt("bottom") > line.getInt("top"));
        JSONArray candidates = result.getJSONArray("candidates");
        assertEquals(4, candidates.length());
        // 90 turns the 525 x 139 ticket on its side.
        assertEquals(139, candidates.getJSONObject(1).getInt("width"));
        for (int i = 0; i < 4; i++) {
            // No candidate may outscore the result, so the reported rotation carries the top
            // score; ties still pass.
            assertTrue(candidates.getJSONObject(i).getInt("score") <= result.getInt("score"));
        }
    }

    @Test
    public void lockRotationReadsADataUrlAtRotation0Only() throws Exception {
        // A data: URL prefix must be accepted as well as bare base64. When locked, the upside-down
        // image still comes back at rotation 0 as the only candidate.
        JSObject options = new JSObject().put("image", "data:image/png;base64," + sample()).put("lockRotation", Boolean.TRUE);
        JSObject result = recognizeText(options).getResult();
        assertEquals(0, result.getInt("rotation"));
        assertEquals(1, result.getJSONArray("candidates").length());
    }

    @Test
    public void rejectsMissingBlankAndUndecodableImages() {
        assertEquals("image is required", recognizeText(new JSObject()).getErrorMessage());
        // A lone space counts as missing.
        assertEquals("image is required", recognizeText(new JSObject().put("image", " ")).getErrorMessage());
        String notImage = Base64.getEncoder().encodeToString("not an image".getBytes());
        assertEquals("Cannot decode image", recognizeText(new JSObject().put("image", notImage)).getErrorMessage());
    }
}
