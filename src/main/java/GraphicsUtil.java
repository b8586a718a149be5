/*
 * Shifts images, text and filled rectangles down by the shared offsetY, and text by 12 more
 * pixels. Colors come either as raw RGB values or as small negative palette indices, and the
 * helpers that change the color restore it afterwards.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Small drawing helpers that add a vertical offset to the drawing calls.
 */
public class GraphicsUtil {
  /**
   * Every offset helper reads this one static value, so changing it moves all later drawing.
   */
  public static int offsetY;

  /**
   * Indices -1 to -5 give white, white, light gray, dark gray and black; any other value is used
   * directly as a 0xRRGGBB color.
   */
  private static void setPaletteColor(Graphics g, int idx) {
    switch (idx) {
      case -1:
        g.setColor(0xFFFFFF);
        break;
      case -2:
        g.setColor(0xFFFFFF);
        break;
      case -3:
        g.setColor(0xABABAB);
        break;
      case -4:
        g.setColor(0x545454);
        break;
      case -5:
        g.setColor(0x000000);
        break;
      default:
        g.setColor(idx);
    }
  }

  /**
   * Each part must be 0..255 to stay in its own byte; for example (255,128,0) gives 0xFF8000.
   */
  public static int packRgb(int r, int g, int b) {
    return (r << 16) | (g << 8) | b;
  }

  public static void fillClipWhite(Graphics g) {
    int oldColor = g.getColor();
    setPaletteColor(g, -2);
    g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    g.setColor(oldColor);
  }

  public static void drawImageOffset(Graphics g, int x, int y, Image image) {
    g.drawImage(image, x, y + offsetY, 0);
  }

  public static void drawImageClipped(
      Graphics g, Image image, int clipX, int clipY, int clipW, int clipH, int srcX, int srcY) {
    g.setClip(clipX, clipY, clipW, clipH);
    // Shifting the image by the source point puts pixel (srcX,srcY) at the clip corner; anchor 20
    // is TOP|LEFT.
    g.drawImage(image, clipX - srcX, clipY - srcY + offsetY, 20);
    // Resets the clip to the full screen width and 144 rows.
    g.setClip(0, 0, BattleCanvas.screenWidth, 144);
  }

  public static void drawTextOffset(Graphics g, int x, int y, String text) {
    g.drawString(text, x, y + offsetY + 12, 0);
  }

  public static void drawTextAt(Graphics g, String text, int x, int baseY) {
    g.drawString(text, x, baseY + offsetY + 12, 0);
  }

  public static void fillRectOffset(Graphics g, int x, int y, int w, int h, int colorIdx) {
    int oldColor = g.getColor();
    setPaletteColor(g, colorIdx);
    // The clip stays set to this rectangle after the method returns.
    g.setClip(x, y, w, h);
    g.fillRect(x, y + offsetY, w, h);
    g.setColor(oldColor);
  }
}
