/*
 * The focus state (focusedIndex, focusedItem and previousItemStyle) is changed together by
 * setFocus, and layout repairs the index when the child list has changed. focusStep picks which
 * child setFocus gets, and scrollToItem records that child's bounds in the target fields. Keys and
 * commands reach the focused child before this container acts on them. When a delegate is set, it
 * replaces both the column layout and the painting.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Field holding child fields in a column. UP and DOWN move the focus over the children that can
 * take it (wrapping when cyclic); other keys go to the focused child first. The focused child's
 * bounds become the target that the form scrolls into view.
 */
public class ItemContainer extends FormField {
    /**
     * Holds only FormField children; itemAt casts each element back.
     */
    protected CommandList children = new CommandList();
    /**
     * -1 together with a null focusedItem means no child has the focus; layout re-syncs the index
     * if the children move.
     */
    protected int focusedIndex = -1;
    protected FormField focusedItem;
    /**
     * Style returned when the current child took its focused style; handed back to unfocus when it
     * loses the focus.
     */
    private AttributeMap previousItemStyle;
    protected boolean cyclic;
    /**
     * When set, the next layout scrolls to pendingIndex (if still in range) and clears the flag.
     */
    protected boolean focusPending;
    protected int pendingIndex;
    protected int totalWidth;
    protected int totalHeight;
    protected int targetLeft;
    protected int targetTop = -9999;
    protected int targetWidth;
    protected int targetHeight;
    /**
     * Starting width of the column layout; it grows to the widest child and then to lineWidth.
     */
    protected int minWidth;
    private int scrollOffset;
    /**
     * When set, layout and paint are handed over entirely and width and height are taken from it.
     */
    protected ContainerLayout delegate;

    public ItemContainer(String label, boolean cyclic, AttributeMap style, int type) {
        super(label, 0, type, style);
        this.cyclic = cyclic;
    }

    public FormField itemAt(int i) {
        return (FormField) children.get(i);
    }

    public void addChild(FormField child) {
        child.parent = this;
        children.add(child);
        invalidateLayout();
    }

    public void removeAll() {
        // Focus is cleared first so the focused child gets its style back and the form's commands
        // are resynced while it is still a child.
        setFocus(-1);
        children.clear();
        invalidateLayout();
    }

    public int size() {
        return children.size();
    }

    public FormField[] getItems() {
        FormField[] items = new FormField[children.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = itemAt(i);
        }
        return items;
    }

    public int getFocusIndex() {
        return focusedIndex;
    }

    public FormField getFocusedItem() {
        return focusedItem;
    }

    /**
     * Top of this container in its parent.
     */
    public int getTop() {
        return y;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int offset) {
        scrollOffset = offset;
        repaintItem();
    }

    /**
     * Moves the focus to child index (-1 for none): the old child gets its style back, the new
     * one its focused style, and its bounds become the target.
     */
    public void setFocus(int index) {
        FormField item = index == -1 ? null : itemAt(index);
        // Example: moving from 2 to 5 gives DOWN; moving to -1, or to the same index, gives UP.
        int direction = index > focusedIndex ? Canvas.DOWN : Canvas.UP;
        // Reselecting the focused child keeps its style untouched, but it is still scrolled to and
        // repainted.
        if (focusedItem != null && focusedItem != item) {
            focusedItem.focused = false;
            focusedItem.unfocus(previousItemStyle);
        }
        focusedIndex = index;
        if (item != null && focusedItem != item) {
            item.focused = true;
            // Falls back to the normal style when there is no focused style; a child that is
            // itself a container may focus one of its own children here.
            previousItemStyle = item.applyStyle(item.focusedStyle != null ? item.focusedStyle : item.style, direction);
        }
        focusedItem = item;
        if (item != null) {
            scrollToItem(index, item, direction);
        }
        // The form's commands are resynced after every focus change, including a change to none.
        FormContainer f = getForm();
        if (f != null) {
            f.syncCommands();
        }
        repaintItem();
    }

    /**
     * Focuses the next child after the focused one that can take the focus, or the previous one;
     * false when there is none.
     */
    protected boolean focusStep(boolean forward) {
        // At most n steps are taken, so the loop ends even when no child can take the focus.
        // Example: with n=3, the focus on 2 and forward, i becomes 3 and wraps to 0 when cyclic;
        // otherwise the method returns false.
        int n = children.size();
        int i = focusedIndex;
        for (int step = 0; step < n; step++) {
            i += forward ? 1 : -1;
            if (i >= n || i < 0) {
                if (!cyclic) {
                    return false;
                }
                i = forward ? 0 : n - 1;
            }
            // A child with interactionMode 0 is skipped, and so is the child already focused.
            if (i != focusedIndex && itemAt(i).interactionMode != 0) {
                setFocus(i);
                return true;
            }
        }
        return false;
    }

    public void scrollToItem(int index, FormField item, int direction) {
        // Only the child's bounds are recorded, in this container's coordinates, with the height
        // taken from fullHeight.
        targetLeft = item.x;
        targetTop = item.y;
        targetWidth = item.outerWidth;
        targetHeight = fullHeight(item);
    }

    /**
     * A container's height counts all of its content, also what lies beyond its own box.
     */
    static int fullHeight(FormField f) {
        return f instanceof ItemContainer ? ((ItemContainer) f).totalHeight : f.outerHeight;
    }

