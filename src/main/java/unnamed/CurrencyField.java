/*
 * Text field that lays out its string as one line or wraps it into several, and paints it in its
 * style's color and font or through an optional TextRenderer from the style. layout() fills lines,
 * width and height, and paint() draws those lines, so layout must run before paint once text is
 * set. A single line wider than the available width becomes a marquee. update() then moves
 * scrollOffset one pixel per call back and forth, and paint() clips to the field while drawing the
 * text shifted.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CurrencyField extends FormField {
  protected String text;
  protected String[] lines;
  protected int color;
  protected Font font;
  protected boolean singleLine;
  protected boolean marquee;
  protected int scrollOffset;
  private int fullWidth;
  private boolean scrollingBack;
  protected boolean animated = true;
  protected TextRenderer renderer;

  public CurrencyField(String label, String text, AttributeMap attributes) {
    this(label, text, 0, attributes);
  }

  public CurrencyField(String label, String text, int type, AttributeMap attributes) {
    super(label, 0, type, attributes);
    this.text = text;
  }

  /**
   * Each call moves a marquee by one pixel and repaints the whole field. With fullWidth 150 and
   * width 100 the offset falls from 0 to -51, where 99 < 100 flips the direction, then climbs back
   * to 0 and flips again.
   */
  public void update(long elapsed, BoundsTracker tracker) {
    super.update(elapsed, tracker);

    if (this.animated) {
      if (this.singleLine) {
        if (this.marquee) {
          int delta = 1;
          if (this.scrollingBack) {
            this.scrollOffset += delta;
            if (this.scrollOffset >= 0) {
              this.scrollingBack = false;
            }
          } else {
            this.scrollOffset -= delta;
            if (this.scrollOffset + this.fullWidth < this.width) {
              this.scrollingBack = true;
            }
          }

          this.repaint(tracker, 0, 0, this.width, this.height);
        }
      }
    }

    // The renderer gets every tick, marquee or not.
    if (this.renderer != null) {
      this.renderer.update(this, elapsed, tracker);
    }

  }

  protected void applyStyle(AttributeMap attrs) {
    super.applyStyle(attrs);

    // Reapplying style restarts the marquee from the left edge.
    if (this.marquee) {
      this.scrollOffset = 0;
    }
  }

  /**
   * Both attach hooks pass the event to the renderer before the base class handles it.
   */
  protected void onDetach() {
    if (this.renderer != null) {
      this.renderer.detach();
    }

    super.onDetach();
  }

  protected void onAttach() {
    if (this.renderer != null) {
      this.renderer.attach();
    }

    super.onAttach();
  }

  public String getText() {
    return this.text;
  }

  public void setText(String text) {
    this.setTextWithStyle(text, null);
  }

  /**
   * Style is loaded before the new text is stored, so the layout requested by invalidateLayout
   * uses both. Null text drops the old lines at once.
   */
  public void setTextWithStyle(String text, AttributeMap attrs) {
    if (attrs != null) {
      this.loadStyle(attrs);
    }

    this.text = text;
    if (text == null) {
      this.lines = null;
    }

    this.invalidateLayout();
  }

  /**
   * Lazily takes the style's font, falls back to the device default, and caches the result in font
   * until loadStyle replaces it.
   */
  public Font getFont() {
    if (this.font == null) {
      if (this.style != null) {
        this.font = this.style.font;
      }

      if (this.font == null) {
        this.font = Font.getDefaultFont();
      }
    }

    return this.font;
  }

  /**
   * Draws nothing when text is null; otherwise it uses the lines from the last layout().
   */
  public void paint(int xOffset, int yOffset, int leftBorder, int rightBorder, Graphics g) {
    if (this.text != null) {
      int oldClipX = 0;
      int oldClipY = 0;
      int oldClipW = 0;
      int oldClipH = 0;
      // The current clip is saved so a marquee can be clipped to the field's box and the caller's
      // clip restored afterwards.
      if (this.singleLine && this.marquee) {
        oldClipX = g.getClipX();
        oldClipY = g.getClipY();
        oldClipW = g.getClipWidth();
        oldClipH = g.getClipHeight();
        g.clipRect(xOffset, yOffset, this.width, this.height);
      }

      g.setFont(this.font);
      g.setColor(this.color);
      // The line step includes lineSpacing, matching the height computed in layout().
      int lineHeight = this.getLineHeight() + this.lineSpacing;
      int centerX = 0;
      if (this.centered) {
        centerX = leftBorder + (rightBorder - leftBorder) / 2;
      }

      if (this.renderer != null) {
        if (this.singleLine && this.marquee) {
          int offsetX = xOffset + this.scrollOffset;
          this.renderer.drawLines(this.lines, this.color, offsetX, yOffset, leftBorder, rightBorder, lineHeight, this.width, Graphics.TOP | Graphics.LEFT, g);
        } else {
          this.renderer.drawLines(this.lines, this.color, xOffset, yOffset, leftBorder, rightBorder, lineHeight, this.width, this.alignment, g);
        }
      } else {
        // Only the first line starts at xOffset, and each later line restarts at leftBorder.
        // Right-aligned lines anchor to rightBorder and centred lines to the midpoint of the
        // borders.
        for(int i = 0; i < this.lines.length; ++i) {
          String line = this.lines[i];
          int anchor = 0;
          int offsetX = xOffset;
          if (this.rightAligned) {
            anchor = Graphics.TOP | Graphics.RIGHT;
            offsetX = rightBorder;
          } else if (this.centered) {
            anchor = Graphics.TOP | Graphics.HCENTER;
            offsetX = centerX;
          } else {
            anchor = Graphics.TOP | Graphics.LEFT;
          }

          // A marquee always anchors left at the scrolled offset, overriding alignment.
          if (this.marquee) {
            anchor = Graphics.TOP | Graphics.LEFT;
            offsetX = xOffset + this.scrollOffset;
          }

          g.drawString(line, offsetX, yOffset, anchor);
          xOffset = leftBorder;
          yOffset += lineHeight;
        }
      }

      if (this.singleLine && this.marquee) {
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
      }

    }
  }

  /**
   * Both measuring methods prefer the renderer's metrics, so widths and heights match how the text
   * is drawn.
   */
  public int measureText(String text) {
    return this.renderer != null ? this.renderer.stringWidth(text) : this.getFont().stringWidth(text);
  }

  public int getLineHeight() {
    return this.renderer != null ? this.renderer.getHeight() : this.getFont().getHeight();
  }

  /**
   * firstWidth bounds the first wrapped line and lineWidth the rest. A single line is measured
   * against lineWidth only.
   */
  protected void layout(int firstWidth, int lineWidth) {
    if (this.text != null && this.font == null) {
      this.font = Font.getDefaultFont();
    }

    if (this.text == null) {
      this.height = 0;
      this.width = 0;
      this.lines = null;
    } else {
      if (this.singleLine) {
        this.lines = new String[]{this.text};
        int len = this.measureText(this.text);
        // Too wide turns the marquee on and clamps the width to lineWidth. The scroll offset is
        // kept; applyStyle resets it.
        if (len > lineWidth) {
          this.marquee = true;
          this.fullWidth = len;
          this.scrollingBack = false;
          this.width = lineWidth;
        } else {
          this.marquee = false;
          this.width = len;
        }

        this.height = this.getLineHeight();
      } else {
        this.marquee = false;
        String[] lines;
        if (this.renderer != null) {
          lines = this.renderer.wrapText(this.text, this.font, firstWidth, lineWidth);
        } else {
          lines = StringUtil.wrapText(this.text, this.font, firstWidth, lineWidth);
        }

        int lineHeight = this.getLineHeight();
        this.height = lines.length * (lineHeight + this.lineSpacing) - this.lineSpacing;
        int maxLen = 0;

        for(int i = 0; i < lines.length; ++i) {
          int lineLen = this.measureText(lines[i]);
          if (lineLen > maxLen) {
            maxLen = lineLen;
          }
        }

        this.width = maxLen;
        this.lines = lines;
      }

    }
  }

  /**
   * Replaces color, font and renderer from attrs, and a missing renderer attribute clears any
   * earlier one. A missing attribute 150 leaves singleLine unchanged.
   */
  public void loadStyle(AttributeMap attrs) {
    super.loadStyle(attrs);
    this.color = attrs.getColor();
    this.font = attrs.font;
    TextRenderer renderer = (TextRenderer)attrs.get(88);
    if (renderer != null) {
      this.renderer = renderer;
      renderer.applyStyle(attrs);
    } else {
      this.renderer = null;
    }

    Boolean multiline = attrs.getBoolean(150);
    if (multiline != null) {
      this.singleLine = !multiline;
    }

  }

  protected String getTagName() {
    return this.elementType == 2 ? "button" : (this.elementType == 1 ? "a" : "p");
  }
}
