/*
 * StoryScreen shows a block of text that scrolls upward through a five-line window centred on the
 * screen. It hands control to the next screen when the text has scrolled out or when the skip key
 * is pressed. draw does the wrapping and scrolling, update reads GameCanvas.pressedKeys, and
 * goNext picks the next screen. The single-argument constructor supplies text and a level id that
 * leads to NameEntryForm. The no-argument one leaves the text empty and leads to ChooseScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StoryScreen implements Screen {
    private Image jumpImage = null;
    private long nextLevelId = -1;
    private String text = null;
    private int lineCount = -1;
    private int scrollOffset = 0;

    public StoryScreen() {
        jumpImage = ImageLoader.load("/jump.png");
        text = "";
    }

    public StoryScreen(long levelId) {
        jumpImage = ImageLoader.load("/jump.png");
        text = "随着巨大的爆炸以及身后席卷的热浪，你冲出了异星人的巢穴，"
                + "巨大的飞船坠落在了身后，你又完成了一次漂亮的反击战，"
                + "再一次将世界从从混沌中拯救出来。";
        nextLevelId = levelId;
    }

    public void draw(Graphics g) {
        // Half the width of a two-character string is used as one character's width, leaving one
        // character of margin. With a 240-wide screen and a width of 24 this gives 216 / 12 = 18
        // characters per line.
        int everyWidth = g.getFont().stringWidth("确定");
        int numPerLine = (GameAssets.screenWidth - everyWidth)
                            / (everyWidth >> 1);
        // The line count is worked out on the first draw only and rounded up, so 40 characters at
        // 18 per line give 3 lines.
        if (lineCount == -1) {
            lineCount = text.length() / numPerLine;
            if (text.length() % numPerLine != 0) {
                lineCount++;
            }
        }

        // Halving makes the text rise one pixel every two draws. Line i starts five lines below
        // the window top, so the text enters from the bottom of the window.
        int offset = scrollOffset >> 1;

        g.setColor(0x55ACDE);
        int stringHeight = g.getFont().getHeight();
        int startOffset = (
                (GameAssets.screenHeight - (stringHeight * 5)) >> 1);
        g.setClip(everyWidth >> 1, startOffset,
                GameAssets.screenWidth, stringHeight * 5);
        for (int i = 0; i < lineCount; i++) {
            int begin = i * numPerLine;
            int end = begin + numPerLine;
            if (end > text.length()) {
                end = text.length();
            }
            g.drawString(text.substring(begin, end),
                    everyWidth >> 1,
                    startOffset - offset + (5 + i) * stringHeight,
                    Graphics.LEFT | Graphics.TOP);
        }
        // The test becomes true once the last line has risen past the top of the window. With
        // 16-pixel lines and 3 lines, that happens when offset exceeds 128, after about 258 draws.
        if (-offset + (5 + lineCount) * stringHeight < 0) {
            goNext();
            return;
        } else {
            scrollOffset++;
        }

        // The clip is reset so the skip image in the bottom-right corner, 40 from the right and 21
        // from the bottom, falls outside the text window.
        g.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
        if (jumpImage != null) {
            g.drawImage(jumpImage, GameAssets.screenWidth - 40,
                    GameAssets.screenHeight - 21,
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    public void update() {
        // The 0x10000 bit skips the story at once, and 0x404 adds 8 to scrollOffset, which moves
        // the text 4 extra pixels. Clearing pressedKeys afterwards makes each press count for one
        // update only.
        if ((GameCanvas.pressedKeys & 0x10000) != 0) {
            text = null;
            jumpImage = null;
            goNext();
        } else if ((GameCanvas.pressedKeys & 0x404) != 0) {
            this.scrollOffset += 4 * 2;
        }
        GameCanvas.pressedKeys = 0;
    }

    private void goNext() {
        jumpImage = null;
        text = null;
        if (nextLevelId != -1) {
            GameCanvas.setScreen(new NameEntryForm(true, nextLevelId));
        } else {
            GameCanvas.setScreen(new ChooseScreen());
        }
    }

}
