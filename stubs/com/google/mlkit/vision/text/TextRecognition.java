// Stand-in for ML Kit's TextRecognition: hands out a recognizer backed by Debian's tesseract.
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;

public class TextRecognition {
    public static TextRecognizer getClient(ChineseTextRecognizerOptions options) {
        return new TextRecognizer(options.language);
    }
}
