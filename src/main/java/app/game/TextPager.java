/*
 * Lays out and draws text for a fixed 800 by 480 screen, mostly as a typewriter-style pager.
 * wrapText breaks a string into lines by glyph width, breaking at '\n' and '|' and at a page-break
 * marker line made from '\f'. It also carries inline colour codes ("0x" plus six hex digits, ended
 * by '^') onto continuation lines. paginate groups those lines into pages. drawPagedText builds
 * the pages once into static state, then reveals one more step of text on each call.
 * isPageFinished, nextPage and advanceReveal move through the pages, and resetPaging discards them
 * so the next draw rebuilds.
 */
package app.game;

import android.compat.ui.Graphics;
import java.util.Vector;

public final class TextPager {
    /**
     * The colour code ("0x" plus six characters) in force at wrapText's current position. It is
     * put back at the front of each wrapped line so that line draws in the right colour on its
     * own, and '^' clears it. It persists across calls, so callers reset it before wrapping a
     * fresh text.
     */
    static String carryPrefix = null;
    static boolean wrapEnabled = false;
    /**
     * Wrapped lines cached by drawLinesAt. They are kept until clearLines, so a different text
     * passed in the meantime is not rewrapped.
     */
    private static String[] lines;
    public static byte pageCursor;
    /**
     * Pages of wrapped lines, built lazily by drawPagedText; null means the next draw must rebuild
     * them.
     */
    private static String[][] pages;
    /**
     * Together with lineCursor and charCursor this is the reveal position: the page shown, how
     * many of its lines are fully shown, and how many characters of the next line are shown so
     * far.
     */
    private static byte pageIndex;
    private static byte lineCursor;
    private static int charCursor;
    /**
     * When true, the next page build shows its first page at once instead of typing it out; the
     * flag is cleared after that build.
     */
    private static boolean clearOnNext;

    /**
     * Returns the text between the first occurrence of start and the next occurrence of end after
     * it, or null when either is missing or nothing lies between them. For example "a[bc]d" with
     * "[" and "]" gives startIdx 2 and endIdx 4, so "bc"; "[]" gives 1 and 1, so null.
     */
    public static String substringBetween(String text, String start, String end) {
        int startIdx = text.indexOf(start);
        if (startIdx != -1)
            startIdx += start.length();
        int endIdx = text.indexOf(end, startIdx);
        return (startIdx != -1 && endIdx > startIdx) ? text.substring(startIdx, endIdx) : null;
    }

    public static void clearLines() {
        lines = null;
    }

    /**
     * Stamps the text in colour 0 one pixel left, right, above and below, then draws it last in a
     * fixed colour so it sits on top of that outline.
     */
    public static void drawOutlinedText(Graphics painter, String text, int x, int y) {
        Painter.resetState(painter);
        Painter.drawText(painter, text, 0, x + 1, y, 20);
        Painter.drawText(painter, text, 0, x - 1, y, 20);
        Painter.drawText(painter, text, 0, x, y + 1, 20);
        Painter.drawText(painter, text, 0, x, y - 1, 20);
        Painter.drawText(painter, text, 15259487, x, y, 20);
    }

    public static void drawLinesAt(Graphics painter, String text, int x, int y, int lineGap, int wrapWidth) {
        if (lines == null)
            lines = wrapText(text, wrapWidth);
        byte drawn = (byte) lines.length;
        for (int i = 0; i < lines.length; i++)
            if (i < drawn) {
                // Half the unused width centres each line; for example wrapWidth 200 and a
                // 120-pixel line give an offset of 40. The offset is added to y, which fills the
                // argument slot that drawText uses for the horizontal position, while x fills the
                // colour slot and lineGap plus i line heights fill the vertical one.
                int xOffset = (wrapWidth - BitmapFont.measure(lines[i])) >> 1;
                Painter.drawText(painter, lines[i], x, y + xOffset, lineGap + BitmapFont.lineHeight * i, 20);
            }
    }

