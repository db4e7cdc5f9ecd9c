/*
 * List entry that can show an indicator image, a radio mark or a checkbox mark, to the left of its
 * ImageItem content. Only EXCLUSIVE and MULTIPLE types get an indicator. layout() builds or reuses
 * the indicator images, reserves their width and height, and picks the image for the current
 * selection. paint() draws that image and then shifts the content right, and setSelected switches
 * the image without a new layout.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChoiceItem extends ImageItem {
  /**
   * The four indicator images are built once, in the color of the first item that needs each one,
   * and then shared by every ChoiceItem.
   */
  private static Image radioDotImage;
  private static Image radioEmptyImage;
  private static Image checkboxMarkImage;
  private static Image checkboxEmptyImage;
  private boolean isCheckbox;
  private Image checkedImage;
  private Image uncheckedImage;
  public boolean selected;
  private Image currentImage;
  private int indicatorWidth;
  private int offsetY;
  public boolean hasIndicator;
  private int type;
  private int color;
  private int indicatorY;
  private boolean noUncheckedImage;
  private boolean noCheckedImage;

  public ChoiceItem(String title, Image image, int type, AttributeMap attributes) {
    super(title, image, attributes);
    this.type = type;
    // hasIndicator and isCheckbox are fixed here from type and are not changed later.
    this.hasIndicator = type == Choice.EXCLUSIVE || type == Choice.MULTIPLE;
    this.isCheckbox = type == Choice.MULTIPLE;
    this.elementType = 3;
  }

  protected String getTagName() {
    return this.type == Choice.EXCLUSIVE ? "radiobox" : (this.type == Choice.MULTIPLE ? "checkbox" : (this.type == Choice.IMPLICIT ? "listitem" : "popup"));
  }

  /**
   * Types without an indicator lay out as a plain ImageItem.
   */
  protected void layout(int minWidth, int maxWidth) {
    if (!this.hasIndicator) {
      super.layout(minWidth, maxWidth);
    } else {
      if (this.checkedImage == null && !this.noCheckedImage) {
        this.checkedImage = this.createCheckedImage();
      }

      if (this.uncheckedImage == null && !this.noUncheckedImage) {
        this.uncheckedImage = this.createUncheckedImage();
      }

      // The indicator column is as wide and as tall as the larger of the two images. For example,
      // a 12-px checkbox with itemSpacing 2 reserves 14 px, so the content is laid out in 14 px
      // less and the width then grows back by 14.
      int imageWidth = this.checkedImage == null ? 0 : this.checkedImage.getWidth();
      if (!this.noUncheckedImage && this.uncheckedImage.getWidth() > imageWidth) {
        imageWidth = this.uncheckedImage.getWidth();
      }

      imageWidth += this.itemSpacing;
      this.indicatorWidth = imageWidth;
      int imageHeight = this.checkedImage == null ? 0 : this.checkedImage.getHeight();
      if (!this.noUncheckedImage && this.uncheckedImage.getHeight() > imageHeight) {
        imageHeight = this.uncheckedImage.getHeight();
      }

      super.layout(minWidth - imageWidth, maxWidth - imageWidth);
      this.width += imageWidth;
      // Content shorter than the indicator is pushed down by offsetY so its bottom lines up with
      // the image's bottom, and the item takes the image's height.
      if (this.height < imageHeight) {
        this.offsetY = imageHeight - this.height;
        this.height = imageHeight;
        this.indicatorY = 0;
      } else {
        // Otherwise the indicator sits within the content's height. Bit 16 of alignment puts it at
        // the top, bit 32 at the bottom, and anything else centres it; a height of 20 with an
        // 11-px image gives indicatorY 4.
        if ((this.alignment & 16) == 16) {
          this.indicatorY = 0;
        } else if ((this.alignment & 32) == 32) {
          this.indicatorY = this.height - imageHeight;
        } else {
          this.indicatorY = (this.height - imageHeight) / 2;
        }

        this.offsetY = 0;
      }

      if (this.selected) {
        this.currentImage = this.checkedImage;
      } else {
        this.currentImage = this.uncheckedImage;
      }

    }
  }

  /**
   * Checkbox mark is a 12-px double square border with both diagonals. Radio mark is an 11-px
   * square in this.color holding a white circle and a 5-px dot.
   */
  private Image createCheckedImage() {
    int size;
    Graphics g;
    if (this.isCheckbox) {
      if (checkboxMarkImage == null) {
        size = 12;
        checkboxMarkImage = Image.createImage(size, size);
        g = checkboxMarkImage.getGraphics();
        g.setColor(this.color);
        g.drawRect(0, 0, size-1, size-1);
        g.drawRect(1, 1, size-3, size-3);
        g.drawLine(0, 0, size-1, size-1);
        g.drawLine(size-1, 0, 0, size-1);
      }

      return checkboxMarkImage;
    } else {
      if (radioDotImage == null) {
        size = 11;
        radioDotImage = Image.createImage(size, size);
        g = radioDotImage.getGraphics();
        g.setColor(this.color);
        g.fillRect(0, 0, size+1, size+1);
        g.setColor(16777215);
        g.fillArc(1, 1, size-2, size-2, 0, 360);
        g.setColor(this.color);
        g.fillArc(3, 3, 5, 5, 0, 360);
      }

      return radioDotImage;
    }
  }

  /**
   * Same shapes as createCheckedImage, without the cross or the dot.
   */
  private Image createUncheckedImage() {
    int size;
    Graphics g;
    if (this.isCheckbox) {
      if (checkboxEmptyImage == null) {
        size = 12;
        checkboxEmptyImage = Image.createImage(size, size);
        g = checkboxEmptyImage.getGraphics();
        g.setColor(this.color);
        g.drawRect(0, 0, size-1, size-1);
        g.drawRect(1, 1, size-3, size-3);
      }

      return checkboxEmptyImage;
    } else {
      if (radioEmptyImage == null) {
        size = 11;
        radioEmptyImage = Image.createImage(size, size);
        g = radioEmptyImage.getGraphics();
        g.setColor(this.color);
        g.fillRect(0, 0, size+1, size+1);
        g.setColor(16777215);
        g.fillArc(1, 1, size-2, size-2, 0, 360);
      }

      return radioEmptyImage;
    }
  }

  /**
   * Content then starts indicatorWidth further right, and so does the left border used for wrapped
   * lines; it also starts offsetY lower.
   */
  public void paint(int xOffset, int yOffset, int leftBorder, int rightBorder, Graphics g) {
    if (this.hasIndicator) {
      if (this.currentImage != null) {
        g.drawImage(this.currentImage, xOffset, yOffset + this.indicatorY, Graphics.TOP | Graphics.LEFT);
      }

      xOffset += this.indicatorWidth;
      leftBorder += this.indicatorWidth;
      yOffset += this.offsetY;
    }

    super.paint(xOffset, yOffset, leftBorder, rightBorder, g);
  }

  public void loadStyle(AttributeMap attrs) {
    super.loadStyle(attrs);
    if (this.hasIndicator) {
      AttributeMap indicatorAttr = null;
      if (this.parent != null) {
        indicatorAttr = this.parent.style;
      }
    }

  }

  /**
   * Before the first layout the images are not built yet, so currentImage becomes null and paint
   * skips the indicator.
   */
  public void setSelected(boolean selected) {
    this.selected = selected;
    if (selected) {
      this.currentImage = this.checkedImage;
    } else {
      this.currentImage = this.uncheckedImage;
    }

  }
}
