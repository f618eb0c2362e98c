/*
 * Recognizes text in a base64 image for a Capacitor `Ocr` call with ML Kit's Chinese recognizer,
 * optionally trying four rotations. `recognizeText` decodes the bitmap and starts a chain in which
 * each rotation's success or failure listener calls `recognizeBestRotation` for the next index, so
 * only one recognition runs at a time. Each result becomes an `OcrCandidate` holding line and
 * element boxes plus a keyword-weighted score. The call resolves once, with the top-scoring
 * candidate and every successful candidate, after which the shared recognizer is closed.
 */
package com.dorrelix.catenary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Base64;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;

@CapacitorPlugin(name = "Ocr")
public class OcrPlugin extends Plugin {
    @PluginMethod
    public void recognizeText(final PluginCall call) {
        String image = call.getString("image");
        // A blank or whitespace-only string is rejected before any decoding is attempted.
        if (image == null || image.trim().isEmpty()) {
            call.reject("image is required");
            return;
        }

        try {
            byte[] imageBytes = decodeImage(image);
            // `decodeByteArray` returns null instead of throwing when the bytes are not a
            // supported image format.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            if (bitmap == null) {
                call.reject("Cannot decode image");
                return;
            }

            // One recognizer is shared by every rotation in this call and is closed only when the
            // chain finishes.
            TextRecognizer recognizer = TextRecognition.getClient(new ChineseTextRecognizerOptions.Builder().build());
            // `Boolean.TRUE.equals` treats a missing or null option as false.
            boolean lockRotation = Boolean.TRUE.equals(call.getBoolean("lockRotation", false));
            // Rotation 0 comes first, and ties keep the earlier candidate, so the unrotated image
            // wins equal scores.
            int[] rotations = lockRotation ? new int[] { 0 } : new int[] { 0, 90, 180, 270 };
            // The chain runs asynchronously, so this catch only sees synchronous failures such as
            // a Base64 `IllegalArgumentException`. Failures inside the listeners are not caught
            // here.
            recognizeBestRotation(call, recognizer, bitmap, rotations, 0, null, new JSArray());
        } catch (Exception error) {
            call.reject("OCR failed: " + error.getMessage(), error);
        }
    }

    // Accepts plain base64 or a data URL ("data:...;base64,<payload>").
    private byte[] decodeImage(String image) {
        String payload = image;
        // Only the first comma is treated as the separator, which is enough because plain base64
        // never contains one.
        int commaIndex = image.indexOf(',');
        if (commaIndex >= 0) {
            payload = image.substring(commaIndex + 1);
        }
        return Base64.decode(payload, Base64.DEFAULT);
    }

    // Runs OCR for each rotation in turn and resolves with the highest-scoring result.
    private void recognizeBestRotation(
        final PluginCall call,
        final TextRecognizer recognizer,
        final Bitmap source,
        final int[] rotations,
        final int index,
        final OcrCandidate best,
        final JSArray candidates
    ) {
        // `best` stays null only if every rotation failed, in which case empty defaults are
        // returned with no `score` key.
        if (index >= rotations.length) {
            JSObject response = best == null ? new JSObject() : best.toJsObject();
            if (best == null) {
                response.put("text", "");
                response.put("lines", new JSArray());
                response.put("elements", new JSArray());
                response.put("rotation", 0);
                response.put("width", 0);
                response.put("height", 0);
            }
            // `candidates` holds only rotations that succeeded, in the order they were tried.
            response.put("candidates", candidates);
            recognizer.close();
            call.resolve(response);
            return;
        }

        Bitmap bitmap = rotateBitmap(source, rotations[index]);
        // The bitmap is already physically rotated, so ML Kit is told rotation 0 and boxes come
        // back in the rotated frame.
        InputImage inputImage = InputImage.fromBitmap(bitmap, 0);
        recognizer
            .process(inputImage)
            .addOnSuccessListener(result -> {
                OcrCandidate current = buildCandidate(result, rotations[index], bitmap.getWidth(), bitmap.getHeight());
                candidates.put(current.toJsObject());
                // The comparison is `>=`, so a later rotation must score strictly higher to
                // replace the current best. On failure, the next step keeps the previous best and
                // adds no candidate.
                OcrCandidate nextBest = best != null && best.score >= current.score ? best : current;
                recognizeBestRotation(call, recognizer, source, rotations, index + 1, nextBest, candidates);
            })
            .addOnFailureListener(error ->
                recognizeBestRotation(call, recognizer, source, rotations, index + 1, best, candidates)
            );
    }

    /**
     * For 90 or 270 degrees the result has width and height swapped, which is why the candidate
     * records the rotated bitmap's size. For 0 the source is returned as is, without a copy.
     */
    private Bitmap rotateBitmap(Bitmap source, int degrees) {
        if (degrees == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private OcrCandidate buildCandidate(Text result, int rotation, int width, int height) {
        String text = result == null ? "" : result.getText();
        JSArray lines = new JSArray();
        JSArray elements = new JSArray();
        if (result != null) {
            // `blockIndex` counts across the whole result, `lineIndex` restarts in each block, and
            // `elementIndex` restarts in each line.
            int blockIndex = 0;
            for (Text.TextBlock block : result.getTextBlocks()) {
                int lineIndex = 0;
                for (Text.Line line : block.getLines()) {
                    Rect box = line.getBoundingBox();
                    JSObject item = new JSObject();
                    item.put("text", line.getText());
                    item.put("blockIndex", blockIndex);
                    item.put("lineIndex", lineIndex);
                    // When there is no bounding box, the coordinate and centre keys are left out
                    // rather than set to zero.
                    if (box != null) {
                        item.put("left", box.left);
                        item.put("top", box.top);
                        item.put("right", box.right);
                        item.put("bottom", box.bottom);
                        // The centre is computed in double precision, so left 10 and right 25 give
                        // 17.5, not 17.
                        item.put("centerX", (box.left + box.right) / 2.0);
                        item.put("centerY", (box.top + box.bottom) / 2.0);
                    }
                    lines.put(item);

                    int elementIndex = 0;
                    for (Text.Element element : line.getElements()) {
                        Rect elementBox = element.getBoundingBox();
                        JSObject elementItem = new JSObject();
                        elementItem.put("text", element.getText());
                        elementItem.put("blockIndex", blockIndex);
                        elementItem.put("lineIndex", lineIndex);
                        elementItem.put("elementIndex", elementIndex);
                        if (elementBox != null) {
                            elementItem.put("left", elementBox.left);
                            elementItem.put("top", elementBox.top);
                            elementItem.put("right", elementBox.right);
                            elementItem.put("bottom", elementBox.bottom);
                        }
                        elements.put(elementItem);
                        elementIndex++;
                    }
                    lineIndex++;
                }
                blockIndex++;
            }
        }
        return new OcrCandidate(text, lines, elements, rotation, scoreOcrText(text), width, height);
    }

    // Heuristic score: text length plus bonuses for expected work-ticket keywords.
    private int scoreOcrText(String text) {
        // Whitespace is stripped so keywords split by line breaks still match. For example, `K12+
        // 345` becomes `K12+345`.
        String compact = text == null ? "" : text.replaceAll("\\s+", "");
        // The length is capped at 2000, so long text alone can never outweigh one 3000-point
        // keyword.
        int score = Math.min(compact.length(), 2000);
        if (compact.contains("作业范围")) {
            score += 3000;
        }
        if (compact.contains("作业内容")) {
            score += 3000;
        }
        if (compact.contains("工作票")) {
            score += 1200;
        }
        if (compact.contains("接触网")) {
            score += 1000;
        }
        if (compact.contains("电力")) {
            score += 700;
        }
        if (compact.contains("京包客专")) {
            score += 700;
        }
        if (compact.contains("号杆")) {
            score += 600;
        }
        // Worked example: compact text `K12+345` has length 7 and matches this pattern, giving
        // 907. The pattern also matches inside longer digit runs such as `K12+3456`.
        if (compact.matches(".*K\\d{1,3}\\+\\d{1,3}.*")) {
            score += 900;
        }
        // The 900-point penalty applies only when the first 3000-point keyword is absent, so a
        // page with both keeps its full bonus.
        if (
            compact.contains("封锁范围") &&
            !compact.contains("作业范围")
        ) {
            score -= 900;
        }
        return score;
    }

    /**
     * An immutable snapshot of one rotation's result. The constructor replaces null text and
     * arrays with empty values, so `toJsObject` never emits nulls.
     */
    static class OcrCandidate {
        final String text;
        final JSArray lines;
        final JSArray elements;
        final int rotation;
        final int score;
        final int width;
        final int height;

        OcrCandidate(String text, JSArray lines, JSArray elements, int rotation, int score, int width, int height) {
            this.text = text == null ? "" : text;
            this.lines = lines == null ? new JSArray() : lines;
            this.elements = elements == null ? new JSArray() : elements;
            this.rotation = rotation;
            this.score = score;
            this.width = width;
            this.height = height;
        }

        /**
         * The same `JSArray` instances are inserted rather than copied. The best candidate's
         * arrays therefore appear both at the top of the response and inside `candidates`.
         */
        JSObject toJsObject() {
            JSObject value = new JSObject();
            value.put("text", text);
            value.put("lines", lines);
            value.put("elements", elements);
            value.put("rotation", rotation);
            value.put("score", score);
            value.put("width", width);
            value.put("height", height);
            return value;
        }
    }
}