    /**
     * Draws outlined labels on the bottom text row: prev flush left at x 3, next right-aligned 2
     * pixels inside the 800-pixel width. A null label is skipped.
     */
    public static void drawSoftKeys(Graphics painter, String prev, String next) {
        if (prev != null) {
            int x = 3;
            int y = 480 - BitmapFont.lineHeight;
            drawText(painter, prev, x, y, 15597476, 6362880, 20);
        }
        if (next != null) {
            int x = 800 - BitmapFont.measure(next) - 2;
            int y = 480 - BitmapFont.lineHeight;
            drawText(painter, next, x, y, 15597476, 6362880, 20);
        }
    }

    /**
     * Drops the built pages so the next drawPagedText rebuilds them; passing true makes that
     * rebuild show its first page fully at once.
     */
    public static void resetPaging(boolean reset) {
        pages = null;
        clearOnNext = reset;
    }

    /**
     * Draws one frame of paged text at x, y with lineGap as the default colour, reveals one more
     * step on each call, and returns {wrapWidth, height of the current page}. With maxHeight -1,
     * pages break only at page-break markers. Otherwise each page holds maxHeight / lineHeight
     * lines, which must be at least 1 because paginate takes a modulo by it.
     */
    public static int[] drawPagedText(Graphics painter, String text, int lineGap, int x, int y, int wrapWidth, int maxHeight) {
        if (pages == null) {
            carryPrefix = null;
            int maxLines;
            if (maxHeight == -1) {
                // This first pagination is used only to count the non-marker lines. The total
                // becomes the page size, so the second pass splits only at explicit page breaks.
                int charsPerLine = 80 / BitmapFont.lineHeight;
                String[] lineArr = wrapText(text, wrapWidth);
                int totalLines = 0;
                String[][] paged = paginate(lineArr, charsPerLine);
                for (int i = 0; i < paged.length; i++)
                    for (int j = 0; j < paged[i].length; j++) totalLines++;
                maxLines = totalLines;

                // The second pass starts from no colour, as the first did.
                carryPrefix = null;
                String[] lineArr2 = wrapText(text, wrapWidth);
                pages = paginate(lineArr2, maxLines);
            } else {
                maxLines = maxHeight / BitmapFont.lineHeight;
                String[] lineArr = wrapText(text, wrapWidth);
                pages = paginate(lineArr, maxLines);
            }
            // Every new build starts on the first page with nothing revealed; pageCursor is only
            // zeroed here.
            pageIndex = 0;
            lineCursor = 0;
            charCursor = 0;
            if (clearOnNext)
                revealAll();
            clearOnNext = false;
            pageCursor = 0;
        }
        int charCount = charCursor / 1;
        int renderedHeight = BitmapFont.lineHeight * pages[pageIndex].length;
        int[] bounds = {wrapWidth, renderedHeight};
        Painter.resetState(painter);
        painter.setFont(BitmapFont.defaultFont);
        painter.setColor(lineGap);
        // Lines above lineCursor are drawn whole; the line at lineCursor is drawn up to charCount
        // characters.
        for (int i = 0; i < pages[pageIndex].length; i++)
            if (i < lineCursor)
                drawColoredRun(painter, pages[pageIndex][i], x, y + BitmapFont.lineHeight * i, lineGap, -1);
        if (lineCursor < pages[pageIndex].length) {
            if (charCount > 0)
                drawColoredRun(painter, pages[pageIndex][lineCursor], x, y + BitmapFont.lineHeight * lineCursor, lineGap, charCount);
            // An overshoot past the line end from a 9 or 2 step lands in the else branch too, and
            // drawColoredRun clamps its count to the line length.
            if (charCount < pages[pageIndex][lineCursor].length()) {
                // A colour code advances 9 characters, past the 8-character code and the next
                // glyph, so a visible character appears on the same frame; '^' advances 2 for the
                // same reason. For example, with charCount 9 on "0xFF0000AB", drawColoredRun sets
                // the colour at i 0, jumps to i 8 and draws 'A'.
                if (pages[pageIndex][lineCursor].charAt(charCount) == '0') {
                    if (charCount + 1 <= pages[pageIndex][lineCursor].length() - 1) {
                        if (pages[pageIndex][lineCursor].charAt(charCount + 1) == 'x') {
                            charCursor += 9;
                        } else
                            charCursor += 1;
                    } else
                        charCursor += 1;
                } else
                    charCursor += pages[pageIndex][lineCursor].charAt(charCount) == '^' ? 2 : 1;
            } else {
                charCursor = 0;
                lineCursor++;
            }
        }
        return bounds;
    }

