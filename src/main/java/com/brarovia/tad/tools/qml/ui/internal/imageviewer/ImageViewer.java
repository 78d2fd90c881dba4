/*
 * Read-only editor that shows one image file. createPartControl works out the file's directory and
 * name from the editor input, registers the editor for file-change notices when the site has a
 * registered name, and builds the widgets in initElements: a top toolbar, an ImageCanvas, and a
 * bottom line with a size label, a separator, a position label and a status toolbar. A Holder owns
 * the loaded image and the canvas reads it through setHolder. File-change callbacks come in
 * through refreshImage and removeImagePart, which hand their work to the UI thread. setFocus
 * re-runs the command for the canvas's current tool.
 */
package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import java.io.File;
import java.util.Collections;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.editors.text.ILocationProvider;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.ui.services.IEvaluationService;
import org.eclipse.ui.services.IServiceLocator;

public class ImageViewer extends EditorPart implements ImageProvider {
    private Composite parent;
    private String filePath;
    private String fileName;

    private ImageCanvas image;

    private Holder holder;

    /**
     * @return the holder
     */
    public Holder getHolder() {
        return holder;
    }

    public ImageCanvas getImageCanvas() {
        return this.image;
    }

    @Override
    public void createPartControl(Composite parent) {
        getEditorSite().getRegisteredName();
        this.parent = parent;

        IEditorInput input = getEditorInput();
        // getPath is the file-system location, so /ws/p/img/a.png gives the directory /ws/p/img
        // and the name a.png.
        if (input instanceof FileEditorInput) {
            FileEditorInput inputFile = (FileEditorInput) getEditorInput();
            setPartName(inputFile.getName());
            this.filePath = inputFile.getPath().removeLastSegments(1).toOSString();
            this.fileName = inputFile.getName();
            
            if (!"".equals(getEditorSite().getRegisteredName())) {
                QMLUIPlugin.addImageFileChangeListener(inputFile.getFile(), this);
            }

        } else if (input.getAdapter(ILocationProvider.class) != null) {
            ILocationProvider locationProvider = input.getAdapter(ILocationProvider.class);
            IPath fPath = locationProvider.getPath(input);

            setPartName(input.getName());
            this.filePath = fPath.removeLastSegments(1).toOSString();
            this.fileName = input.getName();
        } else if (input.getAdapter(IFile.class) != null) {
            IFile inputFile = input.getAdapter(IFile.class);
            setPartName(inputFile.getName());
            this.filePath = inputFile.getLocation().removeLastSegments(1).toOSString();
            this.fileName = inputFile.getName();

            if (!"".equals(getEditorSite().getRegisteredName())) {
                QMLUIPlugin.addImageFileChangeListener(inputFile, this);
            }
        }
        initElements();
    }

