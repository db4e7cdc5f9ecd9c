/*
 * Draws a row of tabs with a left or right arrow wherever a neighbouring tab exists in that
 * direction, or on both sides when wrapAround is on. The selected tab takes currentStyle, which is
 * selectedStyle while focused and normalStyle otherwise; every other tab takes tabStyle. layout
 * places the tabs end to end and sets scrollOffset so the selected tab stays between the arrows.
 * paint then draws the arrows and clips the tabs to the space between them. Key handling only
 * records pendingIndex, so setSelectedIndex must be called to change the selection and force a new
 * layout.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TabBar extends FormField {
    private final CommandList tabs;
    private AttributeMap normalStyle;
    private AttributeMap selectedStyle;
    private AttributeMap tabStyle;
    private AttributeMap currentStyle;
    private int selectedIndex;
    /**
     * Horizontal shift added to every tab's x at paint time; only layout sets it.
     */
    private int scrollOffset;
    /**
     * Pixel size of each arrow; a loaded arrow image replaces it with the image height.
     */
    private int arrowSize = 10;
    private int padding = 2;
    /**
     * 0xFFFFFF, used for the arrow triangles.
     */
    private int color = 16777215;
    private Image leftArrow;
    private Image rightArrow;
    private int arrowOffsetY;
    private int arrowOffsetX;
    private boolean wrapAround;
    /**
     * Target tab set by handleKeyPressed; this class does not apply it itself.
     */
    int pendingIndex;

    /**
     * When only icons is null, it becomes an array of nulls as long as labels, and the same holds
     * the other way round; the loop runs over icons.length.
     */
    public TabBar(String[] labels, Image[] icons, AttributeMap baseStyle) {
        super(null, 0, 2, baseStyle);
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
        this.currentStyle = this.normalStyle;
        ((LabelItem) this.tabs.get(0)).style = this.currentStyle;
    }

    /**
     * Returns the old tab to tabStyle before styling the new one, and clears layoutValid so that
     * scrollOffset is recomputed.
     */
    public void setSelectedIndex(int index) {
        ((LabelItem) this.tabs.get(this.selectedIndex)).applyStyle(this.tabStyle);
        this.selectedIndex = index;
        ((LabelItem) this.tabs.get(index)).applyStyle(this.currentStyle);
        layoutValid = false;
    }

    /**
     * Gaining focus switches the selected tab to selectedStyle.
     */
    protected AttributeMap applyStyle(AttributeMap style, int direction) {
        this.currentStyle = this.selectedStyle;
        ((LabelItem) this.tabs.get(this.selectedIndex)).applyStyle(this.selectedStyle);
        return super.applyStyle(style, direction);
    }

    /**
     * Losing focus switches the selected tab back to normalStyle.
     */
    protected void unfocus(AttributeMap style) {
        this.currentStyle = this.normalStyle;
        ((LabelItem) this.tabs.get(this.selectedIndex)).applyStyle(this.normalStyle);
        super.unfocus(style);
    }

    protected void layout(int firstWidth, int lineWidth) {
        // width taken by one arrow including its padding
        int arrowWidth = this.arrowSize + (this.padding * 2);
        // Starting at one arrow width keeps the bar at least as tall as an arrow plus its padding.
        int contentHeight = arrowWidth;
        int visibleRight = lineWidth - arrowWidth;
        int tabSpace;
        int tabX;
        // A middle tab with no wrap needs room for both arrows, so tabs start after two arrow
        // widths; e.g. arrowSize 10, padding 2 gives 14 per arrow, 28 in all.
        if (!this.wrapAround && this.selectedIndex != 0 && this.selectedIndex != this.tabs.size() - 1) {
            tabSpace = lineWidth - (contentHeight * 2);
            tabX = contentHeight * 2;
        } else {
            // Without wrap, the last tab has no right arrow, so the visible area extends to
            // lineWidth.
            if (this.selectedIndex != 0 && !this.wrapAround) {
                visibleRight = lineWidth;
            }
            tabSpace = lineWidth - contentHeight;
            tabX = contentHeight;
        }
        int selectedX = 0;
        int selectedWidth = 0;
        for (int index = 0; index < this.tabs.size(); index++) {
            LabelItem item = (LabelItem) this.tabs.get(index);
            int height = item.measureHeight(firstWidth, tabSpace);
            // The tallest tab sets the bar height.
            if (height > contentHeight) {
                contentHeight = height;
            }
            if (index == this.selectedIndex) {
                selectedX = tabX;
                selectedWidth = item.outerWidth;
            }
            item.x = tabX;
            tabX += item.outerWidth;
        }
        this.height = contentHeight;
        this.width = tabX;
        // keep the selected tab inside the visible area
        if (this.selectedIndex == 0) {
            this.scrollOffset = 0;
        } else if (this.scrollOffset + selectedX < arrowWidth) {
            this.scrollOffset = arrowWidth - selectedX;
        } else if (this.scrollOffset + selectedX + selectedWidth > visibleRight) {
            if (this.wrapAround) {
                this.scrollOffset = (visibleRight - selectedWidth) - selectedX;
            } else {
                this.scrollOffset = (visibleRight - selectedWidth) - (selectedX - arrowWidth);
            }
        }
    }

    protected void paint(int x, int y, int leftBorder, int rightBorder, Graphics graphics) {
        graphics.setColor(this.color);
        int contentHeight = this.height;
        // Centres the arrow vertically: with height 20 and arrowSize 10, arrowY is y + 5.
        int arrowY = y + ((contentHeight - this.arrowSize) / 2);
        int tabsX = x;
        // Without wrap, tabsX stays at the original x, because the x positions from layout already
        // start after the reserved arrow widths.
        if (this.wrapAround || this.selectedIndex > 0) {
            int arrowX = x + this.padding;
            if (this.leftArrow != null) {
                graphics.drawImage(this.leftArrow, this.arrowOffsetX + arrowX, this.arrowOffsetY + arrowY, Graphics.TOP | Graphics.LEFT);
            } else {
                // A left-pointing triangle whose tip is at mid-height, one pixel up.
                graphics.fillTriangle(arrowX, (this.arrowSize >> 1) + arrowY + -1, this.arrowSize + arrowX, arrowY, this.arrowSize + arrowX, this.arrowSize + arrowY);
            }
            x = arrowX + this.arrowSize + this.padding;
            if (this.wrapAround) {
                tabsX = x;
            }
        }
        if (this.wrapAround || this.selectedIndex < this.tabs.size() - 1) {
            int arrowX = rightBorder - (this.arrowSize + this.padding);
            if (this.rightArrow != null) {
                graphics.drawImage(this.rightArrow, this.arrowOffsetX + arrowX, this.arrowOffsetY + arrowY, Graphics.TOP | Graphics.LEFT);
            } else {
                // The mirror of the left triangle, with its tip at the right.
                graphics.fillTriangle(arrowX, arrowY, arrowX, this.arrowSize + arrowY, this.arrowSize + arrowX, arrowY + this.arrowSize / 2 + -1);
            }
            rightBorder = arrowX - this.padding;
        }
        // Undoes the centring, so top equals y.
        int top = arrowY - ((contentHeight - this.arrowSize) / 2);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Tabs drawn outside the arrows are cut off; the clip keeps the old clip height rather
        // than intersecting with it.
        graphics.setClip(x, top, rightBorder - x, clipHeight);
        int tabX = tabsX + this.scrollOffset;
        for (int index = 0; index < this.tabs.size(); index++) {
            LabelItem item = (LabelItem) this.tabs.get(index);
            // Tabs are aligned to the bottom of the bar.
            item.paintAt(tabX, (contentHeight - item.outerHeight) + top, leftBorder, rightBorder, graphics);
            tabX += item.outerWidth;
        }
        // Restores the caller's clip so later painting is not limited to the tab area.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    protected String getType() {
        return "tabbar";
    }

    /**
     * Style properties 155 and 156 give arrow image paths, 157 the vertical arrow offset, and 158
     * the wrap flag; a loaded image sets arrowSize to its height.
     */
    public void applyStyle(AttributeMap style) {
        // When both images load, the right image's height sets arrowSize.
        super.applyStyle(style);
        String path = style.getString(155);
        if (path != null) {
            try {
                this.leftArrow = DisplayInit.loadImage(path, this, false);
                this.arrowSize = this.leftArrow.getHeight();
            } catch (IOException e) {
                // no image: a triangle is drawn instead
            }
        }
        path = style.getString(156);
        if (path != null) {
            try {
                this.rightArrow = DisplayInit.loadImage(path, this, false);
                this.arrowSize = this.rightArrow.getHeight();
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
     * RIGHT moves right and LEFT moves left; this only records pendingIndex and returns true, any
     * other key goes to super.
     */
    protected boolean handleKeyPressed(int keyCode, int gameAction) {
        // With wrap, moving right from the last of 3 tabs gives 0, and moving left from 0 gives 2.
        if (this.wrapAround) {
            if (gameAction == Canvas.RIGHT) {
                this.pendingIndex = this.selectedIndex + 1;
                if (this.pendingIndex >= this.tabs.size()) {
                    this.pendingIndex = 0;
                }
                return true;
            } else if (gameAction == Canvas.LEFT) {
                this.pendingIndex = this.selectedIndex - 1;
                if (this.pendingIndex < 0) {
                    this.pendingIndex = this.tabs.size() - 1;
                }
                return true;
            }
        }
        if (gameAction == Canvas.RIGHT && this.selectedIndex < this.tabs.size() - 1) {
            this.pendingIndex = this.selectedIndex + 1;
            return true;
        } else if (gameAction != Canvas.LEFT || this.selectedIndex <= 0) {
            return super.handleKeyPressed(keyCode, gameAction);
        } else {
            this.pendingIndex = this.selectedIndex - 1;
            return true;
        }
    }
}