    /**
     * Breaks text into lines no wider than wrapWidth. It cuts the front off the string at each
     * break, so i and lineWidth restart from 0 after every emitted line. '\b' and '\r' are
     * deleted, '\t' becomes two full-width spaces, and '\f' emits the marker line that paginate
     * treats as a page break. The remainder is always added last, so "ab|cd" gives {"ab", "cd"},
     * "ab|" gives {"ab", ""}, and null text gives null.
     */
    public static final String[] wrapText(String text, int wrapWidth) {
        if (text != null) {
            // Raising the width to at least one full-width glyph lets every line hold at least one
            // such character.
            if (wrapWidth < BitmapFont.getCharAdvance('哈'))
                wrapWidth = BitmapFont.getCharAdvance('哈');
            Vector wrappedLines = new Vector();
            int lineWidth = 0;
            for (int i = 0; text.length() > i; ) {
                char ch = text.charAt(i);
                int taken;
                switch (ch) {
                    case '\b':
                        StringBuffer tempBuffer10 = new StringBuffer(text);
                        tempBuffer10.deleteCharAt(i);
                        text = tempBuffer10.toString();
                        // continue without i++ re-reads whatever character slid into position i.
                        continue;
                    case '\f':
                        StringBuffer tempBuffer9 = new StringBuffer(text);
                        tempBuffer9.deleteCharAt(i);
                        text = tempBuffer9.toString();
                        wrappedLines.addElement("下一页");
                        continue;
                    case '\r':
                        StringBuffer tempBuffer8 = new StringBuffer(text);
                        tempBuffer8.deleteCharAt(i);
                        text = tempBuffer8.toString();
                        continue;
                    case '\n':
                    case '|':
                        // taken equals i; the +1 below drops the separator itself.
                        taken = text.substring(0, i).length();
                        wrappedLines.addElement(text.substring(0, i));
                        text = text.substring(taken + 1);
                        if (carryPrefix != null) {
                            // Re-prefixing the active colour code lets the next line draw in that
                            // colour on its own; the scan parses the prefix again at i 0.
                            text = String.valueOf(new StringBuffer(text).insert(0, carryPrefix)).toString();
                            i = lineWidth = 0;
                        }
                        break;
                    case '\t':
                        StringBuffer tempBuffer1 = new StringBuffer(text);
                        tempBuffer1.deleteCharAt(i);
                        tempBuffer1.insert(i, "　　");
                        text = tempBuffer1.toString();
                        continue;
                    default:
                        // A glyph that would overflow ends the line before it and stays at the
                        // start of the next line.
                        if (BitmapFont.getCharAdvance(ch) + lineWidth > wrapWidth) {
                            taken = text.substring(0, i).length();
                            wrappedLines.addElement(text.substring(0, i));
                            text = text.substring(taken);
                            if (carryPrefix != null) {
                                text = String.valueOf(new StringBuffer(text).insert(0, carryPrefix)).toString();
                                i = lineWidth = 0;
                            }
                        } else {
                            // '^' ends the colour run and takes no width.
                            if (ch == '^') {
                                carryPrefix = null;
                                i++;
                                continue;
                            }
                            // "0x" starts a colour code: the code and its six following characters
                            // are kept as carryPrefix and skipped without adding width. A lone
                            // '0', or one at the end of the text, is an ordinary glyph.
                            if (ch == '0') {
                                if (i + 1 <= text.length() - 1) {
                                    if (text.charAt(i + 1) == 'x') {
                                        carryPrefix = "0x" + text.charAt(i + 2) + text.charAt(i + 3) + text.charAt(i + 4) + text.charAt(i + 5) + text.charAt(i + 6) + text.charAt(i + 7);
                                        taken = 8;
                                        i += taken;
                                        continue;
                                    }
                                    lineWidth += BitmapFont.getCharAdvance(ch);
                                    i++;
                                    continue;
                                }
                                lineWidth += BitmapFont.getCharAdvance(ch);
                                i++;
                                continue;
                            }
                            taken = BitmapFont.getCharAdvance(ch);
                            lineWidth += taken;
                            i++;
                            continue;
                        }
                        break;
                }
                // Reached after every emitted line, so the scan restarts at the front of the
                // shortened text.
                lineWidth = 0;
                i = 0;
            }
            wrappedLines.addElement(text);
            String[] samptext = new String[wrappedLines.size()];
            wrappedLines.copyInto(samptext);
            return samptext;
        }
        return null;
    }

