package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * An item container layout that arranges children either in a single
 * column or in a grid.  Focus navigation skips non-selectable children.
 */
public class GridLayout extends ContainerLayout {

	/**
	 * Layout mode where the children are stacked in a single column.
	 * Used when no column count attribute is specified.
	 */
	protected static final int SINGLE_COLUMN = 0;

	/**
	 * Layout mode where all columns take the width of the widest child.
	 * Used when the widths attribute is "equal".
	 */
	protected static final int EQUAL_COLUMNS = 1;

	/**
	 * Layout mode where each column takes the width of its widest child,
	 * narrowed to fit the available width if needed.  Used when the
	 * layout attribute specifies a column count only.
	 */
	protected static final int FIXED_COLUMNS = 2;

	/**
	 * Layout mode where columns take the widths given by the widths
	 * attribute.  Used when the attribute specifies all column widths.
	 */
	protected static final int SPLIT_COLUMNS = 3;

	/**
	 * The index in the container of the current focus, or -1.
	 */
	protected int focusIndex = -1;

	/**
	 * The container being laid out, set during layout.
	 */
	protected transient ItemContainer container;

	/**
	 * Set when the layout is invalidated.
	 */
	protected boolean dirty;

	/**
	 * Persisted with the layout state; not otherwise used.
	 */
	protected boolean wrapFocus;

	/**
	 * 3 when the container has selectable children, else 0.
	 */
	protected int selectionState;

	/**
	 * The current focused child.
	 */
	protected transient FormField focusedItem;

	/**
	 * The mode used to layout children.
	 */
	protected int layoutMode = SINGLE_COLUMN;

	/**
	 * The number of columns in a layout.
	 */
	protected int columns;

	/**
	 * An array with one width for each column.
	 */
	protected int[] columnWidths;

	/**
	 * An array with one height for each row.
	 */
	protected int[] rowHeights;

	/**
	 * The total number of rows in the layout.
	 */
	protected int rowCount;

	/**
	 * Flag indicating whether to wrap from first to last when
	 * navigating past them.
	 */
	protected boolean cyclic = true;

	/**
	 * Persisted with the layout state; not otherwise used.
	 */
	protected boolean shrinkToFit = true;

	/**
	 * If true, move the focus horizontally in the layout.  Set during
	 * layout for multi-column grids.
	 */
	protected boolean horizontalNav = true;

	/**
	 * If true, move the focus vertically in the layout.  Set during
	 * layout when there is more than one row.
	 */
	protected boolean verticalNav = true;
	
	/**
	 * Persisted with the layout state; not otherwise used.
	 */
	protected boolean fixedLayout = true;

	/**
	 * Persisted with the layout state; not otherwise used.
	 */
	protected int extent;

	/**
	 * Create an empty grid layout.
	 */
	protected GridLayout() {

	}

