package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every field: an optional label above the content, margins, border and padding around
 * it, and the field's item commands with their listener. Positions are relative to the parent's
 * content; width and height are the content's, outerWidth and outerHeight the whole field's.
 */
public abstract class FormField {
    /**
     * Set on the root container only; other fields find their form through parent.
     */
    public FormContainer form;
    public FormField parent;
    public AttributeMap style;
    protected AttributeMap focusedStyle;
    protected AttributeMap savedLabelStyle;
    protected CurrencyField label;
    protected boolean labelInline;
    protected int labelGap = 1;
    public int width;
    public int height;
    public int outerWidth;
    public int outerHeight;
    public int x;
    public int y;
    protected int contentX;
    protected int contentY;
    /**
     * Screen position of the field's last paint.
     */
    protected int originX;
    protected int originY;
    private int layoutWidth;
    protected boolean layoutValid;
    protected boolean measuring;
    protected boolean focused;
    protected boolean shown;
    protected int marginLeft;
    protected int marginRight;
    protected int marginTop;
    protected int marginBottom;
    protected int paddingLeft;
    protected int paddingRight;
    protected int paddingTop;
    protected int paddingBottom;
    protected int borderWidth;
    protected int itemSpacing = 2;
    protected int lineSpacing;
    protected int alignment;
    protected boolean centered;
    protected boolean rightAligned;
    protected int elementType;
    /**
     * 0: the field cannot take the focus.
     */
    protected int interactionMode;
    protected int wrapOffset = -9999;
    protected int wrapSpan;
    protected int wrapExtent;
    protected CommandList commands = new CommandList();
    protected ActionHandler commandListener;
    protected Command defaultCommand;
    protected boolean pendingActivation;

    protected FormField(String label, int layout, int type, AttributeMap style) {
        if (label != null) {
            // The label is itself a field with the default label style, and its parent is this
            // field.
            this.label = new CurrencyField(null, label, DisplayInit.defaultLabelStyle);
            this.label.parent = this;
        }
        // elementType also becomes the starting interaction mode, so type 0 makes a field that
        // cannot take the focus.
        setLayout(layout);
        this.elementType = type;
        this.interactionMode = type;
        setAttributes(style);
    }

    public String getLabel() {
        return label == null ? null : label.getText();
    }

    public FormContainer getForm() {
        // Returns null for a field with no parent and no form; the callers below check for this.
        if (form != null || parent == null) {
            return form;
        }
        return parent.getForm();
    }

    public void addCommand(Command c) {
        if (commands.indexOf(c) == -1) {
            // Adding a command twice is ignored. A real change updates the commands offered on
            // screen when the field is on a form.
            commands.add(c);
            commandsChanged();
        }
    }

    public void removeCommand(Command c) {
        int i = commands.indexOf(c);
        if (i != -1) {
            commands.remove(i);
            commandsChanged();
        }
    }

    private void commandsChanged() {
        FormContainer f = getForm();
        if (f != null) {
            f.syncCommands();
        }
    }

    public void setItemCommandListener(ActionHandler listener) {
        this.commandListener = listener;
    }

    public void setSelectCommand(Command c) {
        addCommand(c);
        // The select command is also an item command, so it is offered while the field is focused
        // and passes the check in handleCommand.
        this.defaultCommand = c;
    }

    /**
     * A command of this field goes to its item command listener.
     */
    protected boolean handleCommand(Command c) {
        // Only commands added to this field reach the listener. Returning false lets the caller
        // pass the command on.
        if (commandListener != null && commands.indexOf(c) != -1) {
            commandListener.commandAction(c, this);
            return true;
        }
        return false;
    }

    /**
     * Keys come as key code and game action. Select presses an interactive field; the release
     * (handleKeyReleased) activates it.
     */
    protected boolean handleKeyPressed(int keyCode, int gameAction) {
        if (interactionMode != 0 && getForm().isSelectKey(keyCode, gameAction)) {
            // Only the press is recorded; activation waits for the release.
            pendingActivation = true;
            return true;
        }
        return false;
    }

    protected boolean handleKeyReleased(int keyCode, int gameAction) {
        // Needs an earlier select press; a release on its own does nothing.
        if (pendingActivation && getForm().isSelectKey(keyCode, gameAction)) {
            activate();
            return true;
        }
        return false;
    }