    /**
     * The work is posted to the UI thread, so callers need not be on it. The canvas is checked
     * again inside because it may be disposed before the runnable runs.
     */
    public void refreshImage() {
        if (!parent.isDisposed()) {
            parent.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    if (image != null && !image.isDisposed()) {
                        image.updateFullsizeData();
                    }
                }
            });
        }
    }

    @Override
    public void addImagePart(IFile newPart) {
    }

    @Override
    public void removeImagePart() {
        // The nested asyncExec makes the close wait until runnables already queued when the outer
        // one runs have finished. Passing true for save never prompts, because isDirty is always
        // false.
        if (!parent.isDisposed()) {
            parent.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    parent.getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            getEditorSite().getPage().closeEditor(ImageViewer.this, true);
                        }
                    });
                }
            });
        }
    }

    private void initElements() {
        Composite compos = new Composite(parent, SWT.NONE);
        GridLayout gl_compos = new GridLayout(1, false);
        gl_compos.marginWidth = 0;
        gl_compos.marginHeight = 1;
        compos.setLayout(gl_compos);
        compos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite top = new Composite(compos, SWT.NONE);

        GridLayout gl_line = new GridLayout(1, false);
        gl_line.marginHeight = 0;
        gl_line.marginWidth = 0;
        top.setLayout(gl_line);
        top.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

        image = new ImageCanvas(compos, SWT.NONE);

        Composite line = new Composite(compos, SWT.NONE);

        // Four columns: size label, separator, position label and status toolbar.
        gl_line = new GridLayout(4, false);
        gl_line.marginHeight = 0;
        gl_line.marginWidth = 0;
        line.setLayout(gl_line);
        line.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));

        final CLabel size = new CLabel(line, SWT.NONE);
        Label sep = new Label(line, SWT.VERTICAL | SWT.SEPARATOR);
        final GridData gd_label = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        // Keeps the vertical separator 20 pixels tall.
        gd_label.heightHint = 20;
        sep.setLayoutData(gd_label);

        final CLabel pos = new CLabel(line, SWT.NONE);

        final ToolBarManager toolbarManager = new ToolBarManager(SWT.FLAT);
        final ToolBarManager statusManager = new ToolBarManager(SWT.FLAT);

        IServiceLocator workbench = PlatformUI.getWorkbench();
        IMenuService menuService = workbench.getService(IMenuService.class);
        ToolBar toolBar;

        // Inside a multi-page editor the toolbar has a nine-slice item. That item must be present
        // as a MyActionContributionItem, or the cast or setPart fails.
        if (getEditorSite() instanceof MultiPageEditorSite) {
            menuService.populateContributionManager(toolbarManager,
                    "toolbar:com.brarovia.tad.tools.qml.ui.internal.imageviewer.toolbar"); //$NON-NLS-1$
            toolBar = toolbarManager.createControl(top);

            ViewerToolBarContribution.MyActionContributionItem nineSliceItem = (ViewerToolBarContribution.MyActionContributionItem)toolbarManager.find("commands.tool.createnineslice");
            nineSliceItem.setPart(image);

            // The toolbar of a file-store input is hidden and gets no refresh listener.
            if (getEditorInput() instanceof FileStoreEditorInput) {
                toolBar.setVisible(false);
            } else {
                // Holder signals image reloads through this event
                toolBar.addListener(SWT.KeyUp, new Listener() {
                    public void handleEvent(Event event) {
                        // Passes the holder's reload notice on to the nine-slice item so it can
                        // update.
                        if ("refreshImage".equals(event.text)) {
                            IContributionItem item = toolbarManager.find("commands.tool.createnineslice");
                            item.update(event.text);

                        }
                    }
                });
            }

        } else {
            menuService.populateContributionManager(toolbarManager,
                    "toolbar:com.brarovia.tad.tools.qml.ui.internal.imageviewer.imagetoolbar"); //$NON-NLS-1$
            toolBar = toolbarManager.createControl(top);
        }

        // The status toolbar is filled from the same id for both kinds of site, and it holds the
        // zoom combo and the fit action looked up below.
        menuService.populateContributionManager(statusManager,
                "toolbar:com.brarovia.tad.tools.qml.ui.internal.imageviewer.statusbar"); //$NON-NLS-1$

        toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        ToolBar statusBar = statusManager.createControl(line);
        statusBar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));

        FixedZoomCombo zoom = (FixedZoomCombo)statusManager.find(FixedZoomCombo.id);

        // The holder gets the bars and labels so it can show or hide them and write the size text
        // after each load.
        holder = new Holder(parent.getDisplay(), toolBar, statusBar, sep, pos, size);
        holder.setFile(new File(filePath, fileName));
        image.setFitAction((ActionContributionItem)statusManager.find(ZoomHandler.ID));

        image.setHolder(holder);
        image.setLayout(null);
        image.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        image.setScaleLabel(zoom);
        image.setPosLabel(pos);
        // Called last, once the holder, labels and fit action are set on the canvas.
        image.updateFullsizeData();

        compos.pack();
    }

    /**
     * Dispose editor.
     */
    @Override
    public void dispose() {
        // Mirrors the registration test in createPartControl, for a FileEditorInput and for any
        // other input that adapts to a file.
        IFile file = getEditorInput().getAdapter(IFile.class);
        if (file != null && !"".equals(getEditorSite().getRegisteredName())) {
            QMLUIPlugin.removeImageFileChangeListener(file);
        }
        image.dispose();
        // Frees the loaded image after the canvas that draws it.
        holder.dispose();
        super.dispose();
    }

    /**
     * Overriding makes the inherited protected method public, so code outside the part can rename
     * it.
     */
    @Override
    public void setPartName(String partName) {
        super.setPartName(partName);
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    @Override
    public void doSaveAs() {
    }

    /**
     * Accepts any input without checking its type. createPartControl sorts out which kind it is.
     */
    @Override
    public void init(IEditorSite site, IEditorInput input) {
        setSite(site);
        setInput(input);
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void setFocus() {
        IServiceLocator workbench = PlatformUI.getWorkbench();
        final ICommandService cmd = workbench.getService(ICommandService.class);

        if (image != null) {
            Command c = null;
            // Tool values other than these three leave c null, so nothing is executed.
            switch (image.getTool()) {
                case PAN:
                    c = cmd.getCommand("com.brarovia.tad.tools.qml.ui.internal.imageviewer.tool.panning"); //$NON-NLS-1$
                    break;
                case ZOOM:
                    c = cmd.getCommand("com.brarovia.tad.tools.qml.ui.internal.imageviewer.tool.zoom"); //$NON-NLS-1$
                    break;
                case MEASURE:
                    c = cmd.getCommand("com.brarovia.tad.tools.qml.ui.internal.imageviewer.tool.measure"); //$NON-NLS-1$
                    break;
            }

            if (c != null) {
                final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                final IEvaluationService evaluationService = window.getService(IEvaluationService.class);
                if (evaluationService != null) {
                    // Asks the workbench to test the enablePan property again before the command
                    // runs.
                    evaluationService.requestEvaluation("com.brarovia.tad.tools.qml.ui.internal.imageviewer.enablePan"); //$NON-NLS-1$
                }
                final Command command = c;
                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            IHandlerService handlerService = window.getService(IHandlerService.class);
                            // Runs with no parameters and no trigger, in the handler service's
                            // current evaluation context, so the tool's handler sets the shared
                            // toggle states and canvas tool for this editor. Any failure is
                            // swallowed.
                            ExecutionEvent e = new ExecutionEvent(command, Collections.emptyMap(), null, handlerService.getCurrentState());
                            command.executeWithChecks(e);
                        } catch (Exception ex) {}
                    }
                });
            }
            image.setFocus();
        }
    }
}