	/**
	 * Compute layout of grid.  Each row has the maximum height of its children.
	 */   
	protected void layout(FormField container, int width, int lineWidth) {
		ItemContainer items = (ItemContainer)container;
		focusIndex = items.getFocusIndex();
		focusedItem = items.getFocusedItem();
		cyclic = items.cyclic;
		// Starts from the container's setting. It is turned off when any child is a container with
		// more than one child.
		for (int c = 0; cyclic && c < items.size(); c++) {
			FormField item = items.itemAt(c);
			if (item instanceof ItemContainer && ((ItemContainer)item).size() > 1) {
				// container with more than one row in grid must defeat scrolling for grid
				cyclic = false;
				break;
			}
		}
		this.container = (ItemContainer)container;
		FormField[] children = items.getItems();
		// Zero or one child always takes the single-column path, whatever layoutMode is.
		if (layoutMode == SINGLE_COLUMN || children.length <= 1) {
			horizontalNav = false;
			verticalNav = true;
			// the focused child is left out of the width and measured on its own
			boolean measureFocusSeparately = (this.container.alignment & 0x400) == 0x400;
			boolean hasSelectable = false;
			int maxWidth = 0;
			int y = 0;
			for (int i = 0; i < children.length; i++) {
				FormField box = children[i];
				int boxWidth = box.measureWidth(width, lineWidth);
				int boxHeight = box.measureHeight(width, lineWidth);
				if (box.interactionMode != 0) {
					hasSelectable = true;
				}
				// The focused child adds no width in this loop. It counts only through the
				// separate measurement below.
				if (measureFocusSeparately && i == focusIndex) {
					boxWidth = 0;
				}
				if (boxWidth > maxWidth) {
					maxWidth = boxWidth;
				}
				box.y = y;
				box.x = 0;
				// Every child adds rowSpacing, including the last. For example, heights 10 and 20
				// with spacing 2 give a height of 34.
				y += (boxHeight + rowSpacing);
			}
			if (hasSelectable) {
				selectionState = 3;
				if (measureFocusSeparately && focusedItem != null) {
					FormField f = focusedItem;
					f.focused = false;
					int fw;
					// When the child is mid-measure, the flag is cleared for this measurement and
					// then restored. Otherwise its last width is used.
					if (f.measuring) {
						f.measuring = false;
						fw = f.measureWidth(lineWidth, lineWidth);
						f.focused = false;
						f.measuring = true;
					} else {
						fw = f.width;
					}
					if (fw > maxWidth) {
						maxWidth = fw;
					}
					// minWidth applies only when the focus is measured separately and a child has
					// focus.
					if (items.minWidth != 0) {
						if (maxWidth < items.minWidth) {
							maxWidth = items.minWidth;
						}
					}
				}
			} else {
				selectionState = 0;
			}
			this.height = y;
			this.width = maxWidth;
			return;
		}
		horizontalNav = true;

		boolean fixedWidths = (layoutMode == FIXED_COLUMNS);
		if (layoutMode != SPLIT_COLUMNS) {
			int columnWidth;
			if (fixedWidths) {
				// FIXED_COLUMNS measures first against the whole span less the gaps. EQUAL_COLUMNS
				// splits the span evenly. For example, span 100, 3 columns and spacing 5 give 90
				// or 30. SPLIT_COLUMNS keeps the widths from loadAttributes or read.
				columnWidth = lineWidth - (columns - 1) * columnSpacing;
			} else {
				columnWidth =
					(lineWidth - (columns - 1) * columnSpacing) / columns;
			}
			columnWidths = new int[columns];
			for (int i = 0; i < columns; i++) {
				columnWidths[i] = columnWidth;
			}
		}

		// Ceiling division. For example, 7 children in 3 columns gives 3 rows. Grid modes need
		// columns > 0, or this divides by zero.
		rowCount = children.length / columns;
		if (children.length % columns != 0) {
			rowCount++;
		}
		rowHeights = new int[rowCount];

		int column = 0;
		int curRow = 0;
		int top = 0;
		int rowHeight = 0;

		int[] maxWidths = null;
		if (fixedWidths) {
			maxWidths = new int[columns];
		}
		int maxSingleWidth = 0;
		int x = 0;
		int selectableCells = 0;
		for (int i = 0; i < children.length; i++) {
			FormField box = children[i];
			int columnWidth = columnWidths[column];
			int widthPref = box.measureWidth(columnWidth, columnWidth);
			int heightPref = box.measureHeight(columnWidth, columnWidth);
			if (box.interactionMode != 0) {
				selectableCells++;
			}
			if (heightPref > rowHeight) {
				rowHeight = heightPref;
			}
			if (fixedWidths) {
				if (widthPref > maxWidths[column]) {
					maxWidths[column] = widthPref;
				}
			}
			if (widthPref > maxSingleWidth) {
				maxSingleWidth = widthPref;
			}
			column++;
			box.x = x;
			box.y = top;
			// Provisional x. Every x is recomputed once the column widths are settled.
			x += columnWidth;
			if (column == columns) {
				column = 0;
				x = 0;
				// Only full rows are stored. A partial last row adds to top without spacing, and
				// its rowHeights entry stays 0.
				rowHeights[curRow] = rowHeight;
				top += (rowHeight + rowSpacing);
				rowHeight = 0;
				curRow++;
			}
		}

		if (selectableCells != 0) {
			selectionState = 3;
		} else {
			selectionState = 0;
		}

		if (column != 0) {
			top += rowHeight;
		}

		// adjust column widths and row heights to the available width
		if (fixedWidths) {
			width = lineWidth - ((columns - 1) * columnSpacing);
			// Columns no wider than an equal share keep their width. The rest split what is left.
			// For example, with width 90, 3 columns and maxWidths 20, 50, 60, the share is 30. One
			// column is fixed at 20, the total is 130, and split columns get (90 - 20) / 2 = 35.
			int totalWidth = 0;
			int equalShare = width / columns;
			int fixedColumnWidth = 0;
			int splitColumns = columns;
			for (int i = 0; i < maxWidths.length; i++) {
				int maxWidth = maxWidths[i];
				if (maxWidth <= equalShare) {
					// column already fits its share of the width
					fixedColumnWidth += maxWidth;
					splitColumns--;
				}
				totalWidth += maxWidth;
			}
			if (totalWidth <= width) {
				// all columns can be reset to their preferred widths
				columnWidths = maxWidths;
			} else {
				// some wrappable columns are limited to no larger than
				// available width divided by split column count
				int splitColumnWidth = (width - fixedColumnWidth) / splitColumns;
				// A local copy shadows the field until it is assigned back below.
				int[] columnWidths = new int[columns];
				top = 0;
				column = 0;
				curRow = 0;
				rowHeight = 0;
				for (int i = 0; i < children.length; i++) {
					FormField box = children[i];
					// Reuses the size from the first pass. A child is remeasured only when it is
					// wider than the split width.
					int boxWidth = box.width;
					int boxHeight = box.height;
					int columnWidth;
					if (maxWidths[column] <= equalShare) {
						// column keeps its preferred width
						columnWidth = maxWidths[column];
					} else {
						// column must get width adjusted
						if (boxWidth > splitColumnWidth) {
							boxWidth = box.measureWidth(splitColumnWidth, splitColumnWidth);
							boxHeight = box.measureHeight(splitColumnWidth, splitColumnWidth);
						}
						columnWidth = boxWidth;
					}
					if (columnWidth > columnWidths[column]) {
						columnWidths[column] = columnWidth;
					}
					column++;
					if (boxHeight > rowHeight) {
						rowHeight = boxHeight;
					}
					box.y = top;
					if (column == columns) {
						column = 0;
						rowHeights[curRow] = rowHeight;
						top += (rowHeight + rowSpacing);
						rowHeight = 0;
						curRow++;
					}
				}
				if (column != 0) {
					top += rowHeight;
				}
				this.columnWidths = columnWidths;
			}
		} else if (layoutMode == EQUAL_COLUMNS && !isFixed()) {
			for (int i = 0; i < columnWidths.length; i++) {
				columnWidths[i] = maxSingleWidth;
			}
		}

		// adjust "x" on all children after column widths settled
		x = 0;
		column = 0;
		for (int i = 0; i < children.length; i++) {
			FormField box = children[i];
			box.x = x;
			x += (columnWidths[column] + columnSpacing);
			column++;
			if (column == columns) {
				column = 0;
				x = 0;
			}
		}

		int actualWidth = 0;
		for (int i = 0; i < columnWidths.length; i++) {
			// Includes spacing after the last column too. For example, two columns of 30 with
			// spacing 5 give 70.
			actualWidth += (columnWidths[i] + columnSpacing);
		}

		verticalNav = (rowCount > 1);

		this.width = actualWidth;
		this.height = top;
	}

