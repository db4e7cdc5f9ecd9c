/*
 * Selectable list of ChoiceItem rows that works in one of four modes, chosen by the constructor's
 * type. Multiple lists let each row be marked or unmarked, exclusive lists keep one selected row,
 * and implicit lists dispatch a select command to the form. Popup lists stay collapsed to a single
 * popupGroup row until they are expanded. Key presses, key releases and commands all lead into
 * setSelectedIndex or setItemSelected, and for popups into expand and collapse, which flip
 * collapsed and invalidate layout. layout shrinks height to popupGroup's height while remembering
 * expandedHeight, and expand gives that height back through totalHeight. setSelectCommand makes
 * the list its own command listener, and commands it does not handle go on to choiceListener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChoiceList extends ItemContainer implements ActionHandler {

    /**
     * Shared by every multiple list; setItemSelected swaps which of the two a row offers as its
     * select command.
     */
    public static final Command markCommand;
    public static final Command unmarkCommand;
    
    /**
     * -1 means no selection. It is kept for single-selection modes only; multiple lists track
     * their marks on each ChoiceItem instead.
     */
    private int selectedIndex = -1;
    private boolean multiple;
    /**
     * One of the Choice constants 1 to 4; it is also passed to every ChoiceItem the list builds.
     */
    protected int type;
    /**
     * When true, getSelectedIndex prefers the focused row, and choosing a row dispatches
     * selectCommand, or SELECT_COMMAND if that is null, to the form.
     */
    private boolean implicit;
    private Command selectCommand;
    private static Image arrowImage;
    private boolean popup;
    private int foreground = 0;
    /**
     * Colours for the arrow image; updateStyle can replace them from attribute keys 14 and 15.
     */
    private int background = 16777215;
    /**
     * The single row painted while a popup is collapsed; it shows the selected row's text and the
     * arrow image.
     */
    private ImageItem popupGroup;
    private boolean collapsed;
    /**
     * Parent scroll offset saved by expand and restored by collapse.
     */
    private int savedScrollOffset;
    private int savedWidth;
    private int savedHeight;
    /**
     * Computed by layout and copied into totalHeight by expand.
     */
    private int expandedHeight;
    /**
     * Set when a key goes unhandled after expand; the next handleKeyReleased then calls
     * collapse.
     */
    private boolean pendingDismiss;
    /**
     * Receives the commands that handleCommand does not consume once this list has become its own
     * command listener.
     */
    private ActionHandler choiceListener;
    /**
     * Stops updateStyle from adding the default select command more than once.
     */
    private boolean defaultCommandAdded;

    public ChoiceList(String title, int type, AttributeMap style) {
        // Creates an empty list with no images.
        this(title, type, new String[0], null, style, false);
    }

    public ChoiceList(String title, int type, String[] str, Image[] img, AttributeMap style, boolean allowImplicit) {
        // Turns the parallel string and image arrays into ChoiceItems of this type before
        // appending them.
        this(title, type, ChoiceList.buildItems(str, img, type, style), style, allowImplicit);
    }

    /**
     * Any type other than 1 to 4 throws IllegalArgumentException; type 3 also throws unless
     * allowImplicit is true.
     */
    public ChoiceList(String title, int type, ChoiceItem[] items, AttributeMap style, boolean allowImplicit) {
        super(title, false, style, -1);
        switch (type) {
            case Choice.MULTIPLE: {
                this.multiple = true;
                break;
            }
            case Choice.POPUP: {
                this.popup = true;
                // While collapsed is true only popupGroup is painted and the list is not
                // interactive; expand clears it so the rows are laid out.
                this.collapsed = true;
                this.popupGroup = new ImageItem(null, null, style);
                this.popupGroup.setLayout(8);
                this.popupGroup.setAppearanceMode(2);
                this.popupGroup.parent = this;
                break;
            }
            case Choice.IMPLICIT: {
                if (allowImplicit) {
                    this.implicit = true;
                    this.focusPending = true;
                    break;
                }
                throw new IllegalArgumentException();
            }
            case Choice.EXCLUSIVE: {
                break;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }

        // type is stored only after the switch, so an invalid type throws before any row is
        // appended.
        this.type = type;
        // A null items array gives an empty list.
        if (items != null) {
            for (int i = 0; i < items.length; ++i) {
                this.append(items[i]);
            }
        }
    }

    /**
     * img may be null; otherwise its length must equal str.length, or IllegalArgumentException is
     * thrown. A null str throws NullPointerException at str.length.
     */
    protected static ChoiceItem[] buildItems(String[] str, Image[] img, int type, AttributeMap style) {
        ChoiceItem[] items;
        if (img != null && img.length != str.length) {
            throw new IllegalArgumentException();
        }
        items = new ChoiceItem[str.length];
        for (int i = 0; i < str.length; ++i) {
            Image image = null;
            if (img != null) {
                image = img[i];
            }
            items[i] = new ChoiceItem(str[i], image, type, style);
        }
        return items;
    }

    /**
     * arrowImage is static: it is drawn once with the colours of the first list that asks, and
     * later colour changes do not redraw it.
     */
    protected Image createArrowImage() {
        // The image is filled with background, then a top bar and a downward-pointing arrow are
        // drawn in foreground.
        if (ChoiceList.arrowImage == null) {
            ChoiceList.arrowImage = Image.createImage(9, 12);
            Graphics graphic = arrowImage.getGraphics();
            graphic.setColor(background);
            graphic.fillRect(0, 0, 10, 13);
            graphic.setColor(foreground);
            graphic.drawLine(0, 0, 9, 0);
            graphic.drawLine(3, 3, 3, 9);
            graphic.drawLine(4, 3, 4, 10);
            graphic.drawLine(5, 3, 5,9);
            graphic.drawLine(2, 8, 6, 8);
            graphic.drawLine(1, 7, 7, 7);
        }
        return ChoiceList.arrowImage;
    }


    public String getString(final int index) {
        return ((ChoiceItem) children.get(index)).getText();
    }

    public ChoiceItem getItem(final int index) {
        return (ChoiceItem) children.get(index);
    }

    public int append(final String text, final Image image) {
        return this.append(text, image, null);
    }

    public int append(final String text, final Image image, final AttributeMap style) {
        return this.append(new ChoiceItem(text, image, this.type, style), style);
    }

    public int append(final ChoiceItem choiceItem) {
        return this.append(choiceItem, null);
    }

    /**
     * The row is added before its style is applied, so index is the last position once it has been
     * added.
     */
    public int append(final ChoiceItem choiceItem, final AttributeMap style) {
        this.addChild(choiceItem);
        if (style != null) {
            choiceItem.setAttributes(style);
        }
        final int index = this.children.size() - 1;
        // A row that arrives already selected in an exclusive list takes the selection away from
        // the previous row, so at most one row shows as selected.
        if (this.type == Choice.EXCLUSIVE && choiceItem.selected) {
            if (this.selectedIndex != -1) {
                ((ChoiceItem) this.itemAt(this.selectedIndex)).setSelected(false);
            }
            this.selectedIndex = index;
        }
        // In multiple lists each row gets its Mark or Unmark command to match its flag, and this
        // list handles that row's commands.
        if (this.multiple) {
            this.setItemSelected(choiceItem, choiceItem.selected);
            choiceItem.setItemCommandListener(this);
        }
        // A collapsed popup with no selection shows the first appended row's image, and row 0
        // becomes selected.
        if (this.popup && this.collapsed && this.selectedIndex == -1) {
            this.popupGroup.setImage(choiceItem.image);
            this.selectedIndex = 0;
        }
        return index;
    }

    public void deleteAll() {
        this.removeAll();
        // Resets the selection because the rows it pointed to are gone.
        this.selectedIndex = -1;
    }

    public boolean isSelected(final int index) {
        return ((ChoiceItem) this.children.get(index)).selected;
    }

    public int getSelectedIndex() {
        // Multiple lists and empty lists always report -1.
        if (!this.multiple && this.children.size() != 0) {
            if (this.implicit && this.focusedIndex != -1) {
                return this.focusedIndex;
            }
            return this.selectedIndex;
        } else {
            return -1;
        }
    }

    /**
     * Type 2 sets only that item's mark to selected. Otherwise selected false is ignored and index
     * -1 clears the selection; if the list is shown before layout, scrolling waits in pendingIndex.
     */
    public void setSelectedIndex(final int index, final boolean selected) {
        if (this.multiple) {
            this.setItemSelected((ChoiceItem) this.children.get(index), selected);
        } else {
            if (!selected) {
                return;
            }
            // Clearing the old row first leaves only one row selected. Example: with row 2
            // selected, setSelectedIndex(5, true) unmarks row 2, marks row 5 and stores 5.
            if (this.selectedIndex != -1) {
                ((ChoiceItem) this.children.get(this.selectedIndex)).setSelected(false);
            }
            if (index != -1) {
                final ChoiceItem choiceItem = (ChoiceItem) this.children.get(index);
                choiceItem.setSelected(true);
                if (this.shown) {
                    if (this.layoutValid) {
                        this.scrollToItem(index, choiceItem, 0);
                    } else {
                        this.focusPending = true;
                        this.pendingIndex = index;
                    }
                }
                // The collapsed popup's text follows the newly selected row.
                if (this.popup) {
                    this.popupGroup.setText(choiceItem.getText());
                }
            }
            this.selectedIndex = index;
        }
        // A relayout is requested only when the layout is currently valid, so repeated calls do
        // not request it again.
        if (this.layoutValid) {
            this.layoutValid = false;
            this.requestLayout();
        }
    }

    /**
     * Collapses an expanded popup; otherwise does nothing.
     */
    protected void refreshPopup() {
        if (this.popup && !this.collapsed) {
            this.collapse();
        }
    }

    public void paint(final int x, final int y, final int leftBorder, final int rightBorder, final Graphics graphics) {
        // With a delegate set, the superclass paints whatever the popup state is.
        if (this.delegate != null) {
            super.paint(x, y, leftBorder, rightBorder, graphics);
            return;
        }
        if (this.popup && this.collapsed) {
            // When the span rightBorder - leftBorder is narrower than popupGroup, popupGroup is
            // laid out again to that span before painting.
            final int span = rightBorder - leftBorder;
            if (span < this.popupGroup.width) {
                this.popupGroup.updateLayout(span, span);
            }
            this.popupGroup.paint(x, y, leftBorder, rightBorder, graphics);
        } else {
            super.paint(x, y, leftBorder, rightBorder, graphics);
        }
    }

    protected void updateLayout(final int firstWidth, final int lineWidth) {
        super.updateLayout(firstWidth, lineWidth);
        if (this.delegate != null) {
            return;
        }
        // layout has replaced height with popupGroup's height and kept the full size in savedWidth
        // and savedHeight. Adding the difference makes the totals count the expanded rows.
        // Example: savedHeight 120 and height 20 add 100 to totalHeight.
        if (this.popup && !this.collapsed) {
            this.totalWidth += this.savedWidth - this.width;
            this.totalHeight += this.savedHeight - this.height;
        }
    }

    protected void layout(final int firstWidth, final int lineWidth) {
        super.layout(firstWidth, lineWidth);
        if (this.delegate != null) {
            return;
        }
        if (this.popup) {
            // The arrow image is created the first time a popup is laid out, which fixes its
            // colours from then on.
            if (this.popupGroup.image == null) {
                this.popupGroup.setImage(this.createArrowImage());
            }
            if (this.collapsed) {
                // With no text set yet, the popup shows the first row's text.
                if (this.popupGroup.getText() == null && this.children.size() > 0) {
                    final ChoiceItem choiceItem = (ChoiceItem) this.children.get(0);
                    this.popupGroup.setText(choiceItem.getText());
                }
                if (!this.popupGroup.layoutValid) {
                    // popupGroup is laid out with the list's horizontal margins, borders and
                    // padding added back. Example: margins 2, borders 1 and paddings 3 on each
                    // side give insets 12, so a firstWidth of 100 becomes 112.
                    final int insets = this.marginLeft + this.borderWidth + this.paddingLeft + this.paddingRight + this.borderWidth + this.marginRight;
                    this.popupGroup.updateLayout(firstWidth + insets, lineWidth + insets);
                }
                this.targetTop = -9999;
            } else {
                // Remembers the full expanded size before height is replaced below; updateLayout
                // uses it.
                this.savedWidth = this.width;
                this.savedHeight = this.height;
            }
            // Keeps the full height with margins, and the label when not inline, before height is
            // replaced below; expand restores totalHeight from it.
            this.expandedHeight = this.height + this.marginTop + this.marginBottom;
            if (!this.labelInline && this.label != null) {
                this.expandedHeight += this.label.outerHeight + this.labelGap;
            }
            // In both popup states the list reports popupGroup's height as its own.
            this.height = this.popupGroup.height;
        }
    }

    protected String getTypeName() {
        return "choicegroup";
    }

    /**
     * Restores the parent's scroll offset saved by expand and forces a new layout.
     */
    private void collapse() {
        this.collapsed = true;
        if (this.parent instanceof ItemContainer) {
            ((ItemContainer) this.parent).setScrollOffset(this.savedScrollOffset);
            this.targetTop = -9999;
        }
        // Marks the layout invalid so the next pass goes back to the single popupGroup row.
        this.layoutValid = false;
    }

    /**
     * Does nothing when collapsed is already false. Saves the parent's scroll offset, focuses the
     * selected row and targets its bounds.
     */
    private void expand() {
        if (!this.collapsed) {
            return;
        }
        if (this.parent instanceof ItemContainer) {
            this.savedScrollOffset = ((ItemContainer) this.parent).getScrollOffset();
        }
        this.collapsed = false;
        // Focuses the selected row; with no selection this passes -1.
        this.setFocus(this.selectedIndex);
        if (this.selectedIndex != -1) {
            final FormField row = (FormField) this.children.get(this.selectedIndex);
            this.targetLeft = row.x;
            this.targetHeight = row.outerHeight;
            this.targetTop = row.y;
            this.targetWidth = row.outerWidth;
        }
        this.layoutValid = false;
        // Reserves the full list height at once, before the new layout has run.
        this.totalHeight = this.expandedHeight;
    }

    /**
     * An empty list leaves keys to the superclass; while collapsed is true the superclass is not
     * asked first.
     */
    protected boolean handleKeyPressed(final int keyCode, final int gameAction) {
        if (this.children.size() == 0) {
            return super.handleKeyPressed(keyCode, gameAction);
        }
        // getForm() is dereferenced here, so the list must belong to a form when keys arrive.
        final boolean selectPressed = this.getForm().isSelectKey(keyCode, gameAction);
        boolean handled = false;
        // A collapsed popup skips the superclass, so navigation keys do not move through hidden
        // rows.
        if (!this.popup || !this.collapsed) {
            handled = super.handleKeyPressed(keyCode, gameAction);
        }
        if (!handled) {
            ChoiceItem choiceItem = (ChoiceItem) this.focusedItem;
            // Select on a collapsed popup is only consumed here; the popup expands on the key
            // release.
            if (this.popup && this.collapsed && selectPressed) {
                repaintItem();
                return true;
            }
            // Select on a focused row is consumed here; the selection itself changes in
            // handleKeyReleased.
            if (selectPressed && choiceItem != null) {
                choiceItem.repaintItem();
                return true;
            }
            // number keys 1-9 pick an entry directly
            if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
                // KEY_NUM1 gives index 0 and KEY_NUM9 gives 8; digits past the last row are ignored.
                final int index = keyCode - Canvas.KEY_NUM1;
                if (index < this.children.size()) {
                    choiceItem = this.getItem(index);
                    // Rows with interactionMode 0 ignore digits, and a collapsed popup never takes
                    // a digit selection.
                    if ((!this.popup || !this.collapsed) && choiceItem.interactionMode != 0) {
                        this.setSelectedIndex(index, true);
                        if (this.popup) {
                            this.collapse();
                        }
                        // Implicit lists dispatch their select command; other types report a state
                        // change instead.
                        if (this.implicit) {
                            final FormContainer form;
                            if ((form = this.getForm()) != null) {
                                Command command = this.selectCommand;
                                if (command == null) {
                                    command = CommandList.SELECT_COMMAND;
                                }
                                form.dispatchCommand(command);
                            }
                        } else {
                            this.notifyStateChanged();
                        }
                        repaintItem();
                        return true;
                    }
                }
            }
            // The unhandled key is reported as handled and leaves pendingDismiss for the next
            // key release.
            if (this.popup && !this.collapsed) {
                this.pendingDismiss = true;
                return true;
            }
        }
        return handled;
    }

    protected boolean isInteractive(final int keyCode, final int gameAction) {
        // A collapsed popup reports that no key is interactive.
        if (this.popup && this.collapsed) {
            return false;
        }
        return super.isInteractive(keyCode, gameAction);
    }

    protected void setItemSelected(final ChoiceItem choiceItem, final boolean selected) {
        choiceItem.setSelected(selected);
        // In multiple lists a selected row offers Unmark and drops Mark, and an unselected row
        // does the reverse; other types only set the flag.
        if (this.multiple) {
            if (selected) {
                choiceItem.removeCommand(ChoiceList.markCommand);
                choiceItem.setSelectCommand(ChoiceList.unmarkCommand);
            } else {
                choiceItem.removeCommand(ChoiceList.unmarkCommand);
                choiceItem.setSelectCommand(ChoiceList.markCommand);
            }
        }
    }

    protected boolean handleKeyReleased(final int keyCode, final int gameAction) {
        if (this.getForm().isSelectKey(keyCode, gameAction)) {
            final ChoiceItem choiceItem = (ChoiceItem) this.focusedItem;
            // A collapsed popup skips row selection here; its release only expands it further
            // below.
            if (choiceItem != null && (!this.popup || !this.collapsed)) {
                // Multiple lists toggle the focused row's mark, and other types select the focused
                // row.
                if (this.multiple) {
                    this.setItemSelected(choiceItem, !choiceItem.selected);
                } else {
                    this.setSelectedIndex(this.focusedIndex, true);
                }
                if (this.type != Choice.IMPLICIT) {
                    this.notifyStateChanged();
                }
                // Only a row whose pendingActivation is set is activated; implicit lists then
                // dispatch their select command as on a digit key.
                if (choiceItem.pendingActivation) {
                    choiceItem.activate();
                    if (this.implicit) {
                        final FormContainer form;
                        if ((form = this.getForm()) != null) {
                            Command command = this.selectCommand;
                            if (command == null) {
                                command = CommandList.SELECT_COMMAND;
                            }
                            form.dispatchCommand(command);
                        }
                    }
                }
            }
            // Popups alternate between expand and collapse on each accepted release.
            if (this.popup) {
                if (this.collapsed) {
                    this.activate();
                    this.expand();
                } else {
                    this.collapse();
                }
            }
            // A select-key release is always consumed, even when no row is focused.
            return true;
        }
        // This finishes the dismissal that handleKeyPressed started on an unhandled key.
        if (this.pendingDismiss) {
            this.pendingDismiss = false;
            this.collapse();
            return true;
        }
        return super.handleKeyReleased(keyCode, gameAction);
    }

    /**
     * Replaces the previous select command. On the first call the existing commandListener, unless
     * it is this list, is kept as choiceListener, so other commands still reach it once this list
     * becomes the listener.
     */
    public void setSelectCommand(final Command command) {
        // Multiple lists drop Mark from the list itself. Other types drop the default select
        // command and any earlier custom one, so only the new command is offered.
        if (this.type == Choice.MULTIPLE) {
            this.removeCommand(ChoiceList.markCommand);
        } else {
            this.removeCommand(CommandList.SELECT_COMMAND);
            if (this.selectCommand != null) {
                this.removeCommand(this.selectCommand);
            }
        }
        if (this.choiceListener == null && this.commandListener != this) {
            this.choiceListener = this.commandListener;
        }
        this.addCommand(command);
        this.selectCommand = command;
        // The new command also becomes the default command.
        this.defaultCommand = command;
        this.commandListener = this;
    }

    /**
     * Popups end in the collapsed state here. Attribute key 3 gives the label style, falling back
     * to defaultLabelStyle.
     */
    public void setStyle(final AttributeMap attributeMap) {
        if (this.popup) {
            final boolean wasCollapsed = this.collapsed;
            // A collapsed popup restyles popupGroup at once. An expanded one is only collapsed
            // here and then relaid out by invalidateLayout at the end.
            if (this.collapsed) {
                this.popupGroup.setAttributes(attributeMap);
            } else {
                this.collapsed = true;
            }
            this.setAttributes(attributeMap);
            final FormContainer form = this.getForm();
            if (form != null) {
                // The form redraws this item only when the list belongs to a form.
                form.refreshItem(this);
            }
            AttributeMap labelStyle = null;
            if (attributeMap != null) {
                labelStyle = (AttributeMap) attributeMap.get(3);
            }
            if (labelStyle == null) {
                labelStyle = DisplayInit.defaultLabelStyle;
            }
            // The label is restyled only when its style actually changes.
            if (this.label != null && labelStyle != null && this.label.style != labelStyle) {
                this.label.setAttributes(labelStyle);
            }
            if (!wasCollapsed) {
                this.invalidateLayout();
            }
        } else {
            super.setStyle(attributeMap);
        }
    }

    /**
     * While collapsed is true, focusedStyle wins when set; the previous style is returned so the
     * caller can restore it, and the label's style is saved before it is replaced.
     */
    protected AttributeMap applyStyle(AttributeMap style, final int direction) {
        if (this.popup && this.collapsed) {
            if (this.focusedStyle != null) {
                style = this.focusedStyle;
            }
            final AttributeMap previous = this.style;
            this.popupGroup.setAttributes(style);
            this.setAttributes(style);
            this.refreshStyle();
            if (this.label != null) {
                final AttributeMap labelStyle = (AttributeMap) style.get(3);
                if (labelStyle != null) {
                    this.savedLabelStyle = this.label.style;
                    this.label.setAttributes(labelStyle);
                }
            }
            return previous;
        }
        return super.applyStyle(style, direction);
    }

    public void updateStyle(final AttributeMap attributeMap, final boolean force) {
        super.updateStyle(attributeMap, force);
        // The popup row follows the list's style.
        if (this.popup && this.popupGroup != null) {
            this.popupGroup.setAttributes(attributeMap);
        }
        // Colours are read from keys 14 and 15 only while the arrow image is unset, before the
        // first popup layout draws it.
        if (this.popup && this.popupGroup.image == null) {
            final Integer foregroundColor = attributeMap.getInteger(14);
            if (foregroundColor != null) {
                this.foreground = foregroundColor;
            }
            final Integer backgroundColor = attributeMap.getInteger(15);
            if (backgroundColor != null) {
                this.background = backgroundColor;
            }
            if (!this.defaultCommandAdded && this.type == Choice.EXCLUSIVE && this.delegate == null) {
                if (this.selectCommand != null) {
                    this.addCommand(this.selectCommand);
                } else {
                    this.addCommand(CommandList.SELECT_COMMAND);
                }
                this.defaultCommandAdded = true;
            }
        }
        // Exclusive lists without a delegate get SELECT_COMMAND on every call.
        if (this.type != Choice.MULTIPLE && this.type == Choice.EXCLUSIVE && this.delegate == null) {
            this.addCommand(CommandList.SELECT_COMMAND);
        }
        // The list handles its own commands through commandAction and handleCommand.
        this.commandListener = this;
    }

    public void commandAction(final Command command, final FormField formField) {
        // Commands addressed to other fields are ignored.
        if (formField == this) {
            this.handleCommand(command);
        }
    }

    /**
     * Select, mark and selectCommand select the focused row; the result is false for implicit
     * lists and true otherwise. Without a focused row, only a popup with collapsed true is
     * handled, by expand.
     */
    protected boolean handleCommand(final Command command) {
        if (command == CommandList.SELECT_COMMAND || command == ChoiceList.markCommand || command == this.selectCommand) {
            if (this.focusedIndex != -1) {
                this.setSelectedIndex(this.focusedIndex, true);
                // Implicit lists and expanded popups do not report a state change here.
                if (this.type != Choice.IMPLICIT && (!this.popup || this.collapsed)) {
                    this.notifyStateChanged();
                }
                if (this.popup) {
                    if (this.collapsed) {
                        this.expand();
                    } else {
                        this.collapse();
                    }
                    // The popup's new state is laid out after it expands or collapses.
                    this.requestLayout();
                }
                return !this.implicit;
            }
            if (this.popup && this.collapsed) {
                this.expand();
                return true;
            }
        } else {
            // Unmark deselects the focused row in multiple lists. In other types setSelectedIndex
            // ignores false, but the command still counts as handled.
            if (command == ChoiceList.unmarkCommand) {
                if (this.focusedIndex != -1) {
                    this.setSelectedIndex(this.focusedIndex, false);
                    if (this.type != Choice.IMPLICIT && (!this.popup || this.collapsed)) {
                        this.notifyStateChanged();
                    }
                    return true;
                }
            } else if (this.choiceListener != null) {
                this.choiceListener.commandAction(command, this);
                return true;
            }
        }
        return super.handleCommand(command);
    }

    public void setChoiceListener(final ActionHandler choiceListener) {
        // Replaces any listener; setSelectCommand only fills choiceListener while it is null.
        this.choiceListener = choiceListener;
    }

    static {
        // Both are ITEM commands, with priorities 9 for Mark and 10 for Unmark.
        markCommand = new Command("Mark", Command.ITEM, 9);
        unmarkCommand = new Command("Unmark", Command.ITEM, 10);
    }
}
