/*
 * Shows palette entries in a one-column JFace table whose input is a collection of category label
 * strings, palette items and code templates. The label provider picks icons, text, tooltips and
 * colors by element kind, while handleEvent custom-paints category rows and, on Windows, item rows
 * too. Mouse move and exit listeners keep hoverItem on the row under the pointer and recolor rows
 * to match. Dragging and opening act on hoverItem rather than on a selection, because any
 * selection is cleared at once.
 */
package com.brarovia.tad.tools.qml.ui.internal.palette;

import com.brarovia.tad.tools.qml.core.codetemplates.QMLCodeTemplateRegistry;
import com.brarovia.tad.tools.qml.core.model.IDisplayDesc;
import com.brarovia.tad.tools.qml.core.util.PaletteItemInfoTransfer;
import com.brarovia.tad.tools.qml.core.util.SWTUtil;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;
import com.brarovia.tad.tools.qml.ui.internal.palette.PaletteContent.PaletteItemContent;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TableDragSourceEffect;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class PaletteListingTableView extends TableViewer implements Listener {
/**
 * Row currently under the mouse, or null; only the mouse listeners set it, and painting, drag and
 * open handling read it.
 */
private TableItem hoverItem = null;
	
	
	/**
	 * True on the Windows SWT port; it turns on custom painting of item rows and shifts category
	 * text up 2 pixels.
	 */
	private boolean win32;
	
	public PaletteListingTableView(Composite parent, PaletteContent content, final boolean largeIconMode) {
		super(parent, SWT.FULL_SELECTION | SWT.V_SCROLL);
		
		this.win32 = "win32".equals(SWT.getPlatform());
		
		// Lets the label provider's getToolTipText supply a tooltip for each row.
		ColumnViewerToolTipSupport.enableFor(this);
		// SWT.EraseItem is the only event type handleEvent acts on.
		this.getControl().addListener(SWT.EraseItem, this);
		
		// This single column holds both the icon and the text of every row.
		TableColumn column1 = new TableColumn(this.getTable(), SWT.NONE);
		// Layout for the parent: when the parent has no children it reports the size hints as its
		// size and lays nothing out; otherwise it sizes the table column.
		TableColumnLayout tableColumnLayout = new TableColumnLayout() {
			@Override
			protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
				if(composite.getChildren().length > 0)
					return super.computeSize(composite, wHint, hHint, flushCache);
				else
					return new Point(wHint, hHint);
			}
			
			@Override
			protected void layout(Composite composite, boolean flushCache) {
				if(composite.getChildren().length > 0)
					super.layout(composite, flushCache);
			}
		};
		// A weight of 100 on the only column makes it take the whole width, and true lets the user
		// resize it.
		tableColumnLayout.setColumnData(column1, new ColumnWeightData(100, true));
		parent.setLayout(tableColumnLayout);
		
		this.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public Image getImage(Object element) {
				// Palette items show the large or small icon, by the mode fixed at construction,
				// and templates use the registry image. Category strings get no image, and
				// handleEvent relies on that to recognize them.
				if(element instanceof PaletteItemContent) {
					Image image = null;
					
					if(largeIconMode)
						image = ((PaletteItemContent)element).getItemInfo().getDisplayIconDesc().getLargeImage();
					else
						image = ((PaletteItemContent)element).getItemInfo().getDisplayIconDesc().getSmallImage();
					
					return image;
				} else if(element instanceof Template) {
					return QMLCodeTemplateRegistry.getImage((Template)element);
				} else
					return null;
			}

			@Override
			public String getText(Object element) {
				if(element instanceof PaletteItemContent) {
					IDisplayDesc displayDesc = ((PaletteItemContent)element).getItemInfo().getDisplayDesc();
					
					boolean isVisibleItem = ((PaletteItemContent)element).isVisibleItem();
					
					// Items that are not visible get the missing-import suffix after their name.
					String displayString = isVisibleItem ? displayDesc.getDisplayName() : displayDesc.getDisplayName() + PaletteListItem.SUFFIX_SPACE_MISSING_IMPORT;

					return displayString;
				} else if(element instanceof String) {
					return (String)element;
				} else if(element instanceof Template) {
					return ((Template)element).getName();
				}
				
				return null;
			}

			@Override
			public String getToolTipText(Object element) {
				String tooltip = null;
				
				if(element instanceof PaletteItemContent) {
					IDisplayDesc displayDesc = ((PaletteItemContent)element).getItemInfo().getDisplayDesc();
					
					StringBuilder buffer = new StringBuilder(displayDesc.getDisplayName());
					
					boolean isVisibleItem = ((PaletteItemContent)element).isVisibleItem();
					if(!isVisibleItem)
						buffer.append(PaletteListItem.SUFFIX_SPACE_MISSING_IMPORT);
					
					// The tooltip is the name (with the suffix when not visible), a newline, then
					// the short description; templates use their description, and anything else
					// gets null.
					buffer.append("\n").append(displayDesc.getShortDesc());
					
					tooltip = buffer.toString();
				} else if(element instanceof Template) {
					tooltip = ((Template)element).getDescription();
				}
				
				return tooltip;
			}
			
			@Override
			public Color getBackground(Object element) {
				// category label color
				if(element instanceof String) {
					return getControl().getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
				}
				
				return super.getBackground(element);
			};
			
			@Override
			public Color getForeground(Object element) {
				// Non-visible items use the qualifier color, the same color resolveActivity
				// restores when hover ends.
				if(element instanceof PaletteItemContent) {
					Color color = null;
					
					boolean isVisibleItem = ((PaletteItemContent)element).isVisibleItem();
					
					if(isVisibleItem)
						color = getControl().getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
					else
						color = JFaceResources.getColorRegistry().get(JFacePreferences.QUALIFIER_COLOR);
					
					return color;
				}
				
				return super.getForeground(element);
			}
		});
		
		this.setContentProvider(new ContentProvider());
		
		// The drag source reads this control data key when addDragSupport creates it, so the key
		// must be set first. The wrapper swallows NullPointerExceptions from the default effect,
		// and a failed start then drags without an image.
		this.getControl().setData("DEFAULT_DRAG_SOURCE_EFFECT",
				new TableDragSourceEffect((Table)this.getControl()) {
					@Override
					public void dragStart(DragSourceEvent event) {
						try {
							super.dragStart(event);
						} catch(NullPointerException e) {
							// default effect failed, drag without image
							event.image = null;
						}
					}

					@Override
					public void dragFinished(DragSourceEvent event) {
						try {
							super.dragFinished(event);
						} catch(NullPointerException e) {
							// ignored
						}
					}
		});
		
		
		
		// Palette item IDs and templates both travel through the palette item transfer.
		Transfer[] transfers = new Transfer[] { PaletteItemInfoTransfer.getInstance() };
		this.addDragSupport(DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY, transfers, dragSourceListener);
		
		this.addOpenListener(this.openListener);
		this.addSelectionChangedListener(selectionListener);
		// These mouse listeners maintain hoverItem, which drag and open rely on.
		this.getControl().addMouseMoveListener(mouseMoveAdapter);
		this.getControl().addMouseTrackListener(mouseTrackAdapter);
		
	}
	
	// custom painting of category rows and, on Windows, of item rows
	@Override
	public void handleEvent(final Event event) {
		if (event.type == SWT.EraseItem) {
			if (((TableItem)event.item).getImage() == null) {
				// category row without image
				
				Display display = this.getControl().getDisplay();
				
				String text = ((TableItem) event.item).getText();
				Rectangle textBounds = ((TableItem) event.item).getTextBounds(0);
				Rectangle area = event.getBounds();
				
				GC gc = event.gc;
				
				Point textSize = gc.textExtent(text);
				
				// Fills the whole row with a darkened widget background. That Color is created
				// here and disposed at the end of this branch, along with the temporary font.
				Color backgroundColor = SWTUtil.createDarkenedWidgetBgColor();
				gc.setBackground(backgroundColor);
				gc.setForeground(display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
				
				gc.fillRectangle(area);
				
				Font previousFont = gc.getFont();
				
				// Category text uses a copy of the current font at height 10; the previous font is
				// restored before the temporary one is disposed.
				FontData itemFontData = previousFont.getFontData()[0];
				itemFontData.setHeight(10);			
				Font itemFont = new Font(display, itemFontData);
				// The text is then centered: with a row height of 20, a text height of 14 and text
				// bounds y of 3, it is drawn at y 10 - 7 + 3 = 6 (4 on Windows), 3 pixels from the
				// left.
				gc.setFont(itemFont);
				
				// vertical centering of text
				if (this.win32)
					gc.drawText(text, 3, (area.height / 2) - (textSize.y / 2) + textBounds.y - 2);
				else
					gc.drawText(text, 3, (area.height / 2) - (textSize.y / 2) + textBounds.y);
				
				gc.setFont(previousFont);
				itemFont.dispose();
				backgroundColor.dispose();
				
				// Clearing doit tells the table that this listener has drawn the row itself.
				event.doit = false;
			} 
			else if (this.win32) {
				// On Windows item rows are painted here as well. The hover row gets selection
				// colors and the others list colors, then the image is drawn at the row's top-left
				// and the text at its text bounds.
				String text = ((TableItem) event.item).getText();
				Rectangle textBounds = ((TableItem) event.item).getTextBounds(0);
				Rectangle area = event.getBounds();
					
				if (event.item == this.hoverItem) {
					event.gc.setBackground(this.getControl().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
					event.gc.setForeground(this.getControl().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
				} else {
					event.gc.setBackground(this.getControl().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
					event.gc.setForeground(this.getControl().getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
				}
				event.gc.fillRectangle(event.getBounds());
				
				event.gc.drawImage(((TableItem) event.item).getImage(), area.x, area.y);
				
				event.gc.drawText(text, textBounds.x, textBounds.y);
				event.doit = false;
			}
			
			// The selected state is stripped before drawing and the table selection is cleared, so
			// rows never show a selection highlight.
			if ((event.detail & SWT.SELECTED) != 0) {
				event.detail &= ~SWT.SELECTED;
				
				// explicitly deselect
				((Table)this.getControl()).deselectAll();
			}
		}	
	}
	
	/**
	 * Drags take their payload from hoverItem, which the mouse-move listener holds fixed while a
	 * button is pressed.
	 */
	private final DragSourceListener dragSourceListener = new DragSourceListener() {
		@Override
		public void dragStart(DragSourceEvent event) {
			// A palette item sends its palette item ID, with the medium icon as drag image offset
			// 15 pixels each way. A template sends the Template object itself. Any other row, or
			// no hover row, leaves data null, and the drag is cancelled.
			if (event != null && event.data == null) {
				if (PaletteListingTableView.this.hoverItem != null && PaletteListingTableView.this.hoverItem.getData() instanceof PaletteItemContent) {
					PaletteItemContent me = (PaletteItemContent)PaletteListingTableView.this.hoverItem.getData();
					if (me != null) {
						event.data = me.getItemInfo().getPaletteItemID();
						event.dataType = PaletteItemInfoTransfer.getInstance().getSupportedTypes()[0];
						
						event.image = me.getItemInfo().getDisplayIconDesc().getMediumImage();
						event.offsetY = 15;
						event.offsetX = 15;
					}
				} else if	(PaletteListingTableView.this.hoverItem != null && PaletteListingTableView.this.hoverItem.getData() instanceof Template) {
					event.data = PaletteListingTableView.this.hoverItem.getData();
					event.dataType = PaletteItemInfoTransfer.getInstance().getSupportedTypes()[0];
				}
				
				
			}

			if (event.data == null)
				event.doit = false;
		}

		@Override
		public void dragSetData(DragSourceEvent event) {
			// Fills the data again at drop time from the same hover row, but only for a supported
			// transfer type; with no data the transfer is refused.
			if(PaletteListingTableView.this.hoverItem != null && PaletteItemInfoTransfer.getInstance().isSupportedType(event.dataType)) {
				 if(PaletteListingTableView.this.hoverItem.getData() instanceof PaletteItemContent) {
					PaletteItemContent me = (PaletteItemContent)PaletteListingTableView.this.hoverItem.getData();
					if (me != null)
						event.data = me.getItemInfo().getPaletteItemID();
				} else if(PaletteListingTableView.this.hoverItem.getData() instanceof Template) {
					event.data = PaletteListingTableView.this.hoverItem.getData();
					event.dataType = PaletteItemInfoTransfer.getInstance().getSupportedTypes()[0];
				}
			}

			if (event.data == null)
				event.doit = false;
		}

		@Override
		public void dragFinished(DragSourceEvent event) {
		}
	};
	
	/**
	 * Static, so every instance shares it; it empties any selection as soon as one is made, on
	 * whichever viewer raised the event.
	 */
	private final static ISelectionChangedListener selectionListener = new ISelectionChangedListener() {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			//don't let selection keep on the palette
			if(!event.getSelection().isEmpty())
				event.getSelectionProvider().setSelection(StructuredSelection.EMPTY);
		}
		
	};
	
	private final IOpenListener openListener = new IOpenListener() {
		@Override
		public void open(OpenEvent event) {
			// Opens the hovered palette item's asset file in an editor; templates, category rows
			// and items without a file do nothing.
			if (PaletteListingTableView.this.hoverItem != null && PaletteListingTableView.this.hoverItem.getData() instanceof PaletteItemContent) {
				PaletteItemContent me = (PaletteItemContent)PaletteListingTableView.this.hoverItem.getData();
				final IFile file = me.getItemInfo().getAssetLocation().getFile();
				if(file != null) {
					// The page is captured now, while the editor is opened later on the UI thread;
					// a PartInitException is logged.
					final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						public void run() { try {
							   IDE.openEditor(page, file);
							} catch (PartInitException e) {
								QMLUIPlugin.error(e);
							}
						}
					});
				}
			}
		}
	};
	
	private final MouseMoveListener mouseMoveAdapter = new MouseMoveListener() {
		@Override
		public void mouseMove(MouseEvent event) {
			// A negative y is reduced to its low 16 bits before the row hit-test, so -1 becomes
			// 65535.
			int newY = event.y >= 0 ? event.y : event.y & 0xFFFF;
			Point p = new Point(event.x, newY);
			TableItem newHoverItem = ((Table)event.getSource()).getItem(p);
			// Hover changes only when no button or modifier is held (stateMask 0), so during a
			// drag hoverItem stays on the row where the drag began. The old row is recolored
			// first, then the new one is highlighted.
			if (event.stateMask == 0 && newHoverItem != (PaletteListingTableView.this.hoverItem) ) {
				resolveActivity(PaletteListingTableView.this.hoverItem, false);
				
				if (newHoverItem != null) {
					resolveActivity(newHoverItem, true);
					PaletteListingTableView.this.hoverItem = newHoverItem;
				} else {
					PaletteListingTableView.this.hoverItem = null;
				}
			}
		}
	};
	
	private final MouseTrackAdapter mouseTrackAdapter = new MouseTrackAdapter() {
		@Override
		public void mouseExit(MouseEvent e) {
			// Leaving the table un-highlights the last row and clears hoverItem, so a later open
			// or drag outside a row finds nothing.
			resolveActivity(PaletteListingTableView.this.hoverItem, false);
			PaletteListingTableView.this.hoverItem = null;
		}
	};
	
	/**
	 * Sets a row's colors for hover on or off. Hovered rows use selection colors; unhovered rows
	 * go back to the list foreground or, for non-visible palette items, the qualifier color. Rows
	 * that are not palette items count as visible, and a null item is ignored.
	 */
	private void resolveActivity(TableItem item, boolean hover) {
		if (item != null) {
			Color backgroundColor = getControl().getDisplay().getSystemColor(
					hover ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_LIST_BACKGROUND);
			
			boolean isVisibleItem = item.getData() instanceof PaletteItemContent ? ((PaletteItemContent)item.getData()).isVisibleItem() : true;
			
			Color foregroundColor;
			if(hover)
				foregroundColor = getControl().getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
			else
				foregroundColor = isVisibleItem ? 
					getControl().getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND) : 
						JFaceResources.getColorRegistry().get(JFacePreferences.QUALIFIER_COLOR);
			
			item.setBackground(backgroundColor);
			item.setForeground(foregroundColor);
		}
	}
	
	/**
	 * The input must be a Collection; its elements become the rows in iteration order.
	 */
	private class ContentProvider implements IStructuredContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			return ((Collection<?>)inputElement).toArray();
		}

		@Override
		public void dispose() {
			//do nothing
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			//do nothing
		}
	}
}