    /**
     * Ends the press and runs the field's select command, if it has one.
     */
    protected void activate() {
        // Cleared first, so a second release does not activate again.
        pendingActivation = false;
        if (defaultCommand != null) {
            handleCommand(defaultCommand);
        }
    }

    protected boolean isInteractive(int keyCode, int gameAction) {
        return interactionMode != 0;
    }

    public void notifyStateChanged() {
        FormContainer f = getForm();
        if (f != null && f.fieldListener != null) {
            f.fieldListener.onFieldChanged(this);
        }
    }

    public void repaintItem() {
        FormContainer f = getForm();
        if (f != null) {
            f.repaint();
        }
    }

    /**
     * Adds a content-relative rectangle to the region to repaint.
     */
    public void repaint(BoundsTracker tracker, int x, int y, int w, int h) {
        // Converts content-relative coordinates to screen coordinates using the last paint's
        // position, so it is only right after the field has been painted.
        tracker.include(originX + contentX + x, originY + contentY + y, w, h);
    }

    /**
     * Makes the parents lay out again and repaints.
     */
    public void requestLayout() {
        // Every ancestor is marked out of date, since this field's size can change theirs.
        for (FormField p = parent; p != null; p = p.parent) {
            p.layoutValid = false;
        }
        repaintItem();
    }

    public void invalidateLayout() {
        layoutValid = false;
        requestLayout();
    }

    protected void refreshStyle() {
        applyStyle(style);
    }

    public void setAttributes(AttributeMap style) {
        // A null style keeps the current one.
        if (style == null) {
            return;
        }
        applyStyle(style);
        invalidateLayout();
    }

    /**
     * Sets the style and gives the label the style under key 3, else defaultLabelStyle.
     */
    public void setStyle(AttributeMap style) {
        setAttributes(style);
        if (label != null) {
            // The label takes key 3 of the new style, else the default label style. A null style
            // also resets the label to the default.
            AttributeMap labelStyle = style == null ? null : (AttributeMap) style.get(3);
            label.setAttributes(labelStyle != null ? labelStyle : DisplayInit.defaultLabelStyle);
        }
    }

    /**
     * force applies the style again even when it is the current one.
     */
    public void updateStyle(AttributeMap style, boolean force) {
        if (force || style != this.style) {
            setAttributes(style);
        }
    }

    protected void applyStyle(AttributeMap style) {
        if (style != null) {
            loadStyle(style);
        }
    }

    public void loadStyle(AttributeMap style) {
        this.style = style;
        // A style gives one margin and one padding for all four sides. A border of -1 means none;
        // any other value draws a 1-pixel border in that colour.
        marginLeft = marginRight = marginTop = marginBottom = style.margin;
        paddingLeft = paddingRight = paddingTop = paddingBottom = style.padding;
        borderWidth = style.border == -1 ? 0 : 1;
        // Attribute 2 puts the label beside the content. Attribute 1 is the style used while
        // focused.
        Boolean inline = style.getBoolean(2);
        labelInline = inline != null && inline.booleanValue();
        focusedStyle = (AttributeMap) style.get(1);
    }

    /**
     * The field takes the focus with the given style (direction is Canvas.UP or DOWN, 0 when
     * set directly); returns the previous style, which unfocus restores.
     */
    protected AttributeMap applyStyle(AttributeMap style, int direction) {
        AttributeMap previous = this.style;
        setAttributes(style);
        return previous;
    }

    protected void unfocus(AttributeMap previous) {
        setAttributes(previous);
        if (label != null && savedLabelStyle != null) {
            label.setAttributes(savedLabelStyle);
            savedLabelStyle = null;
        }
    }

    /**
     * Bits 1 and 2 align the content (3 centre, 2 right), 16 and 32 top and bottom.
     */
    public void setLayout(int layout) {
        alignment = layout;
        // The low two bits decide alignment: 3 centres, 2 aligns right, anything else aligns left.
        centered = (layout & 3) == 3;
        rightAligned = (layout & 3) == 2;
        invalidateLayout();
    }

    /**
     * Sets width and height of the content for the given widths of its first and further lines.
     */
    protected abstract void layout(int firstWidth, int lineWidth);

