// Stand-in for ML Kit's Text: blocks, lines and words with their boxes, built from the rows of
// tesseract's TSV output (level 2 block, 4 line, 5 word; left, top, width, height, text).
package com.google.mlkit.vision.text;

import android.graphics.Rect;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class Text {
    private final List<TextBlock> blocks = new ArrayList<>();

    static Text fromTsv(String tsv) {
        Text text = new Text();
        TextBlock block = null;
        Line line = null;
        for (String row : tsv.split("\n")) {
            String[] cells = row.split("\t", -1);
            if (cells.length < 12 || row.startsWith("level")) {
                continue;
            }
            int left = Integer.parseInt(cells[6]);
            int top = Integer.parseInt(cells[7]);
            Rect box = new Rect(left, top, left + Integer.parseInt(cells[8]), top + Integer.parseInt(cells[9]));
            switch (cells[0]) {
                case "2":
                    block = new TextBlock();
                    text.blocks.add(block);
                    break;
                case "4":
                    line = new Line(box);
                    block.lines.add(line);
                    break;
                case "5":
                    if (!cells[11].isBlank()) {
                        line.elements.add(new Element(cells[11].trim(), box));
                    }
                    break;
                default:
            }
        }
        // Tesseract also reports blocks and lines in which it found no word.
        text.blocks.forEach(each -> each.lines.removeIf(empty -> empty.elements.isEmpty()));
        text.blocks.removeIf(each -> each.lines.isEmpty());
        return text;
    }

    public String getText() {
        return blocks.stream().flatMap(block -> block.lines.stream()).map(Line::getText).collect(Collectors.joining("\n"));
    }

    public List<TextBlock> getTextBlocks() {
        return blocks;
    }

    /**
     * Only the lines are kept here; ML Kit's TextBlock also gives its own text and bounding box,
     * which this stub leaves out.
     */
    public static class TextBlock {
        private final List<Line> lines = new ArrayList<>();

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {
        private final Rect box;
        private final List<Element> elements = new ArrayList<>();

        Line(Rect box) {
            this.box = box;
        }

        // Latin words are parted by a space; Chinese characters run on, as on the ticket.
        public String getText() {
            StringBuilder text = new StringBuilder();
            for (Element element : elements) {
                if (
                    text.length() > 0 &&
                    !Character.isIdeographic(text.codePointBefore(text.length())) &&
                    !Character.isIdeographic(element.text.codePointAt(0))
                ) {
                    text.append(' ');
                }
                text.append(element.text);
            }
            return text.toString();
        }

        public Rect getBoundingBox() {
            return box;
        }

        public List<Element> getElements() {
            return elements;
        }
    }

    /**
     * Unlike ML Kit's Element, this one carries only text and a box, with no corner points or
     * recognized language.
     */
    public static class Element {
        private final String text;
        private final Rect box;

        Element(String text, Rect box) {
            this.text = text;
            this.box = box;
        }

        public String getText() {
            return text;
        }

        public Rect getBoundingBox() {
            return box;
        }
    }
}
