package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * List of ChoiceItem children whose mode comes from type: 1 single selection, 2 per-item mark and
 * unmark, 3 implicit (selection dispatches a command), 4 popup drawn through popupGroup.
 */
public class ChoiceList extends ItemContainer implements ActionHandler {

    public static final Command markCommand;
    public static final Command unmarkCommand;
    
    private int selectedIndex = -1;
    private boolean exclusive;
    protected int type;
    private boolean implicit;
    private Command selectCommand;
    private static Image checkImage;
    private boolean popup;
    private int foreground = 0;
    /**
     * Colours for the check image; updateStyle can replace them from attribute keys 14 and 15.
     */
    private int background = 16777215;
    private ImageItem popupGroup;
    private boolean popupOpen;
    /**
     * Parent scroll offset saved by closePopup and restored by openPopup.
     */
    private int savedSelection;
    private int savedWidth;
    private int savedHeight;
    private int expandedHeight;
    /**
     * Set when a key goes unhandled after closePopup; the next handlePointerReleased then calls
     * openPopup.
     */
    private boolean pendingDismiss;
    private ActionHandler choiceListener;
    private boolean defaultCommandAdded;

    public ChoiceList(String title, int type, AttributeMap style) {
        this(title, type, new String[0], null, style, false);
    }

    public ChoiceList(String title, int type, String[] str, Image[] img, AttributeMap style, boolean b) {
        this(title, type, ChoiceList.buildItems(str, img, type, style), style, b);
    }