	protected boolean isFixed()
	{
		return (styleFlags & 0x800) == 0x800;
	}

	/**
	 * Paint the grid by delegating to each child.
	 */
	protected void paint(FormField item, int x, int y, int width, int height, Graphics g) {
		FormField[] items = container.getItems();
		paintChildren(container, items, x, y, width, height,
				g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), g);
	}

	protected void paintChildren(ItemContainer container, FormField[] items,
			int x, int y, int leftBorder, int rightBorder,
			int clipX, int clipY, int clipWidth, int clipHeight, Graphics g) {
		// In grid mode each child receives its column's left edge and right edge (columnX +
		// columnWidth) in the leftBorder and rightBorder slots. The focused child's pair is saved
		// for the final paint.
		int focusLeftBorder = leftBorder;
		int focusRightBorder = rightBorder;
		if (layoutMode != SINGLE_COLUMN && items.length != 1) {
			int column = 0;
			for (int i = 0; i < items.length; i++) {
				FormField child = items[i];
				int columnX = x + child.x;
				int rowY = y + child.y;
				int columnWidth = columnWidths[column];
				int columnLeft = columnX;
				int columnRight = columnX + columnWidth;
				if (i != focusIndex) {
					paintChild(child, i, columnX, rowY,
							columnLeft, columnRight,
							clipX, clipY, clipWidth, clipHeight, g);
				} else {
					focusLeftBorder = columnLeft;
					focusRightBorder = columnRight;
				}
				column++;
				if (column == columns) {
					column = 0;
				}
			}
		} else {
			for (int i = 0; i < items.length; i++) {
				if (i != focusIndex) {
					FormField item = items[i];
					paintChild(item, i, x + item.x, y + item.y, leftBorder, rightBorder,
							clipX, clipY, clipWidth, clipHeight, g);
				}
			}
		}
		// The focused child is painted last, so it draws over its neighbours.
		if (focusedItem != null) {
			paintChild(focusedItem, focusIndex,
					x + focusedItem.x, y + focusedItem.y,
					focusLeftBorder, focusRightBorder,
					clipX, clipY, clipWidth, clipHeight, g);
		}
	}

	protected void paintChild(FormField item, int childIndex, int x, int y,
			int leftBorder, int rightBorder,
			int clipX, int clipY, int clipWidth, int clipHeight, Graphics g) {
		// A child is painted when it meets the clip vertically, either by its own box or, unless
		// wrapOffset is -9999, by its wrap region, and also meets it horizontally.
		if ((((y < clipY + clipHeight) && (y + item.height) > clipY) ||
				(item.wrapOffset != -9999 &&
						(y + item.wrapSpan) < clipY + clipHeight &&
						(y + item.wrapSpan + item.wrapExtent) > clipY)) &&
				x < clipX + clipWidth && (x + item.width) > clipX) {
			item.paint(x, y, leftBorder, rightBorder, g);
		}
	}

	protected FormField nextFocus(int keyCode, int gameAction) {
		FormField[] children = container.getItems();
		// && binds tighter than ||, so horizontalNav guards only the RIGHT test and verticalNav
		// only the DOWN test. Actions coming from the numeric keys 6, 8, 4 and 2 never navigate
		// here.
		if (horizontalNav &&
				(gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) ||
				(verticalNav &&
						(gameAction == Canvas.DOWN &&
								keyCode != Canvas.KEY_NUM8))) {
			if (gameAction == Canvas.DOWN && layoutMode != SINGLE_COLUMN) {
				// The search loop adds 1 to the offset, so columns - 1 moves a full row. For
				// example, with 3 columns focus 1 goes to 4.
				return seekItem(true, columns - 1, children);
			} else {
				return seekItem(true, 0, children);
			}
		} else if (horizontalNav &&
				(gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) ||
				(verticalNav &&
						(gameAction == Canvas.UP &&
								keyCode != Canvas.KEY_NUM2))) {
			if (gameAction == Canvas.UP && layoutMode != SINGLE_COLUMN) {
				return seekItem(false, -(columns - 1), children);
			} else {
				return seekItem(false, 0, children);
			}
		}
		return null;
	}

	protected FormField seekItem(boolean forward, int offset,
			FormField[] children) {
		int index;
		FormField item;
		boolean wrapState = cyclic;
		// Without wrapping, a whole-row move forward from the last row finds nothing.
		if (!wrapState && forward && offset != 0 && isLastRow(focusIndex)) {
			return null;
		}
		index = focusIndex + offset;
		if (offset != 0) {
			if (!forward) {
				if (index < 0) {
					if (!wrapState) {
						return null;
					}
					// Backward wrap. For example, with 6 children, focus 0 and offset -2, the
					// index becomes 4 and the loop then steps to 3.
					index = children.length + index;
				}
			} else {
				if (index >= children.length) {
					if (!wrapState) {
						return null;
					}
					index = index - children.length;
				}
			}
		}
		item = null;

		// Search for the nearest selectable item next to the current focus index
		do {
			if (forward) {
				index++;
				if (index >= children.length) {
					if (!wrapState) {
						break;
					}
					wrapState = false;
					index = 0;
				}
			} else {
				index--;
				if (index < 0) {
					if (!wrapState) {
						break;
					}
					wrapState = false;
					index = children.length - 1;
				}
			}
			item = children[index];
			if (item.interactionMode != 0) {
				break;
			}
		} while (true);

		if (item != null &&
				item.interactionMode != 0 &&
				item != focusedItem) {
			FormContainer form = getForm();
			FormField oldFocus = focusedItem;
			if (form != null && oldFocus != null) {
				// Only forward moves are capped. The sum reduces to item.y + containerTop. For
				// example, item.y 80 with container top 30 against viewHeight 100 refuses the move.
				if (index > focusIndex) {
					// when capped, focus cannot go outside of view area
					int containerTop = container.getTop();
					if (item.y - oldFocus.y +  // the span of the next focus item
							(oldFocus.y + containerTop) > form.viewHeight) {
						return null;
					}
				}
			}
			focusItem(index, item);
			return item;
		} else {
			return null;
		}
	}

	protected boolean isLastRow(int index) {
		if (layoutMode == SINGLE_COLUMN || container.size() <= 1) {
			return index == container.size() - 1;
		} else {
			int row = index / columns;
			return row == rowCount - 1;
		}
	}

	protected void focusItem(int index, FormField item) {
		int direction = 0;
		if (focusIndex < index) {
			// 0 means the focus stays in place.
			direction = Canvas.DOWN;
		} else if(focusIndex == index) {
			direction = 0;
		} else {
			direction = Canvas.UP;
		}
		setFocus(index, item, direction);
	}

	protected void setFocus(int index, FormField item, int direction) {
		container.setFocus(index);
	}

	protected void loadAttributes(AttributeMap attributes) {
		super.loadAttributes(attributes);
		// Attribute 4 is the column count and 5 the width specification. "equal" selects
		// EQUAL_COLUMNS. "normal", or a list whose length differs from the column count, selects
		// FIXED_COLUMNS. A matching list is parsed, and a non-numeric entry throws
		// NumberFormatException.
		Integer columnCount = attributes.getInteger(4);
		if (columnCount != null) {
			columns = columnCount.intValue();
			layoutMode = FIXED_COLUMNS;
			String widthSpecification = attributes.getString(5);
			if (widthSpecification != null) {
				if ("equal".equals(widthSpecification)) {
					layoutMode = EQUAL_COLUMNS;
				} else if (!"normal".equals(widthSpecification)) {
					String[] widths = StringUtil.split(widthSpecification, ',');
					if (widths.length != columns) {
						layoutMode = FIXED_COLUMNS;
					} else {
						layoutMode = SPLIT_COLUMNS;
						columnWidths = new int[columns];
						for (int i = 0; i < widths.length; i++) {
							columnWidths[i] = Integer.parseInt(widths[i]);
						}
						layoutMode = SPLIT_COLUMNS;
					}
				}
			}
		}
	}

	public void invalidate() {
		dirty = true;
		super.invalidate();
	}

	protected FormContainer getForm() {
		return container.getForm();
	}

	public boolean canNavigate(int keyCode, int gameAction) {
		// Not a pure query: a successful nextFocus has already moved the focus through focusItem.
		if (nextFocus(keyCode, gameAction) != null) {
			return true;
		} else {
			return false;
		}
	}

	public AttributeMap saveFocus(int index, FormField item, int direction,
			AttributeMap attributes) {
		// Records the focus before the child saves its own state.
		focusIndex = index;
		focusedItem = item;
		return item.applyStyle(attributes, direction);
	}

    /**
     * Field order must mirror writeTo() exactly. Each array is preceded by a presence flag.
     * container and focusedItem are not in the stream; layout sets them again.
     */
    public void readFrom(DataInputStream in) throws IOException {    	
				super.readFrom(in);
				cyclic = in.readBoolean();
				shrinkToFit = in.readBoolean();
				fixedLayout = in.readBoolean();
				selectionState = in.readInt();
				layoutMode = in.readInt();
				boolean present = in.readBoolean();
				if(present)
				{
					int length = in.readInt();
					columnWidths = new int[length];
					for(int i = 0; i < length; i++)
						columnWidths[i] = in.readInt();
				}
				wrapFocus = in.readBoolean();
				focusIndex = in.readInt();
				horizontalNav = in.readBoolean();
				verticalNav = in.readBoolean();
				columns = in.readInt();
				rowCount = in.readInt();
				dirty = in.readBoolean();
				present = in.readBoolean();
				if(present)
				{
					int length = in.readInt();
					rowHeights = new int[length];
					for(int i = 0; i < length; i++)
						rowHeights[i] = in.readInt();
				}
				extent = in.readInt();
				
            }

			public void writeTo(DataOutputStream out) throws IOException {
				super.writeTo(out);
				out.writeBoolean(cyclic);
				out.writeBoolean(shrinkToFit);
				out.writeBoolean(fixedLayout);
				out.writeInt(selectionState);
				out.writeInt(layoutMode);
				if(columnWidths != null)
				{
					out.writeBoolean(true);
					int length = columnWidths.length;
					out.writeInt(length);
					for(int i = 0; i < length; i++)
						out.writeInt(columnWidths[i]);
				} else
				{
					out.writeBoolean(false);
				}
				out.writeBoolean(wrapFocus);
				out.writeInt(focusIndex);
				out.writeBoolean(horizontalNav);
				out.writeBoolean(verticalNav);
				out.writeInt(columns);
				out.writeInt(rowCount);
				out.writeBoolean(dirty);
				if(rowHeights != null)
				{
					out.writeBoolean(true);
					int length = rowHeights.length;
					out.writeInt(length);
					for(int i = 0; i < length; i++)
						out.writeInt(rowHeights[i]);
				} else
				{
					out.writeBoolean(false);
				}
				out.writeInt(extent);
			}
}
