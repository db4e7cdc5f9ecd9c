package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Horizontal strip of tabs with a left or right arrow shown while more tabs lie in that direction,
 * or always when wrapAround is set.
 */
public class TabBar extends FormField {
    private final CommandList tabs;
    private AttributeMap normalStyle;
    private AttributeMap selectedStyle;
    private AttributeMap tabStyle;
    private AttributeMap currentStyle;
    private int selectedIndex;
    private int scrollOffset;
    private int tabHeight = 10;
    private int padding = 2;
    private int color = 16777215;
    private Image leftArrow;
    private Image rightArrow;
    private int arrowOffsetY;
    private int arrowOffsetX;
    private boolean wrapAround;
    int pendingIndex;

    public TabBar(String[] labels, Image[] icons, AttributeMap baseStyle) {
        super(null, 0, 2, baseStyle);
        // Only one of the two arrays may be null; the loop below runs over icons, so labels must
        // be at least as long.
        if (icons == null) {
            icons = new Image[labels.length];
        } else if (labels == null) {
            labels = new String[icons.length];
        }
        this.normalStyle = DisplayInit.activeItemStyle;
        this.selectedStyle = DisplayInit.activeItemStyle;
        this.tabStyle = DisplayInit.itemStyle;
        this.tabs = new CommandList(labels.length);
        for (int i = 0; i < icons.length; i++) {
            String label = labels[i];
            Image icon = icons[i];
            LabelItem tab = new LabelItem(null, icon, 0, label, this.tabStyle);
            tab.parent = this;
            this.tabs.add(tab);
        }
        // Tab 0 starts selected, so it gets the highlight style.
        this.currentStyle = this.normalStyle;
        ((LabelItem) this.tabs.get(0)).style = this.currentStyle;
    }

    /**
     * Restyles the old tab before moving the index; the order matters since both lookups use
     * selectedIndex.
     */
    public void setSelectedIndex(int i) {
        ((LabelItem) this.tabs.get(this.selectedIndex)).applyStyle(this.tabStyle);
        this.selectedIndex = i;
        ((LabelItem) this.tabs.get(i)).applyStyle(this.currentStyle);
        layoutValid = false;
    }

    protected AttributeMap applyStyle(AttributeMap style, int i) {
        this.currentStyle = this.selectedStyle;
        ((LabelItem) this.tabs.get(this.selectedIndex)).applyStyle(this.selectedStyle);
        return super.applyStyle(style, i);
    }

    protected void unfocus(AttributeMap style) {
        this.currentStyle = this.normalStyle;
        ((LabelItem) this.tabs.get(this.selectedIndex)).applyStyle(this.normalStyle);
        super.unfocus(style);
    }

    protected void layout(int i, int i2) {
        // width taken by one arrow including its padding
        int i3 = this.tabHeight + (this.padding * 2);
        int i4 = i3;
        int i5 = i2 - i3;
        int i6;
        int i7;
        // A middle tab with no wrap needs room for both arrows, so tabs start after two arrow
        // widths; e.g. tabHeight 10, padding 2 gives 14 per arrow, 28 in all.
        if (!this.wrapAround && this.selectedIndex != 0 && this.selectedIndex != this.tabs.size() - 1) {
            i6 = i2 - (i4 * 2);
            i7 = i4 * 2;
        } else {
            // Without wrap, the last tab shows only a left arrow, so the right edge of the visible
            // area is the full width.
            if (this.selectedIndex != 0 && !this.wrapAround) {
                i5 = i2;
            }
            i6 = i2 - i4;
            i7 = i4;
        }
        int i8 = 0;
        int i9 = 0;
        for (int i10 = 0; i10 < this.tabs.size(); i10++) {
            LabelItem item = (LabelItem) this.tabs.get(i10);
            int height = item.measureHeight(i, i6);
            // Content height is the tallest tab, but never less than one arrow width.
            if (height > i4) {
                i4 = height;
            }
            if (i10 == this.selectedIndex) {
                i8 = i7;
                i9 = item.outerWidth;
            }
            item.x = i7;
            i7 += item.outerWidth;
        }
        this.height = i4;
        this.width = i7;
        // keep the selected tab inside the visible area
        if (this.selectedIndex == 0) {
            this.scrollOffset = 0;
        } else if (this.scrollOffset + i8 < i3) {
            this.scrollOffset = i3 - i8;
        } else if (this.scrollOffset + i8 + i9 > i5) {
            if (this.wrapAround) {
                this.scrollOffset = (i5 - i9) - i8;
            } else {
                this.scrollOffset = (i5 - i9) - (i8 - i3);
            }
        }
    }

