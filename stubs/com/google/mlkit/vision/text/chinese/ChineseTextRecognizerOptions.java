// Stand-in for ML Kit's Chinese recognizer options: names tesseract's simplified Chinese model.
package com.google.mlkit.vision.text.chinese;

public class ChineseTextRecognizerOptions {
    public final String language = "chi_sim";

    public static class Builder {
        public ChineseTextRecognizerOptions build() {
            return new ChineseTextRecognizerOptions();
        }
    }
}