    protected AttributeMap applyStyle(AttributeMap style, int direction) {
        AttributeMap previous = super.applyStyle(style, direction);
        // A container entered with no focused child focuses one of its children, searching forward
        // unless it was entered going UP.
        if (focusedIndex == -1) {
            focusStep(direction != Canvas.UP);
        }
        return previous;
    }

    protected boolean handleKeyPressed(int keyCode, int gameAction) {
        if (!isInteractive(keyCode, gameAction)) {
            return false;
        }
        // Only keys the focused child leaves unused, and of those only UP and DOWN, move the focus
        // here.
        if (focusedItem != null && focusedItem.handleKeyPressed(keyCode, gameAction)) {
            return true;
        }
        if (gameAction == Canvas.DOWN || gameAction == Canvas.UP) {
            return focusStep(gameAction == Canvas.DOWN);
        }
        return false;
    }

    protected boolean handleKeyReleased(int keyCode, int gameAction) {
        return focusedItem != null && focusedItem.handleKeyReleased(keyCode, gameAction);
    }

    /**
     * The focused child is asked first, then this container's own item commands.
     */
    protected boolean handleCommand(Command c) {
        if (focusedItem != null && focusedItem.handleCommand(c)) {
            return true;
        }
        return super.handleCommand(c);
    }

    protected void updateLayout(int firstWidth, int lineWidth) {
        super.updateLayout(firstWidth, lineWidth);
        // The totals follow the outer size that updateLayout has just set; measureHeight returns
        // totalHeight.
        totalWidth = outerWidth;
        totalHeight = outerHeight;
    }

    public int measureHeight(int firstWidth, int lineWidth) {
        measureWidth(firstWidth, lineWidth);
        return totalHeight;
    }

    /**
     * Stacks the children and stretches them to the widest; a focus pending since before the
     * first layout is scrolled to now.
     */
    protected void layout(int firstWidth, int lineWidth) {
        // The children may have been removed or reordered since the last layout: the focus is
        // dropped if its child is gone, and otherwise only the index is corrected.
        int index = children.indexOf(focusedItem);
        if (focusedItem != null && index != focusedIndex) {
            if (index == -1) {
                setFocus(-1);
            } else {
                focusedIndex = index;
            }
        }
        // A focused, interactive container with nothing focused picks its first child that can
        // take the focus.
        if (focused && focusedIndex == -1 && isInteractive(0, 0)) {
            focusStep(true);
        }
        if (delegate != null) {
            delegate.layout(this, firstWidth, lineWidth);
            width = delegate.width;
            height = delegate.height;
            return;
        }
        int w = minWidth;
        int top = 0;
        for (int i = 0; i < children.size(); i++) {
            FormField child = itemAt(i);
            child.parent = this;
            // Each child starts its own row at x 0, so both its first width and its line width are
            // the full lineWidth.
            int childHeight = child.measureHeight(lineWidth, lineWidth);
            child.x = 0;
            child.y = top;
            top += childHeight;
            if (child.outerWidth > w) {
                w = child.outerWidth;
            }
        }
        // Example: with minWidth 0, children 40 and 70 wide and lineWidth 120, every child gets
        // outerWidth 120 and the height is the sum of the children's heights.
        if (lineWidth > w) {
            w = lineWidth;
        }
        for (int i = 0; i < children.size(); i++) {
            itemAt(i).outerWidth = w;
        }
        width = w;
        height = top;
        if (focusPending) {
            focusPending = false;
            // The pending index is checked against the current count because the children may have
            // changed since it was set.
            if (pendingIndex >= 0 && pendingIndex < children.size()) {
                scrollToItem(pendingIndex, itemAt(pendingIndex), 0);
            }
        }
    }

    /**
     * Paints the children that meet the clip, the focused one last.
     */
    protected void paint(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        if (delegate != null) {
            delegate.paint(this, x, y, width, height, g);
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            // The focused child is skipped here and painted after the others, so it is drawn on
            // top.
            if (i != focusedIndex) {
                paintChild(itemAt(i), x, y, leftBorder, rightBorder, g);
            }
        }
        if (focusedItem != null) {
            paintChild(focusedItem, x, y, leftBorder, rightBorder, g);
        }
    }

    private void paintChild(FormField child, int x, int y, int leftBorder, int rightBorder, Graphics g) {
        int top = y + child.y;
        int bottom = top + fullHeight(child);
        // Example: with clip top 100 and height 50, a child spanning 140 to 180 is painted, while
        // one starting at 150 is not.
        if (top < g.getClipY() + g.getClipHeight() && bottom > g.getClipY()) {
            child.paintAt(x + child.x, top, leftBorder, rightBorder, g);
        }
    }

    /**
     * Each child is updated after this field, with the same elapsed time and tracker.
     */
    public void update(long elapsed, BoundsTracker tracker) {
        super.update(elapsed, tracker);
        for (int i = 0; i < children.size(); i++) {
            itemAt(i).update(elapsed, tracker);
        }
    }

    protected void onAttach() {
        super.onAttach();
        for (int i = 0; i < children.size(); i++) {
            itemAt(i).onAttach();
        }
    }

    protected void onDetach() {
        super.onDetach();
        for (int i = 0; i < children.size(); i++) {
            itemAt(i).onDetach();
        }
    }
}
