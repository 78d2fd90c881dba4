/*
 * Toolbar combo for the image viewer's zoom. Picking a listed percentage runs the ZoomHandler
 * stored under that item's text. Typing a value and then pressing Enter or moving focus away sets
 * that zoom on the active ImageProvider's canvas, and other keys are forwarded to the canvas.
 * oldScale holds the last accepted value so that invalid text can be restored.
 */
package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ResourceBundle;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

class FixedZoomCombo extends ControlContribution {

	public static final String id = "com.brarovia.tad.tools.qml.ui.internal.imageviewer.tool.scale";
	private  CCombo combo;
	/**
	 * Set on focus gain and on list selection; it stays null until one of these has happened.
	 */
	Number oldScale;
	/**
	 * The locale's percent format, so "150%" parses to 1.5 and formats back as "150%".
	 */
	NumberFormat nf = NumberFormat.getPercentInstance();

	FixedZoomCombo() {
		super(id);
	}
	
	/**
	 * Posts the update through asyncExec so it can be called off the UI thread, and checks
	 * disposal again because the combo may close before the runnable runs.
	 */
	public void setText(final String zoom){
		if (combo==null || combo.isDisposed())
			return;
		combo.getDisplay().asyncExec(new Runnable() {
			
			public void run() {
				if (combo.isDisposed())
					return;
				combo.setText(zoom);
			}
		});
		
	}
	
	private class Listener extends KeyAdapter implements FocusListener{
		
		ZoomHandler handler=new ZoomHandler();
		
		public void focusLost(FocusEvent e) {
			String newText=combo.getText();
			// Accepts digits with an optional trailing '%', such as "150" or "150%", and rejects
			// "12.5%". A lone "%" matches but then fails to parse.
			if (!newText.matches("[0-9]*([0-9]|%)")){
				combo.setText(nf.format(oldScale));				
			}
			else{
				// Appending '%' makes "150" read as 1.5 rather than 150.
				if (!newText.endsWith("%")){
					newText+="%";
				}
				try{
					IWorkbenchWindow window = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow();
					if (window != null) {
						IWorkbenchPage activePage = window.getActivePage();
						if (activePage != null) {
							IEditorPart ae=activePage.getActiveEditor();
							if (ae instanceof ImageProvider){
								ImageProvider provider=((ImageProvider)ae);
								provider.getImageCanvas().setZoom(nf.parse(newText).floatValue());
							}
						}
					}
					combo.getDisplay().asyncExec(handler);
				}catch (ParseException e1) {
					// A number this locale's percent format does not read puts the old value back.
					combo.setText(nf.format(oldScale));
				}
			}
		}

		public void focusGained(FocusEvent e) {
			try{
				String tText=combo.getText();
				if (!tText.endsWith("%")){
					tText+="%";
				}
				// A failed parse keeps the previous oldScale.
				oldScale=nf.parse(tText);
			}
			catch(ParseException pe){
				
			}
		}
		
		public void keyReleased(KeyEvent e){
			Event event = new Event();
			event.type = SWT.KeyDown;
			event.keyCode = e.keyCode;
			IWorkbenchWindow window = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow();
			if (window != null) {
				IWorkbenchPage activePage = window.getActivePage();
				if (activePage != null) {
					IEditorPart ae=activePage.getActiveEditor();
					if (ae instanceof ImageProvider){
						ImageProvider provider=((ImageProvider)ae);
						provider.getImageCanvas().notifyListeners(SWT.KeyUp, event);
					}					
				}
			}			
		}

		public void keyPressed(KeyEvent e) {
			
			// Enter, from the main keyboard or the keypad, applies valid text; unlike focus loss,
			// invalid text here is left as typed.
			if (e.keyCode == '\r' || e.keyCode==SWT.KEYPAD_CR ){				
				String newText=combo.getText();
				if (newText.matches("[0-9]*([0-9]|%)")){
					if (!newText.endsWith("%")){
						newText+="%";
					}
					try{
						IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						if (window != null) {
							IWorkbenchPage activePage = window.getActivePage();
							if (activePage != null) {
								IEditorPart ae=activePage.getActiveEditor();
								if (ae instanceof ImageProvider){
									ImageProvider provider=((ImageProvider)ae);						
									provider.getImageCanvas().setZoom(nf.parse(newText).floatValue());
								}
							}
						}
						combo.getDisplay().asyncExec(handler);
					}catch (ParseException e1) {
					}
				}				
			}
			else {
				// Forwarding other keys to the canvas keeps its key handling working while the
				// combo has focus.
				Event event = new Event();
				event.type = SWT.KeyDown;
				event.keyCode = e.keyCode;
				IWorkbenchWindow  window=PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (window != null) {
					IWorkbenchPage activePage = window.getActivePage();
					if (activePage != null) {
						IEditorPart ae=activePage.getActiveEditor();
						if (ae instanceof ImageProvider){
							ImageProvider provider=((ImageProvider)ae);						
							provider.getImageCanvas().notifyListeners(SWT.KeyDown, event);
						}
					}
				}
			}
		}
	}
	
	@Override
	protected Control createControl(Composite parent) {
		combo = new CCombo(parent, SWT.BORDER);
		// Each item's text is also the data key for its handler, and widgetSelected looks the
		// handler up by that text.
		addItem(combo, new ZoomHandler(ZoomHandler.Type.FIXED, 0.25f), "25%");
		addItem(combo, new ZoomHandler(ZoomHandler.Type.FIXED, 0.50f), "50%");
		addItem(combo, new ZoomHandler(ZoomHandler.Type.FIXED, 1.00f), "100%");
		addItem(combo, new ZoomHandler(ZoomHandler.Type.FIXED, 1.50f), "150%");
		addItem(combo, new ZoomHandler(ZoomHandler.Type.FIXED, 2.00f), "200%");	
		combo.pack();
		Listener listener=new Listener();
		combo.addFocusListener(listener);
		combo.addKeyListener(listener);
		// When the combo is deactivated, focus goes back to the active editor's canvas.
		combo.addListener(SWT.Deactivate,new org.eclipse.swt.widgets.Listener() {			
			public void handleEvent(Event event) {
	            IWorkbenchWindow ww = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	            if (ww!=null){
	                IWorkbenchPage page = ww.getActivePage();
	                if (page!=null){
	                    IEditorPart ed = page.getActiveEditor();   
	                    if ((ed instanceof ImageProvider)){
	                        ImageProvider provider=(ImageProvider)ed;
	                        provider.getImageCanvas().setFocus();
	                    }
	                }       
	            }
			}
		});
		combo.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent selectionEvent) {
				int index = combo.getSelectionIndex();
				String item = combo.getItem(index);
				try{
					oldScale=nf.parse(item);
				}catch (ParseException e) {
				}
				// The stored ZoomHandler is run as an IAction.
				IAction action = (IAction) combo.getData(item);
				action.run();
			}

			public void widgetDefaultSelected(SelectionEvent selectionevent) {
			}
		});
		// Index 2 is "100%", which is the initial selection.
		combo.select(2);
		combo.setToolTipText(ResourceBundle.getBundle("plugin").getString("commands.tool.fixedzoom.desc"));
		return combo;
	}

	private void addItem(CCombo combo, ZoomHandler zoomHandler, String text) {
		combo.add(text);
		combo.setData(text, zoomHandler);
	}
}
