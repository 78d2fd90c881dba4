/*
 * An SWT canvas that shows one image at a variable zoom factor, offers pan, zoom and measure
 * tools, and draws draggable nine-slice guide lines over it. The image's top-left corner in client
 * coordinates (imgx, imgy) and its scaled size (imgw, imgh) are the shared state: onZoom
 * recomputes the size, updateScrollbar places the image and syncs the scroll bars, and the mouse
 * handlers and scroll bar listeners move it. Mouse input goes from eventMouseDown through
 * followMouse to eventMouseUp, with the active tool or a nine-slice drag deciding what each step
 * does, and paint draws everything into an off-screen image. The holder, fit action, scale label
 * and position label setters, and then updateFullsizeData, must run before the canvas gets events
 * or paints, because those paths use these objects and the image without null checks.
 */
package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IEvaluationService;

public class ImageCanvas extends Canvas {

	/**
	 * Active tool chosen by setTool; it decides how mouse press, move, release and the wheel are
	 * handled.
	 */
	public enum Tools {
		PAN, ZOOM, MEASURE
	}

	/**
	 * Which nine-slice guide line is under the pointer or being dragged (left, right, top,
	 * bottom); NONE lets mouse events reach the active tool.
	 */
	enum SliceDrag {
		NONE, L, R, T, B
	}

	// image pointers
	private Image originalImage;

	// canvas properties
	private int clientw;
	private int clienth;
	/**
	 * Image-pixel position under the pointer, clamped to the image bounds by getImagePosition and
	 * used by setCanvasPosition to keep that pixel under the pointer after a zoom.
	 */
	private double posX;
	private double posY;
	/**
	 * Client-area position of the scaled image's top-left corner; negative while the image is
	 * scrolled past the left or top edge.
	 */
	private int imgx;
	private int imgy;
	/**
	 * Scaled image size, recomputed by onZoom from the original size and the zoom factor.
	 */
	private int imgw;
	private int imgh;
	/**
	 * Last scroll bar selections applied to imgx/imgy, so a new selection moves the image by the
	 * difference only.
	 */
	private int canvasScrollX;
	private int canvasScrollY;
	/**
	 * Pointer position at mouse down; panning updates it on every move so each move gives a fresh
	 * delta.
	 */
	private int mousex;
	private int mousey;
	/**
	 * With the zoom tool, the rubber-band rectangle in client coordinates; with the measure tool,
	 * the start point in image pixels in x/y and the end point in width/height; null draws
	 * nothing.
	 */
	private Rectangle visRect = null;
	/**
	 * Nine-slice insets in image pixels: x is the left inset, y the top, width the right inset and
	 * height the bottom, each measured from its own edge.
	 */
	private Rectangle sliceRect = null;
	/**
	 * The two colors built in the constructor are disposed in dispose; the two system colors are
	 * not, since the display owns them.
	 */
	private final Color COLOR_WIDGET_BACKGROUND;
	private final Color COLOR_WHITE;
	private final Color COLOR_BLACK;
	private final Color COLOR_BORDER;

	/**
	 * Dash pattern for the nine-slice guides: 6 pixels drawn, 6 skipped.
	 */
	private static final int[] dash = new int[]{ 6, 6 };
	/**
	 * True between mouse down and mouse up, so moves are routed to followMouse instead of the
	 * nine-slice hit test.
	 */
	private boolean listenForMouseMovement = false;

	// toolbar buttons
	private IAction fit = null;

	private Cursor handOpen;
	private Cursor handClosed;
	private Cursor zoomin;
	private Cursor zoomout;
	private Cursor zoomglobal;
	private Cursor defaultCursor;
	private Cursor lr9Slice;
	private Cursor tb9Slice;
	/**
	 * Cursor that was shown before a guide-line cursor replaced it, restored when the pointer
	 * leaves every guide.
	 */
	private Cursor oldCursor;
	private Image cross;
	private Image trPattern;
	private Pattern pattern;

	// scale preset
	private ZoomScale zoomScale = null;

	private Holder holder;
	// position label
	private CLabel posLabel;

	/**
	 * Zoom direction for the zoom tool: true zooms in, false (Alt held) zooms out.
	 */
	private boolean zoom = true;
	/**
	 * True until the first updateScrollbar call, which then skips refreshing the position label.
	 */
	private boolean init = true;
	/**
	 * Guard that stops zoomFit from running again while it is already fitting.
	 */
	private boolean fitting = false;
	private boolean grid = true;
	private boolean transparency = true;
	private boolean nineSlice = false;

	// states
	private Tools tool = Tools.ZOOM;
	private SliceDrag drag = SliceDrag.NONE;

	void setScaleLabel(FixedZoomCombo scaleLabel) {
		zoomScale = new ZoomScale(scaleLabel);
	}

	void setFitAction(ActionContributionItem fitItem) {
		fit = fitItem.getAction();
	}

	void setZoom(float ratio) {
		zoomRatio(ratio);
	}

	void setHolder(Holder holder) {
		this.holder = holder;
	}

	void setPosLabel(CLabel posLabel) {
		this.posLabel = posLabel;
	}

	/**
	 * The rectangle is kept by reference, and slice drags later change its fields in place before
	 * it is handed back on mouse up.
	 */
	public void setNineSliceMargins(Rectangle rect) {
		sliceRect = rect;
		if (holder != null) {
			holder.notifyChange();
		}
		redraw();
	}

