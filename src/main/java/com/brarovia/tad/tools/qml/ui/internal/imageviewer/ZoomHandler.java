package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This command zooms the image of the active image editor according to its zoom type.
 *
 */
public class ZoomHandler extends Action implements Runnable {

	/**
	 * Reference to the editor's image canvas
	 */
	private ImageCanvas canvas;

	/**
	 * Type of zoom of this handler
	 */
	private Type type;

	/**
	 * ratio for FIXED type
	 */
	private float ratio = 1f;

	/**
	 * Id of the handler
	 */
	public final static String ID = "com.brarovia.tad.tools.qml.ui.internal.imageviewer.tool.fitzoom";

	/**
	 * Type of zoom
	 * FREE = the user, using the magnifying tool.
	 * RESET = zoom 100 %
	 * FIT_ALL = zoom to fit the image in the editor
	 * FIXED = fixed zoom ratio 
	 */
	enum Type {
		FREE, RESET, FIT_ALL, FIXED
	};

	/**
	 * Default constructor for unknown type zooming
	 */
	public ZoomHandler() {		
		// FREE has no case in run(), so a handler built this way does nothing when run.
		type = Type.FREE;
	}
	
	/**
	 * ZoomHandler
	 * 
	 * @param image
	 *            Image to be displayed on button
	 */
	public ZoomHandler(ImageDescriptor image) {
		super(null, Action.AS_CHECK_BOX);		
		setImageDescriptor(image);
		type = Type.FIT_ALL;		
		// Only this constructor assigns ID, so only the fit-all push button carries it.
		setId(ZoomHandler.ID);
	}

	/** 
	 * Constructor with an icon and a zoom type
	 * 
	 * @param image image for the icon
	 * @param type zoom type
	 */
	public ZoomHandler(ImageDescriptor image, Type type) {
		super(null, image);
		this.type = type;
	}
	
	/** 
	 * Constructor for fixed zoom ratio
	 * 
	 * @param type zoom type
	 * @param ratio fixed zoom ratio 
	 */
	public ZoomHandler(Type type, float ratio) {
		this.type = type;
		// No image is set here, and the ratio is only read when the type is FIXED.
		this.ratio = ratio;
	}

	/**
	 * @return the image canvas of the active editor, or null if there is none
	 */
	private static ImageCanvas getActiveImageCanvas() {
		IWorkbenchWindow wnd = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (wnd == null) {
			return null;
		}
		IWorkbenchPage pge = wnd.getActivePage();
		if (pge == null) {
			return null;
		}

		// instanceof also rejects a null active editor, so no editor open means no zoom.
		if(! (pge.getActiveEditor() instanceof ImageProvider)) {
			return null;
		}
		
		return ((ImageProvider)pge.getActiveEditor()).getImageCanvas();
	}

	/**
	 * Run this command which zooms the image editor according to the zoom type
	 */
	@Override
	public void run() {

		// The canvas is looked up on every run, so the zoom applies to the editor active now, not
		// the one active when the handler was built.
		canvas = getActiveImageCanvas();
		
		if(canvas == null) {
			return;
		}
		try{
			switch(type) {
			case RESET:
				canvas.zoomOriginal();
				break;
			case FIT_ALL:
				canvas.zoomFit();
				break;
			case FIXED:
				canvas.zoomRatio(ratio);
				break;
			default:
				break;
			}			
		}
		catch(IllegalArgumentException e) {
			// A rejected zoom is logged instead of thrown, so running the action never fails its
			// caller.
			QMLUIPlugin.error(e);
		}
	}
}