    protected void paint(int i, int i2, int i3, int i4, Graphics graphics) {
        graphics.setColor(this.color);
        int i5 = this.height;
        // Arrows are centred vertically within the content height.
        int i6 = i2 + ((i5 - this.tabHeight) / 2);
        int i7 = i;
        if (this.wrapAround || this.selectedIndex > 0) {
            int i8 = i + this.padding;
            if (this.leftArrow != null) {
                graphics.drawImage(this.leftArrow, this.arrowOffsetX + i8, this.arrowOffsetY + i6, 20);
            } else {
                // Triangle pointing left, its tip one pixel above the vertical middle.
                graphics.fillTriangle(i8, (this.tabHeight >> 1) + i6 + -1, this.tabHeight + i8, i6, this.tabHeight + i8, this.tabHeight + i6);
            }
            i = i8 + this.tabHeight + this.padding;
            if (this.wrapAround) {
                // Under wrap the tabs start after the left arrow; otherwise layout offsets already
                // include the arrow widths.
                i7 = i;
            }
        }
        if (this.wrapAround || this.selectedIndex < this.tabs.size() - 1) {
            int i8 = i4 - (this.tabHeight + this.padding);
            if (this.rightArrow != null) {
                graphics.drawImage(this.rightArrow, this.arrowOffsetX + i8, this.arrowOffsetY + i6, 20);
            } else {
                int i9 = this.tabHeight / 2;
                graphics.fillTriangle(i8, i6, i8, this.tabHeight + i6, this.tabHeight + i8, i6 + i9 + -1);
            }
            i4 = i8 - this.padding;
        }
        int i10 = i6 - ((i5 - this.tabHeight) / 2);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Clips tab drawing to the space between the arrows; the previous clip is restored after
        // the loop.
        graphics.setClip(i, i10, i4 - i, clipHeight);
        int i11 = i7 + this.scrollOffset;
        for (int i12 = 0; i12 < this.tabs.size(); i12++) {
            LabelItem item = (LabelItem) this.tabs.get(i12);
            // Tabs are aligned to the bottom of the content height.
            item.paintAt(i11, (i5 - item.outerHeight) + i10, i3, i4, graphics);
            i11 += item.outerWidth;
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    protected String getType() {
        return "tabbar";
    }

    /**
     * Style properties 155 and 156 give arrow image paths, 157 the vertical arrow offset, and 158
     * the wrap flag; a loaded image sets tabHeight to its height.
     */
    public void applyStyle(AttributeMap style) {
        super.applyStyle(style);
        String path = style.getString(155);
        if (path != null) {
            try {
                this.leftArrow = DisplayInit.loadImage(path, this, false);
                this.tabHeight = this.leftArrow.getHeight();
            } catch (IOException e) {
                // no image: a triangle is drawn instead
            }
        }
        path = style.getString(156);
        if (path != null) {
            try {
                this.rightArrow = DisplayInit.loadImage(path, this, false);
                this.tabHeight = this.rightArrow.getHeight();
            } catch (IOException e2) {
                // no image: a triangle is drawn instead
            }
        }
        Integer offset = style.getInteger(157);
        if (offset != null) {
            this.arrowOffsetY = offset.intValue();
        }
        Boolean wrap = style.getBoolean(158);
        if (wrap != null) {
            this.wrapAround = wrap.booleanValue();
        }
    }

    /**
     * Key 5 moves right and key 2 moves left; this only records pendingIndex and returns true, any
     * other key goes to super.
     */
    protected boolean handleKeyPressed(int i, int i2) {
        // With wrap, stepping past either end continues at the other end.
        if (this.wrapAround) {
            if (i2 == 5) {
                this.pendingIndex = this.selectedIndex + 1;
                if (this.pendingIndex >= this.tabs.size()) {
                    this.pendingIndex = 0;
                }
                return true;
            } else if (i2 == 2) {
                this.pendingIndex = this.selectedIndex - 1;
                if (this.pendingIndex < 0) {
                    this.pendingIndex = this.tabs.size() - 1;
                }
                return true;
            }
        }
        if (i2 == 5 && this.selectedIndex < this.tabs.size() - 1) {
            this.pendingIndex = this.selectedIndex + 1;
            return true;
        } else if (i2 != 2 || this.selectedIndex <= 0) {
            return super.handleKeyPressed(i, i2);
        } else {
            this.pendingIndex = this.selectedIndex - 1;
            return true;
        }
    }
}