	void toggleTransparency(boolean state) {
		transparency = state;
		redraw();
	}

	void toggleGrid(boolean state) {
		grid = state;
		redraw();
	}

	void toggleNineSlice(boolean state) {
		nineSlice = state;
		redraw();
	}

	/**
	 * Pan and zoom clear visRect so no rubber band or measurement stays on screen; measure keeps
	 * it.
	 */
	void setTool(Tools cTool) {
		tool = cTool;
		if (tool == Tools.PAN) {
			setCursor(handOpen);
			visRect = null;
			redraw();
		} else if (tool == Tools.ZOOM) {
			setCursor(zoomin);
			visRect = null;
			redraw();
		} else {
			setCursor(defaultCursor);
		}

	}

	Tools getTool() {
		return tool;
	}

	/**
	 * An empty rectangle stands in when there is no image or it has been disposed, so callers can
	 * read sizes without a null check.
	 */
	Rectangle getOrigSize() {
		return originalImage != null && !originalImage.isDisposed() ? originalImage.getBounds() : new Rectangle(0, 0, 0, 0);
	}

	/**
	 * Builds the tool cursors from plugin icons with their hotspots and the transparency fill
	 * pattern; the constructor calls it first, because later cursor changes and paint use these
	 * objects.
	 */
	void initIcons() {
		handOpen = new Cursor(getDisplay(), QMLUIPlugin.getImage("icons/imageviewer/panning1.png").getImageData(), 10, 0);
		handClosed = new Cursor(getDisplay(), QMLUIPlugin.getImage("icons/imageviewer/panning2.png").getImageData(), 10, 0);
		zoomin = new Cursor(getDisplay(), QMLUIPlugin.getImage("icons/imageviewer/zoomin.png").getImageData(), 5, 5);
		zoomout = new Cursor(getDisplay(), QMLUIPlugin.getImage("icons/imageviewer/zoomout.png").getImageData(), 5, 5);
		zoomglobal = new Cursor(getDisplay(), QMLUIPlugin.getImage("icons/imageviewer/zoom.png").getImageData(), 5, 5);
		defaultCursor = new Cursor(getDisplay(), SWT.CURSOR_ARROW);
		cross = QMLUIPlugin.getImage("icons/imageviewer/crosshair1.png");
		trPattern = QMLUIPlugin.getImage("icons/imageviewer/background.png");
		lr9Slice = new Cursor(getDisplay(), QMLUIPlugin.getImage("icons/imageviewer/moveguideline1.png").getImageData(), 7, 6);
		tb9Slice = new Cursor(getDisplay(), QMLUIPlugin.getImage("icons/imageviewer/moveguideline2.png").getImageData(), 6, 7);
		pattern = new Pattern(getDisplay(), trPattern);
		setCursor(defaultCursor);
	}