    /**
     * Any type other than 1 to 4 throws IllegalArgumentException; type 3 also throws unless b is
     * true.
     */
    public ChoiceList(String title, int type, ChoiceItem[] items, AttributeMap style, boolean b) {
        super(title, false, style, -1);
        switch (type) {
            case 2: {
                this.exclusive = true;
                break;
            }
            case 4: {
                this.popup = true;
                // While popupOpen is true only popupGroup is painted and the list is not
                // interactive; closePopup clears it so the rows are laid out.
                this.popupOpen = true;
                this.popupGroup = new ImageItem(null, null, style);
                this.popupGroup.setLayout(8);
                this.popupGroup.setAppearanceMode(2);
                this.popupGroup.parent = this;
                break;
            }
            case 3: {
                if (b) {
                    this.implicit = true;
                    this.focusPending = true;
                    break;
                }
                throw new IllegalArgumentException();
            }
            case 1: {
                break;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }

        this.type = type;
        if (items != null) {
            for (int i = 0; i < items.length; ++i) {
                this.append(items[i]);
            }
        }
    }

    /**
     * str must not be null; img, when given, must have the same length or IllegalArgumentException
     * is thrown. Single null images are allowed.
     */
    protected static ChoiceItem[] buildItems(String[] str, Image[] img, int type, AttributeMap style) {
        ChoiceItem[] items;
        if (img != null && img.length != str.length) {
            throw new IllegalArgumentException();
        }
        items = new ChoiceItem[str.length];
        for (int i = 0; i < str.length; ++i) {
            Image img2 = null;
            if (img != null) {
                img2 = img[i];
            }
            items[i] = new ChoiceItem(str[i], img2, type, style);
        }
        return items;
    }

    /**
     * checkImage is static: it is drawn once with the colours of the first list that asks, and
     * later colour changes do not redraw it.
     */
    protected Image createCheckImage() {
        if (ChoiceList.checkImage == null) {
            ChoiceList.checkImage = Image.createImage(9, 12);
            Graphics graphic = checkImage.getGraphics();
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
        return ChoiceList.checkImage;
    }


    public String getString(final int n) {
        return ((ChoiceItem) children.get(n)).getText();
    }

    public ChoiceItem getItem(final int n) {
        return (ChoiceItem) children.get(n);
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
     * Returns the new item's index. For type 1 a preselected item takes the selection from the
     * previous one; in type 2 each item gets the mark or unmark command and this list as listener.
     */
    public int append(final ChoiceItem choiceItem, final AttributeMap style) {
        this.addChild(choiceItem);
        if (style != null) {
            choiceItem.setAttributes(style);
        }
        final int n = this.children.size() - 1;
        if (this.type == 1 && choiceItem.selected) {
            if (this.selectedIndex != -1) {
                ((ChoiceItem) this.itemAt(this.selectedIndex)).setSelected(false);
            }
            this.selectedIndex = n;
        }
        if (this.exclusive) {
            this.setItemSelected(choiceItem, choiceItem.selected);
            choiceItem.setItemCommandListener(this);
        }
        // With no selection, the appended item's icon goes to popupGroup and selection moves to
        // index 0.
        if (this.popup && this.popupOpen && this.selectedIndex == -1) {
            this.popupGroup.setImage(choiceItem.image);
            this.selectedIndex = 0;
        }
        return n;
    }

    public void deleteAll() {
        this.removeAll();
        // -1 means no selection; append and setSelectedIndex test for it.
        this.selectedIndex = -1;
    }

    public boolean isSelected(final int n) {
        return ((ChoiceItem) this.children.get(n)).selected;
    }

    /**
     * Type 2 and an empty list report -1; implicit lists report the focused row in place of the
     * stored selection.
     */
    public int getSelectedIndex() {
        if (!this.exclusive && this.children.size() != 0) {
            if (this.implicit && this.focusedIndex != -1) {
                return this.focusedIndex;
            }
            return this.selectedIndex;
        } else {
            return -1;
        }
    }

    /**
     * Type 2 sets only that item's mark to b. Otherwise b false is ignored and n of -1 clears the
     * selection; if the list is shown before layout, scrolling waits in pendingIndex.
     */
    public void setSelectedIndex(final int n, final boolean b) {
        if (this.exclusive) {
            this.setItemSelected((ChoiceItem) this.children.get(n), b);
        } else {
            if (!b) {
                return;
            }
            if (this.selectedIndex != -1) {
                ((ChoiceItem) this.children.get(this.selectedIndex)).setSelected(false);
            }
            if (n != -1) {
                final ChoiceItem choiceItem = (ChoiceItem) this.children.get(n);
                choiceItem.setSelected(true);
                if (this.shown) {
                    if (this.layoutValid) {
                        this.scrollToItem(n, choiceItem, 0);
                    } else {
                        this.focusPending = true;
                        this.pendingIndex = n;
                    }
                }
                if (this.popup) {
                    this.popupGroup.setText(choiceItem.getText());
                }
            }
            this.selectedIndex = n;
        }
        // Invalidates once, so requestLayout is not repeated while layout is already invalid.
        if (this.layoutValid) {
            this.layoutValid = false;
            this.requestLayout();
        }
    }

    protected void refreshPopup() {
        if (this.popup && !this.popupOpen) {
            this.openPopup();
        }
    }

    public void paint(final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
        if (this.delegate != null) {
            super.paint(n, n2, n3, n4, graphics);
            return;
        }
        if (this.popup && this.popupOpen) {
            // When the span n4 - n3 is narrower than popupGroup, popupGroup is laid out again to
            // that span before painting.
            final int n5 = n4 - n3;
            if (n5 < this.popupGroup.width) {
                this.popupGroup.updateLayout(n5, n5);
            }
            this.popupGroup.paint(n, n2, n3, n4, graphics);
        } else {
            super.paint(n, n2, n3, n4, graphics);
        }
    }

    protected void updateLayout(final int n, final int n2) {
        super.updateLayout(n, n2);
        if (this.delegate != null) {
            return;
        }
        if (this.popup && !this.popupOpen) {
            // Totals grow by the difference between the size saved in layout and the current size.
            this.totalWidth += this.savedWidth - this.width;
            this.totalHeight += this.savedHeight - this.height;
        }
    }

    protected void layout(final int n, final int n2) {
        super.layout(n, n2);
        if (this.delegate != null) {
            return;
        }
        if (this.popup) {
            if (this.popupGroup.image == null) {
                this.popupGroup.setImage(this.createCheckImage());
            }
            if (this.popupOpen) {
                if (this.popupGroup.getText() == null && this.children.size() > 0) {
                    final ChoiceItem choiceItem = (ChoiceItem) this.children.get(0);
                    this.popupGroup.setText(choiceItem.getText());
                }
                if (!((ImageItem) this.popupGroup).layoutValid) {
                    // Sum of horizontal margins, borders and padding on both sides; margins 2,
                    // border 1 and paddings 3 give 2 + 1 + 3 + 3 + 1 + 2 = 12.
                    final int n3 = this.marginLeft + this.borderWidth + this.paddingLeft + this.paddingRight + this.borderWidth + this.marginRight;
                    this.popupGroup.updateLayout(n + n3, n2 + n3);
                }
                this.targetTop = -9999;
            } else {
                this.savedWidth = this.width;
                this.savedHeight = this.height;
            }
            // Keeps the full height with margins, and the label when not inline, before height is
            // replaced below; closePopup restores totalHeight from it.
            this.expandedHeight = this.height + this.marginTop + this.marginBottom;
            if (!this.labelInline && this.label != null) {
                this.expandedHeight += ((FormField) this.label).outerHeight + this.labelGap;
            }
            this.height = this.popupGroup.height;
        }
    }

    protected String getTypeName() {
        return "choicegroup";
    }

    /**
     * Restores the parent's scroll offset saved by closePopup and forces a new layout.
     */
    private void openPopup() {
        this.popupOpen = true;
        if (this.parent instanceof ItemContainer) {
            ((ItemContainer) this.parent).setScrollOffset(this.savedSelection);
            this.targetTop = -9999;
        }
        this.layoutValid = false;
    }

    /**
     * Does nothing when popupOpen is already false. Saves the parent's scroll offset, focuses the
     * selected row and targets its bounds.
     */
    private void closePopup() {
        if (!this.popupOpen) {
            return;
        }
        if (this.parent instanceof ItemContainer) {
            this.savedSelection = ((ItemContainer) this.parent).getScrollOffset();
        }
        this.popupOpen = false;
        this.setFocus(this.selectedIndex);
        if (this.selectedIndex != -1) {
            final FormField form = (FormField) this.children.get(this.selectedIndex);
            this.targetLeft = ((FormField) form).x;
            this.targetHeight = ((FormField) form).outerHeight;
            this.targetTop = ((FormField) form).y;
            this.targetWidth = ((FormField) form).outerWidth;
        }
        this.layoutValid = false;
        this.totalHeight = this.expandedHeight;
    }

    /**
     * An empty list leaves keys to the superclass; while popupOpen is true the superclass is not
     * asked first.
     */
    protected boolean handleKeyPressed(final int n, final int n2) {
        if (this.children.size() == 0) {
            return super.handleKeyPressed(n, n2);
        }
        final boolean selectPressed = ((FormField) this).getForm().isSelectKey(n, n2);
        boolean handleKeyPressed = false;
        if (!this.popup || !this.popupOpen) {
            handleKeyPressed = super.handleKeyPressed(n, n2);
        }
        if (!handleKeyPressed) {
            ChoiceItem choiceItem = (ChoiceItem) this.focusedItem;
            if (this.popup && this.popupOpen && selectPressed) {
                repaintItem();
                return true;
            }
            if (selectPressed && choiceItem != null) {
                choiceItem.repaintItem();
                return true;
            }
            // number keys 1-9 pick an entry directly
            if (n >= 49 && n <= 57) {
                // Key code 49 gives index 0 and 57 gives 8; digits past the last row are ignored.
                final int n3 = n - 49;
                if (n3 < this.children.size()) {
                    choiceItem = this.getItem(n3);
                    // Rows whose interactionMode is 0 cannot be picked by number.
                    if ((!this.popup || !this.popupOpen) && ((FormField) choiceItem).interactionMode != 0) {
                        this.setSelectedIndex(n3, true);
                        if (this.popup) {
                            this.openPopup();
                        }
                        if (this.implicit) {
                            final FormContainer form;
                            if ((form = ((FormField) this).getForm()) != null) {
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
            // pointer release.
            if (this.popup && !this.popupOpen) {
                this.pendingDismiss = true;
                return true;
            }
        }
        return handleKeyPressed;
    }

    protected boolean isInteractive(final int n, final int n2) {
        if (this.popup && this.popupOpen) {
            return false;
        }
        return super.isInteractive(n, n2);
    }

    /**
     * In type 2 a selected item gets unmark as its select command and loses mark, and the reverse,
     * so the offered command always toggles.
     */
    protected void setItemSelected(final ChoiceItem choiceItem, final boolean selected) {
        choiceItem.setSelected(selected);
        if (this.exclusive) {
            if (selected) {
                choiceItem.removeCommand(ChoiceList.markCommand);
                choiceItem.setSelectCommand(ChoiceList.unmarkCommand);
            } else {
                choiceItem.removeCommand(ChoiceList.unmarkCommand);
                choiceItem.setSelectCommand(ChoiceList.markCommand);
            }
        }
    }

    /**
     * When isSelectKey accepts the arguments, the focused row is toggled (type 2) or selected;
     * implicit lists also dispatch selectCommand, or SELECT_COMMAND when none is set, if the item
     * was pending activation.
     */
    protected boolean handlePointerReleased(final int n, final int n2) {
        if (((FormField) this).getForm().isSelectKey(n, n2)) {
            final ChoiceItem choiceItem = (ChoiceItem) this.focusedItem;
            if (choiceItem != null && (!this.popup || !this.popupOpen)) {
                if (this.exclusive) {
                    this.setItemSelected(choiceItem, !choiceItem.selected);
                } else {
                    this.setSelectedIndex(this.focusedIndex, true);
                }
                // Type 3 sends no state change; it dispatches a command instead.
                if (this.type != 3) {
                    this.notifyStateChanged();
                }
                if (choiceItem.pendingActivation) {
                    choiceItem.activate();
                    if (this.implicit) {
                        final FormContainer form;
                        if ((form = ((FormField) this).getForm()) != null) {
                            Command command = this.selectCommand;
                            if (command == null) {
                                command = CommandList.SELECT_COMMAND;
                            }
                            form.dispatchCommand(command);
                        }
                    }
                }
            }
            // Popups alternate between closePopup and openPopup on each accepted release.
            if (this.popup) {
                if (this.popupOpen) {
                    this.activate();
                    this.closePopup();
                } else {
                    this.openPopup();
                }
            }
            return true;
        }
        if (this.pendingDismiss) {
            this.pendingDismiss = false;
            this.openPopup();
            return true;
        }
        return super.handlePointerReleased(n, n2);
    }

    /**
     * Replaces the previous select command. On the first call the existing commandListener, unless
     * it is this list, is kept as choiceListener, so other commands still reach it once this list
     * becomes the listener.
     */
    public void setSelectCommand(final Command command) {
        if (this.type == 2) {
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
        this.defaultCommand = command;
        this.commandListener = this;
    }

    /**
     * Popups end in the popupOpen state here. Attribute key 3 gives the label style, falling back
     * to defaultLabelStyle.
     */
    public void setStyle(final AttributeMap attributeMap) {
        if (this.popup) {
            final boolean popupOpen = this.popupOpen;
            if (this.popupOpen) {
                this.popupGroup.setAttributes(attributeMap);
            } else {
                this.popupOpen = true;
            }
            this.setAttributes(attributeMap);
            final FormContainer form = ((FormField) this).getForm();
            if (form != null) {
                form.refreshItem(this);
            }
            AttributeMap attributeMap2 = null;
            if (attributeMap != null) {
                attributeMap2 = (AttributeMap) attributeMap.get(3);
            }
            if (attributeMap2 == null) {
                attributeMap2 = DisplayInit.defaultLabelStyle;
            }
            if (this.label != null && attributeMap2 != null && ((CurrencyField) this.label).style != attributeMap2) {
                this.label.setAttributes(attributeMap2);
            }
            if (!popupOpen) {
                this.invalidateLayout();
            }
        } else {
            super.setStyle(attributeMap);
        }
    }

    /**
     * While popupOpen is true, focusedStyle wins when set; the previous style is returned so the
     * caller can restore it, and the label's style is saved before it is replaced.
     */
    protected AttributeMap applyStyle(AttributeMap style, final int n) {
        if (this.popup && this.popupOpen) {
            if (this.focusedStyle != null) {
                style = this.focusedStyle;
            }
            final AttributeMap c = this.style;
            this.popupGroup.setAttributes(style);
            this.setAttributes(style);
            this.refreshStyle();
            if (this.label != null) {
                final AttributeMap attributeMap = (AttributeMap) style.get(3);
                if (attributeMap != null) {
                    ((FormField) this).savedLabelStyle = ((CurrencyField) this.label).style;
                    this.label.setAttributes(attributeMap);
                }
            }
            return c;
        }
        return super.applyStyle(style, n);
    }

    public void updateStyle(final AttributeMap attributeMap, final boolean b) {
        super.updateStyle(attributeMap, b);
        if (this.popup && this.popupGroup != null) {
            this.popupGroup.setAttributes(attributeMap);
        }
        if (this.popup && this.popupGroup.image == null) {
            // Needs a non-null attributeMap whenever popupGroup has no image yet.
            final Integer a = attributeMap.getInteger(14);
            if (a != null) {
                this.foreground = a;
            }
            final Integer a2 = attributeMap.getInteger(15);
            if (a2 != null) {
                this.background = a2;
            }
            if (!this.defaultCommandAdded && this.type == 1 && this.delegate == null) {
                if (this.selectCommand != null) {
                    this.addCommand(this.selectCommand);
                } else {
                    this.addCommand(CommandList.SELECT_COMMAND);
                }
                this.defaultCommandAdded = true;
            }
        }
        // Type 1 lists without a delegate get SELECT_COMMAND on every call; commandListener always
        // becomes this list.
        if (this.type != 2 && this.type == 1 && this.delegate == null) {
            this.addCommand(CommandList.SELECT_COMMAND);
        }
        this.commandListener = this;
    }

    public void commandAction(final Command command, final FormField formField) {
        if (formField == this) {
            this.handleCommand(command);
        }
    }

    /**
     * Select, mark and selectCommand select the focused row; the result is false for implicit
     * lists and true otherwise. Without a focused row, only a popup with popupOpen true is
     * handled, by closePopup.
     */
    protected boolean handleCommand(final Command command) {
        if (command == CommandList.SELECT_COMMAND || command == ChoiceList.markCommand || command == this.selectCommand) {
            if (this.focusedIndex != -1) {
                this.setSelectedIndex(this.focusedIndex, true);
                if (this.type != 3 && (!this.popup || this.popupOpen)) {
                    this.notifyStateChanged();
                }
                if (this.popup) {
                    if (this.popupOpen) {
                        this.closePopup();
                    } else {
                        this.openPopup();
                    }
                    this.requestLayout();
                }
                return !this.implicit;
            }
            if (this.popup && this.popupOpen) {
                this.closePopup();
                return true;
            }
        } else {
            if (command == ChoiceList.unmarkCommand) {
                if (this.focusedIndex != -1) {
                    this.setSelectedIndex(this.focusedIndex, false);
                    if (this.type != 3 && (!this.popup || this.popupOpen)) {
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
        this.choiceListener = choiceListener;
    }

    static {
        // Command type 8 is Command.ITEM; mark and unmark have priorities 9 and 10.
        markCommand = new Command("Mark", 8, 9);
        unmarkCommand = new Command("Unmark", 8, 10);
    }
}