    /**
     * Paints the content at x, y; leftBorder and rightBorder bound the space it may use.
     */
    protected abstract void paint(int x, int y, int leftBorder, int rightBorder, Graphics g);

    protected void updateLayout(int firstWidth, int lineWidth) {
        measuring = true;
        // Example: margin 2, border 1 and padding 2 give 5 on each side, so a 100-wide line leaves
        // 90 for the content.
        int left = marginLeft + borderWidth + paddingLeft;
        int right = paddingRight + borderWidth + marginRight;
        int top = marginTop + borderWidth + paddingTop;
        int labelWidth = 0;
        int labelHeight = 0;
        if (label != null) {
            // The label gets the full inner width for its first and later lines.
            label.updateLayout(lineWidth - left - right, lineWidth - left - right);
            if (labelInline) {
                labelWidth = label.outerWidth + labelGap;
                labelHeight = label.outerHeight;
            } else {
                // A label above the content adds its height plus labelGap to the top inset.
                top += label.outerHeight + labelGap;
            }
        }
        contentX = left + labelWidth;
        contentY = top;
        // An inline label also narrows the content by its width plus the gap.
        layout(firstWidth - left - right - labelWidth, lineWidth - left - right - labelWidth);
        outerWidth = contentX + width + right;
        // The field is always at least as wide as its label plus the insets.
        if (label != null && left + label.outerWidth + right > outerWidth) {
            outerWidth = left + label.outerWidth + right;
        }
        outerHeight = top + Math.max(height, labelHeight) + paddingBottom + borderWidth + marginBottom;
        layoutWidth = lineWidth;
        layoutValid = true;
        measuring = false;
    }

    public int measureWidth(int firstWidth, int lineWidth) {
        // Measured again only when the layout is invalid or the line width changed. A change in
        // the first width alone reuses the old size.
        if (!layoutValid || layoutWidth != lineWidth) {
            updateLayout(firstWidth, lineWidth);
        }
        return outerWidth;
    }

    public int measureHeight(int firstWidth, int lineWidth) {
        measureWidth(firstWidth, lineWidth);
        return outerHeight;
    }

    /**
     * Paints the whole field with its top left corner at x, y: background (the focus highlight
     * while focused), border, label and content.
     */
    public void paintAt(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        originX = x;
        originY = y;
        int boxWidth = outerWidth - marginLeft - marginRight;
        int boxHeight = outerHeight - marginTop - marginBottom;
        int background = style == null ? -1 : style.background;
        // The highlight shows only when the parent also has the focus, so only the focused chain
        // is highlighted.
        if (focused && parent != null && parent.focused) {
            background = DisplayInit.activeItemStyle.background;
        }
        if (background != -1) {
            g.setColor(background);
            g.fillRect(x + marginLeft, y + marginTop, boxWidth, boxHeight);
        }
        if (borderWidth > 0) {
            g.setColor(style.border);
            // drawRect covers width + 1 pixels, hence the -1.
            g.drawRect(x + marginLeft, y + marginTop, boxWidth - 1, boxHeight - 1);
        }
        int left = marginLeft + borderWidth + paddingLeft;
        if (label != null) {
            label.paintAt(x + left, y + marginTop + borderWidth + paddingTop, x + left, rightBorder, g);
        }
        // The content's right bound is the inner edge of the padding.
        paint(x + contentX, y + contentY, x + contentX, x + outerWidth - paddingRight - borderWidth - marginRight, g);
    }

    public void update(long elapsed, BoundsTracker tracker) {
        if (label != null) {
            label.update(elapsed, tracker);
        }
    }

    protected void onAttach() {
        shown = true;
        if (label != null) {
            label.onAttach();
        }
    }

    protected void onDetach() {
        shown = false;
        if (label != null) {
            label.onDetach();
        }
    }

    /**
     * Adds the field's box, moved by dx, dy from x, y, to the region and paints the widget there
     * when g is given.
     */
    void renderWidget(Widget widget, Graphics g, BoundsTracker region, int dx, int dy, int x, int y) {
        // The region is added even when g is null, so the area can be tracked without painting.
        region.include(x + dx, y + dy, outerWidth, outerHeight);
        if (g != null) {
            widget.paint(x + dx, y + dy, outerWidth, outerHeight, g);
        }
    }
}