	public ImageCanvas(Composite parent, int style) {
		// NO_BACKGROUND is safe to use because paint fills the whole client area itself; both
		// scroll bars are always created and only shown or hidden later.
		super(parent, style | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.NO_BACKGROUND);
		initIcons();
		COLOR_WIDGET_BACKGROUND = new Color(getDisplay(), new RGB(200, 200, 200));
		COLOR_BORDER = new Color(getDisplay(), new RGB(161, 157, 154));
		COLOR_WHITE = getDisplay().getSystemColor(SWT.COLOR_WHITE);
		COLOR_BLACK = getDisplay().getSystemColor(SWT.COLOR_BLACK);
		// On resize, fit mode fits the image again; otherwise only the scroll bars and image
		// position are updated for the new client size.
		addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				if (fit.isChecked()) {
					zoomFit();
				} else {
					updateScrollbar();
				}
			}
		});
		addListener(SWT.MouseWheel, new Listener() {
			public void handleEvent(Event e) {
				// keep the wheel from scrolling the view while it is used for zooming
				if (ImageCanvas.Tools.ZOOM == tool || (e.stateMask & SWT.ALT) != 0) {
					// The one exception is the zoom tool with the left button held, where the
					// wheel may still scroll.
					if (ImageCanvas.Tools.ZOOM != tool || (e.stateMask & SWT.BUTTON1) == 0) {
						e.doit = false;
					}
				}
			}
		});
		// Key release restores the tool's normal cursor and zoom direction; key press switches to
		// the zoom-out or global-zoom cursor when the key code has the Alt bit set.
		addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent event) {
				if (tool == Tools.ZOOM) {
					setCursor(zoomin);
					zoom = true;
				} else if (tool == Tools.PAN) {
					setCursor(handOpen);
				} else {
					setCursor(defaultCursor);
				}
				event.doit = false;
			}

			public void keyPressed(KeyEvent e) {
				if (tool == Tools.ZOOM) {
					if ((e.keyCode & SWT.ALT) != 0) {
						setCursor(zoomout);
						zoom = false;
					}
				} else {
					if ((e.keyCode & SWT.ALT) != 0) {
						setCursor(zoomglobal);
					}
				}
				e.doit = false;
			}
		});
		// The image pixel under the pointer is recorded before zooming and the image moved after
		// it, so that pixel stays put: pointer x 100, imgx 20, zoom 1 gives posX 80; at zoom 1.5,
		// imgx becomes 100 - 120 = -20.
		addMouseWheelListener(new MouseWheelListener() {
			public void mouseScrolled(MouseEvent e) {
				if (Tools.ZOOM == tool || (e.stateMask & SWT.ALT) != 0) {
					getImagePosition(e);
					if (e.count > 0) {
						zoomIn();
					} else if (e.count < 0) {
						zoomOut(); // out
					}
					setCanvasPosition(e);
					updateScrollbar();
				}
			}
		});
		// Leaving the canvas blanks the position label; layout lets the label's parent resize for
		// the new text.
		addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseExit(MouseEvent event) {
				posLabel.setText(""); //$NON-NLS-1$
				posLabel.getParent().layout();
			}
		});
		addMouseListener(new MouseListener() {
			public void mouseDown(MouseEvent e) {
				eventMouseDown(e);
			}

			public void mouseUp(MouseEvent e) {
				eventMouseUp(e);
			}

			public void mouseDoubleClick(MouseEvent event) {
			}
		});
		addMouseMoveListener(new MouseMoveListener() {
			// Picks the cursor from the tool and the Alt state, but leaves it alone while a guide
			// line is under the pointer or dragged.
			public void setCursorShape(MouseEvent e) {
				if (drag == SliceDrag.NONE) {
					if ((e.stateMask & SWT.ALT) != 0) {
						if (tool == Tools.ZOOM) {
							setCursor(zoomout);
							zoom = false;
						} else {
							setCursor(zoomglobal);
						}
					} else {
						if (tool == Tools.ZOOM) {
							setCursor(zoomin);
							zoom = true;
						} else if (tool == Tools.PAN) {
							setCursor(handOpen);
						} else {
							setCursor(defaultCursor);
						}
					}
				}
			}

			// Every move refreshes the position label and cursor; while a button is down it drives
			// the tool or drag, otherwise it checks whether the pointer is on a guide line.
			public void mouseMove(MouseEvent e) {
				getImagePosition(e);
				posLabel.setText(getPositionText(e.x, e.y));
				posLabel.getParent().layout();
				setCursorShape(e);
				if (listenForMouseMovement) {
					followMouse(e);
				} else {
					if (sliceRect != null && nineSlice) {
						checkNineSliceDrag(e);
					}
				}
			}
		});
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				paint(event.gc);
			}
		});
		getHorizontalBar().setEnabled(true);
		getHorizontalBar().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Scroll bar changes move the image for non-zoom tools without Alt, or for the
				// zoom tool while the left button is held.
				if (getHorizontalBar().isVisible() && ((Tools.ZOOM != tool && (event.stateMask & SWT.ALT) == 0) || Tools.ZOOM == tool && (event.stateMask & SWT.BUTTON1) != 0)) {
					updateHorizontalScroll((ScrollBar) event.widget);
				}
			}
		});
		getVerticalBar().setEnabled(true);
		getVerticalBar().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (getVerticalBar().isVisible() && ((Tools.ZOOM != tool && (event.stateMask & SWT.ALT) == 0) || Tools.ZOOM == tool && (event.stateMask & SWT.BUTTON1) != 0)) {
					updateVerticalScroll((ScrollBar) event.widget);
				}
			}
		});
	}

	/**
	 * Sets drag and the cursor when the pointer is within 3 pixels of a guide line and inside that
	 * line's drawn extent, which reaches 30 image pixels past each image edge; lines are tested
	 * left, right, top, bottom and the first hit wins. Example: zoom 2, sliceRect.x 10, imgx 5
	 * gives x1 = 25, so pointer x from 23 to 27 selects L.
	 */
	private void checkNineSliceDrag(MouseEvent e) {
		Cursor c = getCursor();
		if (c != lr9Slice && c != tb9Slice) {
			oldCursor = c;
		}
		int x1 = (int) Math.floor(sliceRect.x * zoomScale.getZoom()) + imgx;
		int y1 = (int) Math.floor(sliceRect.y * zoomScale.getZoom()) + imgy;
		int x2 = (int) Math.floor((originalImage.getBounds().width - sliceRect.width) * zoomScale.getZoom()) + imgx;
		int y2 = (int) Math.floor((originalImage.getBounds().height - sliceRect.height) * zoomScale.getZoom()) + imgy;
		int beg = (int) Math.floor(-30 * zoomScale.getZoom());
		int endx = (int) Math.floor((originalImage.getBounds().width + 30) * zoomScale.getZoom()) + imgx;
		int endy = (int) Math.floor((originalImage.getBounds().height + 30) * zoomScale.getZoom()) + imgy;
		if (Math.abs(e.x - x1) < 3 && e.y > beg + imgy && e.y < endy) {
			setCursor(lr9Slice);
			drag = SliceDrag.L;
		} else if (Math.abs(e.x - x2) < 3 && e.y > beg + imgy && e.y < endy) {
			setCursor(lr9Slice);
			drag = SliceDrag.R;
		} else if (Math.abs(e.y - y1) < 3 && e.x > beg + imgx && e.x < endx) {
			setCursor(tb9Slice);
			drag = SliceDrag.T;
		} else if (Math.abs(e.y - y2) < 3 && e.x > beg + imgx && e.x < endx) {
			setCursor(tb9Slice);
			drag = SliceDrag.B;
		} else {
			drag = SliceDrag.NONE;
			if (oldCursor != null) {
				setCursor(oldCursor);
			}
		}
	}

	/**
	 * Converts the pointer to image pixels and clamps to 0..width and 0..height, so zooming from
	 * outside the image anchors on its nearest edge.
	 */
	private void getImagePosition(MouseEvent e) {
		double x = (e.x - imgx) / zoomScale.getZoom();
		double y = (e.y - imgy) / zoomScale.getZoom();
		posX = x < 0 ? 0 : (x > originalImage.getBounds().width ? originalImage.getBounds().width : x);
		posY = y < 0 ? 0 : (y > originalImage.getBounds().height ? originalImage.getBounds().height : y);
	}

	/**
	 * Inverse of getImagePosition: puts image pixel (posX, posY) at the event point at the current
	 * zoom.
	 */
	private void setCanvasPosition(MouseEvent e) {
		imgx = (int) (e.x - posX * zoomScale.getZoom());
		imgy = (int) (e.y - posY * zoomScale.getZoom());
	}

	/**
	 * Scroll bars span the scaled image, with the thumb as the visible part, an increment of 40
	 * and a page of the client size. When the image is scrolled or a bar is shown, the selection
	 * is set to -imgx and read back; SWT clamps it into range, pulling the image into view: imgw
	 * 1000, client 600, imgx -500 gives selection 400 and imgx -400. Otherwise the image is
	 * centered: client 800, imgw 200 gives imgx 300.
	 */
	private void updateScrollbar() {
		clientw = getClientArea().width;
		clienth = getClientArea().height;
		// A client size below 1 is raised to 1 so later scroll bar values and ratios stay
		// positive.
		if (clientw < 1) {
			clientw = 1;
		}
		if (clienth < 1) {
			clienth = 1;
		}
		updateScrollVisibility();
		ScrollBar vertical = getVerticalBar();
		vertical.setValues(vertical.getSelection(), 0, imgh, Math.min(clienth, imgh), 40, clienth);
		ScrollBar horizontal = getHorizontalBar();
		horizontal.setValues(horizontal.getSelection(), 0, imgw, Math.min(clientw, imgw), 40, clientw);
		if (imgx < 0 || horizontal.getVisible()) {
			getHorizontalBar().setSelection(-imgx);
			canvasScrollX = getHorizontalBar().getSelection();
			imgx = -canvasScrollX;
		} else {
			imgx = clientw / 2 - imgw / 2;
		}
		if (imgy < 0 || vertical.getVisible()) {
			getVerticalBar().setSelection(-imgy);
			canvasScrollY = getVerticalBar().getSelection();
			imgy = -canvasScrollY;
		} else {
			imgy = clienth / 2 - imgh / 2;
		}
		// The first call, from the initial load, leaves the label alone; later ones refresh it.
		if (!init && posLabel != null && getDisplay().getCursorControl() != null) {
			Point p = toControl(getDisplay().getCursorLocation());
			posLabel.setText(getPositionText(p.x, p.y));
			posLabel.getParent().layout();
		}
		init = false;
		redraw();
	}

	/**
	 * Euclidean distance between two points, with exact shortcuts when they share an axis.
	 */
	private static double distance(int x1, int y1, int x2, int y2) {
		if (x1 == x2 && y1 == y2) {
			return 0;
		}
		if (x1 == x2) {
			return Math.abs(y1 - y2);
		}
		if (y1 == y2) {
			return Math.abs(x1 - x2);
		}
		return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}

	/**
	 * Converts a client-pixel offset to image pixels, rounded down: at zoom 2, an offset of 7
	 * gives 3.
	 */
	private int alignOrig(int x) {
		return (int) Math.floor(x / zoomScale.getZoom());
	}

	/**
	 * Gives "X:n Y:n" in image pixels, with "-" for an axis outside the image, and an empty string
	 * when the cursor is over no control.
	 */
	private String getPositionText(int ex, int ey) {
		if (getDisplay().getCursorControl() != null) {
			double x = (ex - imgx) / zoomScale.getZoom();
			double y = (ey - imgy) / zoomScale.getZoom();
			String sX = "X:" + (x < 0 || x > originalImage.getBounds().width ? "-" : (int) x); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			String sY = "Y:" + (y < 0 || y > originalImage.getBounds().height ? "-" : (int) y); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return sX + " " + sY; //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Records the press point for the tool; measure starts a new measurement whose start and end
	 * are the press pixel. If a guide line is under the pointer, the hit test runs again to fix
	 * which line is being dragged.
	 */
	private void eventMouseDown(MouseEvent e) {
		listenForMouseMovement = true;
		mousex = e.x;
		mousey = e.y;
		if (drag == SliceDrag.NONE) {
			if (Tools.PAN == tool) {
				setCursor(handClosed);
			} else if (Tools.MEASURE == tool) {
				int x = alignOrig(e.x - imgx);
				int y = alignOrig(e.y - imgy);
				visRect = new Rectangle(x, y, x, y);
				RulerShell shell = RulerShell.getDefault();
				shell.setDimensions(0, 0);
			}
		} else {
			checkNineSliceDrag(e);
		}
	}

	/**
	 * Ending a slice drag hands the changed margins to the active workbench part, which must be a
	 * MultiEditor, and skips the tool handling.
	 */
	private void eventMouseUp(MouseEvent e) {
		listenForMouseMovement = false;
		if (drag != SliceDrag.NONE) {
			MultiEditor part = (MultiEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
			part.updateNineSliceMargins(sliceRect);
			return;
		}
		if (Tools.PAN == tool) {
			setCursor(handOpen);
		} else if (Tools.ZOOM == tool) { // zoom tool
			// A press and release less than 5 pixels apart count as a click and zoom one step
			// around the pointer; a longer drag zooms to the rubber band.
			if (distance(mousex, mousey, e.x, e.y) < 5) { // no
															// dragging
				getImagePosition(e);
				if (zoom) {
					zoomIn();
				} else {
					zoomOut(); // out
				}
				setCanvasPosition(e);
				updateScrollbar();
			} else { // zoomfit selection
				visRect = null;
				int cwidth = Math.abs(mousex - e.x);
				int cheight = Math.abs(mousey - e.y);
				e.x = mousex < e.x ? mousex : e.x;
				e.y = mousey < e.y ? mousey : e.y;
				getImagePosition(e);
				// The smaller ratio fits the whole selection: client 800x600 and selection 200x100
				// give rx 4 and ry 6, so the zoom is multiplied by 4.
				double rx = (double) clientw / cwidth;
				double ry = (double) clienth / cheight;
				// use the smaller ratio
				zoomScale.setZoom(zoomScale.getZoom() * (rx > ry ? ry : rx));
				onZoom();
				// top left
				e.y = 0;
				e.x = 0;
				setCanvasPosition(e);
				updateScrollbar();
			}
		} else if (Tools.MEASURE == tool) {
			// A measure press and release less than 2 pixels apart clears the measurement.
			if (distance(mousex, mousey, e.x, e.y) < 2) { // just
															// clearing
															// stuff
				visRect = null;
				redraw();
			}
		}
	}

	/**
	 * During a slice drag the pointer sets the dragged inset in image pixels; right and bottom
	 * insets are measured from the far edge, so image width 100 and pointer pixel 80 give a right
	 * inset of 20.
	 */
	private void followMouse(MouseEvent e) {
		if (drag != SliceDrag.NONE) {
			switch (drag) {
				case L : {
					sliceRect.x = (int) ((e.x - imgx) / zoomScale.getZoom());
					break;
				}
				case R : {
					sliceRect.width = originalImage.getBounds().width - (int) ((e.x - imgx) / zoomScale.getZoom());
					break;
				}
				case T : {
					sliceRect.y = (int) ((e.y - imgy) / zoomScale.getZoom());
					break;
				}
				case B : {
					sliceRect.height = originalImage.getBounds().height - (int) ((e.y - imgy) / zoomScale.getZoom());
					break;
				}
				default :
					break;
			}
			redraw();
			return;
		}
		// Panning moves the image by the pointer delta on each axis where it is larger than the
		// client area, then clamps imgx to clientw - imgw through 0 so no gap opens at either
		// side.
		if (Tools.PAN == tool) {
			if (clientw < imgw) {
				int mouseDiffX = mousex - e.x; // how much the mouse
												// moved
				mousex = e.x; // new origin
				imgx -= mouseDiffX;
				getHorizontalBar().setSelection(getHorizontalBar().getSelection() + mouseDiffX);
				// check position
				int minx = clientw - imgw;
				int maxx = 0;
				if (imgx < minx) {
					imgx = minx;
				}
				if (imgx > maxx) {
					imgx = maxx;
				}
				canvasScrollX = getHorizontalBar().getSelection();
			}
			if (clienth < imgh) {
				int mouseDiffY = mousey - e.y;
				mousey = e.y;
				imgy -= mouseDiffY;
				getVerticalBar().setSelection(getVerticalBar().getSelection() + mouseDiffY);
				int miny = clienth - imgh;
				int maxy = 0;
				if (imgy < miny) {
					imgy = miny;
				}
				if (imgy > maxy) {
					imgy = maxy;
				}
				canvasScrollY = getVerticalBar().getSelection();
			}
			redraw();
		}
		else if (Tools.ZOOM == tool) {
			// The rubber band appears once the drag passes 5 pixels, the same threshold
			// eventMouseUp uses to tell a drag from a click.
			if (distance(mousex, mousey, e.x, e.y) > 5) {
				setCursor(zoomin);
				// xywh
				visRect = new Rectangle((mousex < e.x ? mousex : e.x), (mousey < e.y ? mousey : e.y), Math.abs(mousex - e.x), Math.abs(mousey - e.y));
				redraw();
			}
		} else if (Tools.MEASURE == tool) {
			// The end point in image pixels goes into width/height, and the ruler shows the
			// absolute distance along each axis.
			visRect.width = alignOrig(e.x - imgx);
			visRect.height = alignOrig(e.y - imgy);
			RulerShell shell = RulerShell.getDefault();
			shell.setDimensions(distance(visRect.x, 0, visRect.width, 0), distance(0, visRect.y, 0, visRect.height));
			// scroll bars
			if (clientw < imgw) {
				// When the pointer leaves the client area during a measurement, the image scrolls
				// by how far it is outside, within the same clamps as panning.
				int mouseDiffX = 0; // how much the mouse moved
				if (e.x < 0) {
					mouseDiffX = e.x;
				}
				if (e.x > clientw) {
					mouseDiffX = e.x - clientw;
				}
				imgx -= mouseDiffX;
				getHorizontalBar().setSelection(getHorizontalBar().getSelection() + mouseDiffX);
				// check bounds
				int minx = clientw - imgw;
				int maxx = 0;
				if (imgx < minx) {
					imgx = minx;
				}
				if (imgx > maxx) {
					imgx = maxx;
				}
				canvasScrollX = getHorizontalBar().getSelection();
			}
			if (clienth < imgh) {
				int mouseDiffY = 0;
				if (e.y < 0) {
					mouseDiffY = e.y;
				}
				if (e.y > clienth) {
					mouseDiffY = e.y - clienth;
				}
				imgy -= mouseDiffY;
				getVerticalBar().setSelection(getVerticalBar().getSelection() + mouseDiffY);
				// check bounds
				int miny = clienth - imgh;
				int maxy = 0;
				if (imgy < miny) {
					imgy = miny;
				}
				if (imgy > maxy) {
					imgy = maxy;
				}
				canvasScrollY = getVerticalBar().getSelection();
			}
			redraw();
		}
	}

	/**
	 * Draws one inset value in a white box, clamping the shown number to 1..size-1. Left labels
	 * sit left of x and top labels above y; a label pinned to the client edge is moved inward by
	 * 50 pixels vertically or by its width plus 5 horizontally.
	 */
	void paint9Label(GC gc, int x, int y, Integer coord, SliceDrag which) {
		coord = coord < 1 ? 1 : coord; // smallest value
		switch (which) {
			case L :
			case R :
				coord = coord > getOrigSize().width - 1 ? getOrigSize().width - 1 : coord;
				break;
			case T :
			case B :
				coord = coord > getOrigSize().height - 1 ? getOrigSize().height - 1 : coord;
				break;
			default :
				break;
		}
		String s = coord.toString();
		Point p = gc.stringExtent(s);
		gc.setBackground(COLOR_WHITE);
		gc.setLineStyle(SWT.LINE_SOLID);
		switch (which) {
			case L :
				if (y == clienth) {
					y -= 50;
				}
				x -= p.x;
				break;
			case R :
				if (y == clienth) {
					y -= 50;
				}
				break;
			case T :
				if (x == clientw) {
					x -= p.x + 5;
				}
				y -= p.y;
				break;
			case B :
				if (x == clientw) {
					x -= p.x + 5;
				}
				break;
			default :
				break;
		}
		gc.fillRectangle(x - 1, y - 1, p.x + 3, p.y + 2);
		gc.drawRectangle(x - 1, y - 1, p.x + 3, p.y + 2);
		gc.drawText(s, x + 1, y + 1, false);
	}

	/**
	 * Draws into an off-screen image the size of the client area and copies it in one step; the
	 * buffer and its GC are created and disposed on every paint.
	 */
	void paint(GC gc) {
		// get the client area
		int clientW = getClientArea().width;
		int clientH = getClientArea().height;
		// create an Image to put in what might not fit on screen
		Image backImage = new Image(getDisplay(), clientW, clientH);
		// create a GC for drawing in the image
		GC backGC = new GC(backImage);
		gc.setInterpolation(SWT.NONE);
		backGC.setInterpolation(SWT.NONE);
		// paint widget background
		backGC.setBackground(COLOR_WIDGET_BACKGROUND);
		backGC.setClipping(getClientArea());
		backGC.fillRectangle(getClientArea());
		// transparency pattern
		if (transparency) {
			backGC.setBackgroundPattern(pattern);
			backGC.fillRectangle(imgx, imgy, imgw, imgh);
		}
		// draw main image
		Rectangle bounds = originalImage.getBounds();
		backGC.drawImage(originalImage, 0, 0, bounds.width, bounds.height, imgx, imgy, imgw, imgh);
		// grid
		if (grid && zoomScale.getZoom() >= 3) {
			backGC.setLineStyle(SWT.LINE_SOLID);
			backGC.setAlpha(128);
			for (int x = bounds.x; x < bounds.x + bounds.width; x += 5) {
				backGC.drawLine((int) Math.floor(x * zoomScale.getZoom()) + imgx, imgy, (int) Math.floor(x * zoomScale.getZoom()) + imgx, imgy + imgh);
			}
			for (int y = bounds.y; y < bounds.y + bounds.height; y += 5) {
				backGC.drawLine(imgx, (int) Math.floor(y * zoomScale.getZoom()) + imgy, imgx + imgw, (int) Math.floor(y * zoomScale.getZoom()) + imgy);
			}
			backGC.setAlpha(255);
		}
		// draw image border
		backGC.setForeground(COLOR_BORDER);
		backGC.drawRectangle(imgx - 1, imgy - 1, imgw + 1, imgh + 1);
		if (visRect != null) {
			if (tool == Tools.ZOOM) {
				backGC.setLineStyle(SWT.LINE_SOLID);
				backGC.setForeground(COLOR_WHITE);
				backGC.drawRectangle(visRect);
				backGC.setLineStyle(SWT.LINE_DOT);
				backGC.setForeground(COLOR_BLACK);
				backGC.drawRectangle(visRect);
			} else {
				// The measurement is drawn in screen pixels from its image-pixel ends; the ruler
				// goes to the end point, with the last argument true when less than 70 by 50
				// pixels remain to the client area's right or bottom edge.
				RulerShell shell = RulerShell.getDefault();
				int x1 = (int) Math.floor(visRect.x * zoomScale.getZoom()) + imgx; // beginning
				int y1 = (int) Math.floor(visRect.y * zoomScale.getZoom()) + imgy;
				int x2 = (int) Math.floor(visRect.width * zoomScale.getZoom()) + imgx; // end
				int y2 = (int) Math.floor(visRect.height * zoomScale.getZoom()) + imgy;
				if (getClientArea().x + getClientArea().width > x2 + 70 && getClientArea().y + getClientArea().height > y2 + 50) {
					shell.setLocation(x2, y2, false);
				} else {
					shell.setLocation(x2, y2, true);
				}
				backGC.setLineStyle(SWT.LINE_SOLID);
				backGC.setForeground(COLOR_WHITE);
				backGC.drawRectangle(x1, y1, x2 - x1, y2 - y1);
				backGC.setLineStyle(SWT.LINE_DOT);
				backGC.setForeground(COLOR_BLACK);
				backGC.drawRectangle(x1, y1, x2 - x1, y2 - y1);
				backGC.drawImage(cross, x1 - cross.getBounds().width / 2, y1 - cross.getBounds().height / 2);
				backGC.drawImage(cross, x2 - cross.getBounds().width / 2, y2 - cross.getBounds().height / 2);
				RulerShell.getDefault().print(backGC);
			}
		}
		if (sliceRect != null && nineSlice) { // slice?
			// rects
			int x1 = (int) Math.floor(sliceRect.x * zoomScale.getZoom()) + imgx; // beginning
			int y1 = (int) Math.floor(sliceRect.y * zoomScale.getZoom()) + imgy;
			int x2 = (int) Math.floor((bounds.width - sliceRect.width) * zoomScale.getZoom()) + imgx; // end
			int y2 = (int) Math.floor((bounds.height - sliceRect.height) * zoomScale.getZoom()) + imgy;
			// lines begin and end
			int beg = (int) Math.floor(-30 * zoomScale.getZoom());
			int endx = (int) Math.floor((bounds.width + 30) * zoomScale.getZoom()) + imgx;
			int endy = (int) Math.floor((bounds.height + 30) * zoomScale.getZoom()) + imgy;
			// lines
			// L R T B
			backGC.setLineStyle(SWT.LINE_SOLID);
			backGC.setForeground(COLOR_WHITE);
			backGC.drawLine(beg + imgx, y1, endx, y1);
			backGC.drawLine(beg + imgx, y2, endx, y2);
			backGC.drawLine(x1, beg + imgy, x1, endy);
			backGC.drawLine(x2, beg + imgy, x2, endy);
			backGC.setLineStyle(SWT.LINE_DASH);
			backGC.setLineDash(dash);
			backGC.setForeground(COLOR_BLACK);
			backGC.drawLine(beg + imgx, y1, endx, y1);
			backGC.drawLine(beg + imgx, y2, endx, y2);
			backGC.drawLine(x1, beg + imgy, x1, endy);
			backGC.drawLine(x2, beg + imgy, x2, endy);
			// labels
			int lx = (endx < clientw - 40 ? endx - 20 : clientw), lx1 = (x1 < 40 ? 40 : (x1 > clientw ? clientw - 5 : x1 - 5)), lx2 = (x2 < 5 ? 5 : (x2 > clientw - 40 ? clientw - 40 : x2 + 5));
			int ly = (endy < clienth - 20 ? endy - 20 : clienth), ly1 = (y1 < 20 ? 20 : (y1 > clienth ? clienth - 5 : y1 - 5)), ly2 = (y2 < 5 ? 5 : (y2 > clienth - 20 ? clienth - 20 : y2 + 5));
			// control way too close
			if (lx1 >= lx2 - 5 && lx1 < lx2 + 40) {
				lx1 = lx2 - 5;
			}
			if (ly1 >= ly2 - 5 && ly1 < ly2 + 35) {
				ly1 = ly2 - 5;
			}
			paint9Label(backGC, lx, ly1, sliceRect.y, SliceDrag.T);
			paint9Label(backGC, lx, ly2, sliceRect.height, SliceDrag.B);
			paint9Label(backGC, lx1, ly, sliceRect.x, SliceDrag.L);
			paint9Label(backGC, lx2, ly, sliceRect.width, SliceDrag.R);
		}
		// draw "backGC" to main canvas
		gc.drawImage(backImage, 0, 0);
		backGC.dispose();
		backImage.dispose();
	}

	/**
	 * Panning is possible only while at least one scroll bar is shown, meaning the scaled image is
	 * larger than the view on some axis.
	 */
	public boolean canPan() {
		if (!isDisposed()) {
			if (!getHorizontalBar().getVisible() && !getVerticalBar().getVisible()) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Nine-slice editing needs an image of at least 6 by 6 pixels.
	 */
	public boolean canBeSliced() {
		if (originalImage != null && !originalImage.isDisposed() && originalImage.getBounds().width >= 6 && originalImage.getBounds().height >= 6) {
			return true;
		}
		return false;
	}

	public boolean canSlice() {
		if (sliceRect != null) {
			return true;
		}
		return false;
	}

	/**
	 * A bar is shown only on an axis where the scaled image is larger than the client area; the
	 * enablePan property is then evaluated again so UI bound to canPan follows.
	 */
	private void updateScrollVisibility() {
		boolean w = clientw < imgw;
		boolean h = clienth < imgh;
		getHorizontalBar().setVisible(w);
		getVerticalBar().setVisible(h);
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IEvaluationService evaluationService = window.getService(IEvaluationService.class);
		if (evaluationService != null) {
			evaluationService.requestEvaluation("com.brarovia.tad.tools.qml.ui.internal.imageviewer.enablePan"); //$NON-NLS-1$
		}
	}

	/**
	 * Moves the image opposite to the scroll change: a selection going from 100 to 140 lowers imgy
	 * by 40.
	 */
	private void updateVerticalScroll(ScrollBar bar) {
		imgy -= bar.getSelection() - canvasScrollY;
		canvasScrollY = bar.getSelection();
		redraw();
	}

	private void updateHorizontalScroll(ScrollBar bar) {
		imgx -= bar.getSelection() - canvasScrollX;
		canvasScrollX = bar.getSelection();
		redraw();
	}

	/**
	 * Hiding both bars before measuring gives the fit the full canvas. Example: a canvas 402x302
	 * with a border of 1 leaves 400x300; for an 800x400 image the height ratio is 0.75 and the
	 * width ratio 0.5, so the zoom becomes 0.5.
	 */
	public void zoomFit() {
		// Showing or hiding a scroll bar resizes the canvas, which fits again: fitting stops that.
		if (fit.isChecked() && !fitting) {
			fitting = true;
			getHorizontalBar().setVisible(false);
			getVerticalBar().setVisible(false);
			layout();
			int borderWidth = getBorderWidthInternal();
			double scaleHeight = (double) (getBounds().height - (2 * borderWidth)) / originalImage.getBounds().height;
			double scaleWidth = (double) (getBounds().width - (2 * borderWidth)) / originalImage.getBounds().width;
			// use the smaller ratio
			if (scaleWidth > scaleHeight && scaleWidth > 0) {
				zoomScale.setZoom(scaleHeight);
			} else if (scaleHeight > scaleWidth && scaleHeight > 0) {
				zoomScale.setZoom(scaleWidth);
			}
			onZoom();
			// Resetting the position to 0,0 lets updateScrollbar center the fitted image.
			imgy = 0;
			imgx = 0;
			updateScrollbar();
			fitting = false;
		}
	}

	/**
	 * Returns the border width to use in layout calculations, which is either
	 * the size of the border or 1 if the border is 0.
	 * 
	 * @return the border width
	 */
	private int getBorderWidthInternal() {
		int borderWidth = getBorderWidth();
		if (borderWidth == 0) {
			borderWidth = 1;
		}
		return borderWidth;
	}

	/**
	 * Any manual zoom leaves fit mode, so a later resize keeps the chosen zoom.
	 */
	void zoomIn() {
		fit.setChecked(false);
		zoomInc();
		onZoom();
	}

	void zoomOut() {
		fit.setChecked(false);
		zoomDec();
		onZoom();
	}

	/**
	 * Below 1 the zoom doubles (0.25, 0.5, 1); from 1 up it grows by 0.5 (1.5, 2).
	 */
	private void zoomInc() {
		double zoom = zoomScale.getZoom();
		if (zoom < 1) {
			zoomScale.setZoom(zoom * 2);
		} else {
			zoomScale.setZoom(zoom + .5D);
		}
	}

	/**
	 * Mirrors zoomInc: above 1 it drops by 0.5, at 1 or below it halves, so 2 goes to 1.5, 1, then
	 * 0.5.
	 */
	private void zoomDec() {
		double zoom = zoomScale.getZoom();
		if (zoom <= 1.0D) {
			zoomScale.setZoom(zoom / 2);
		} else {
			zoomScale.setZoom(zoom - .5D);
		}
	}

	void zoomOriginal() {
		fit.setChecked(false);
		zoomScale.setZoom(1);
		onZoom();
		updateScrollbar();
	}

	void zoomRatio(double ratio) {
		fit.setChecked(false);
		zoomScale.setZoom(ratio);
		onZoom();
		updateScrollbar();
	}

	/**
	 * Actions going to be taken regardless of the zoom value
	 */
	void onZoom() {
		// update image size
		imgw = (int) (originalImage.getBounds().width * zoomScale.getZoom());
		imgh = (int) (originalImage.getBounds().height * zoomScale.getZoom());
	}

	/**
	 * Replaces the shown image with the holder's and resets to zoom 1; the current image is
	 * disposed first, and onZoom must run after the swap so the sizes match the new image.
	 */
	public void updateFullsizeData() {
		fit.setChecked(false);
		disposeImages();
		zoomScale.setZoom(1);
		originalImage = holder.getFullsize(); 
		onZoom();
		updateScrollbar();
	}

	private void disposeImages() {
		if (originalImage != null && !originalImage.isDisposed()) {
			originalImage.dispose();
		}
	}

	/**
	 * Releases the current image, the cursors built in initIcons, the fill pattern and the two
	 * colors this canvas created.
	 */
	@Override
	public void dispose() {
		disposeImages();
		zoomin.dispose();
		zoomout.dispose();
		zoomglobal.dispose();
		handClosed.dispose();
		handOpen.dispose();
		defaultCursor.dispose();
		pattern.dispose();
		lr9Slice.dispose();
		tb9Slice.dispose();
		COLOR_BORDER.dispose();
		COLOR_WIDGET_BACKGROUND.dispose();
		super.dispose();
	}

}