    /**
     * Splits text on each exact occurrence of delimiter, scanning left to right and resuming after
     * each match. A delimiter at the end gives an empty last piece, so "a,b," on "," gives {"a",
     * "b", ""}, and empty text gives {""}. delimiter must not be empty, since a zero-length match
     * never advances j.
     */
    public static final String[] splitText(String text, String delimiter) {
        int partStart = 0;
        Vector splitParts = new Vector();
        int length = text.length();
        int j = 0;
        while (j <= length) {
            // Too little text remains to hold the delimiter, so the rest becomes the final piece.
            if (delimiter.length() + j > length) {
                splitParts.addElement(text.substring(partStart));
                break;
            }
            if (text.substring(j, delimiter
                    .length() + j).equals(delimiter)) {
                splitParts.addElement(text.substring(partStart, j));
                j += delimiter.length();
                partStart = j;
                continue;
            }
            j++;
        }
        String[] samptext = new String[splitParts.size()];
        splitParts.copyInto(samptext);
        return samptext;
    }

    /**
     * Groups lines into pages in two passes: the first counts pages to size the array, and the
     * second fills it by the same break rules. A page closes when its line count reaches efflen,
     * at the last line, or at a page-break marker. Markers are dropped, and one met on an empty
     * page is ignored. efflen must be positive for the modulo. Example: 5 lines with efflen 2 give
     * pages of 2, 2 and 1 lines.
     */
    private static String[][] paginate(String[] lines, int efflen) {
        int pageCount = 0;
        int linesOnPage = 0;
        for (int j = 0; j < lines.length; j++) {
            if (lines[j].equals("下一页")) {
                if (linesOnPage == 0)
                    continue;
            } else if ((++linesOnPage) % efflen != 0 && j != lines.length - 1)
                continue;
            pageCount++;
            linesOnPage = 0;
        }
        // One slot is still allocated when no page was counted, so the array is never empty.
        int heapLength = (pageCount == 0) ? 1 : pageCount;
        int maxLines = 0;
        Vector lineBuffer = new Vector();
        String[][] result = new String[heapLength][];
        int page = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].equals("下一页")) {
                if (maxLines == 0)
                    continue;
            } else {
                maxLines++;
                lineBuffer.addElement(lines[i]);
                if (maxLines % efflen != 0 && i != lines.length - 1)
                    continue;
            }
            result[page] = new String[lineBuffer.size()];
            lineBuffer.copyInto(result[page]);
            lineBuffer.removeAllElements();
            page++;
            maxLines = 0;
        }
        return result;
    }

    /**
     * Draws line from x, y one glyph at a time, advancing by each glyph's width and stopping after
     * maxChars characters; a negative or too-large maxChars means the whole line. A "0x" code sets
     * the colour from its six hex digits and '^' restores defaultColor; neither takes width.
     */
    private static void drawColoredRun(Graphics painter, String line, int x, int y, int defaultColor, int maxChars) {
        int xCursor = 0;
        int len = line.length();
        if (maxChars < 0 || maxChars >= len)
            maxChars = len;
        for (int i = 0; i < maxChars; i++) {
            // A code is honoured only when it starts at least 3 characters before maxChars; i += 7
            // plus the loop's i++ skips all 8 characters.
            if (i < maxChars - 2 && line.substring(i, i + 2).equals("0x")) {
                int color = Integer.parseInt(line.substring(i + 2, i + 2 + 6), 16);
                painter.setColor(color);
                i += 7;
                continue;
            }
            if (line.charAt(i) == '^') {
                painter.setColor(defaultColor);
                continue;
            }
            Painter.drawChar(painter, line, painter.getColor(), x + xCursor, y, i);
            xCursor = BitmapFont.getCharAdvance(line.charAt(i)) + xCursor;
        }
    }

    /**
     * An x of -1 centres the text across the 800-pixel width; a negative outlineColor skips the
     * four one-pixel outline copies.
     */
    public static void drawText(Graphics painter, String text, int x, int y, int textColor, int outlineColor, int anchor) {
        if (x == -1)
            x = (800 - BitmapFont.measure(text)) / 2;
        Painter.resetState(painter);
        if (outlineColor >= 0) {
            Painter.drawText(painter, text, outlineColor, x + 1, y, anchor);
            Painter.drawText(painter, text, outlineColor, x - 1, y, anchor);
            Painter.drawText(painter, text, outlineColor, x, y + 1, anchor);
            Painter.drawText(painter, text, outlineColor, x, y - 1, anchor);
        }
        Painter.drawText(painter, text, textColor, x, y, anchor);
    }

    /**
     * True once every line of the current page is shown; pages must already be built.
     */
    public static boolean isPageFinished() {
        return lineCursor >= pages[pageIndex].length;
    }

    /**
     * Clears the area, wraps text to width and draws rows lineHeight + 1 apart, keeping only rows
     * whose bottom lies above height. For example, lineHeight 20 and height 70 draw the rows
     * ending at 21, 42 and 63 but not 84. The local lines array leaves drawLinesAt's cache
     * untouched.
     */
    public static void drawBulletList(Graphics painter, String text, int textColor, int x, int y, int width, int height) {
        Painter.clearRect(painter, x, y, width, height);
        painter.setColor(textColor);
        String[] lines = wrapText(text, width);
        int indent = 0;
        for (int i = 0; i < lines.length; i++) {
            if ((BitmapFont.lineHeight + 1) * (i + 1) < height)
                Painter.drawText(painter, lines[i], 15597476, x, y + indent, 20);
            indent += BitmapFont.lineHeight + 1;
        }
    }

    /**
     * Moves to the next page with nothing revealed; on the last page it returns false and changes
     * nothing.
     */
    public static boolean nextPage() {
        boolean moved = false;
        if (pageIndex < pages.length - 1) {
            pageIndex++;
            charCursor = lineCursor = 0;
            moved = true;
        }
        return moved;
    }

    /**
     * Handles a skip request. An unfinished page is shown at once, and a finished one turns the
     * page. After the last page, paging is reset and true is returned, so the next draw rebuilds
     * from the start.
     */
    public static boolean advanceReveal() {
        boolean finished = false;
        if (isPageFinished()) {
            if (!nextPage()) {
                resetPaging(false);
                finished = true;
            }
        } else {
            revealAll();
        }
        return finished;
    }

    /**
     * The byte cast relies on a page having at most 127 lines.
     */
    private static void revealAll() {
        lineCursor = (byte) pages[pageIndex].length;
    }
}
