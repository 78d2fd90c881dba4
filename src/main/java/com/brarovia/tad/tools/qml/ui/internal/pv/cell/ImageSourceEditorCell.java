/*
 * Provides a property-sheet cell that edits a string resolver's value as an image URI, pairing a
 * text field with a clickable 16x16 thumbnail swatch. The inner Editor keeps the field and the
 * model in step in both directions. Typing writes through the resolver, and modelChanged pulls the
 * resolver's value back into the field with the modify listener detached so the update does not
 * echo. The swatch image is looked up again from the field text when the text is edited, when a
 * model update alters it, or when the shared ImageAssetTracker reports changed assets. Clicking
 * the swatch opens a selector dialog whose choice is written straight to the resolver.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.cell;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;
import com.brarovia.tad.tools.qml.core.uia.AssetResolver;
import com.brarovia.tad.tools.qml.core.uia.Selector;
import com.brarovia.tad.tools.qml.core.util.SWTUtil;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.ui.internal.image.ImageSwatch;
import com.brarovia.tad.tools.qml.ui.internal.image.selector.ImageAssetTracker;
import com.brarovia.tad.tools.qml.ui.internal.image.selector.ImageSelectorDialog;
import com.brarovia.tad.tools.qml.ui.internal.image.selector.ImageUtil;
import com.brarovia.tad.tools.qml.ui.internal.paint.Swatch;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.IStringValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

/**
 * This EditorControl can edit IStringValueResolver that represent a URI.
 * 
 * When editing, the URI is stored in the text field and an image swatch is shown that, when clicked,
 * opens up a image selector dialog so the user can browse and select an image.
 * 
 */
public final class ImageSourceEditorCell implements ICell
{
    /**
     * Source and sink of the URI string; its context also supplies the workspace file and the
     * listener registry used by the editor.
     */
    private final IStringValueResolver resolver;

    public ImageSourceEditorCell(final IStringValueResolver resolver)
    {
        this.resolver = resolver;
    }
    
    @Override
    public IShellValueResolver getValueResolver()
	{
		return resolver;
	}
    

    @Override
    public Control createEditor(Composite parent)
    {
        // Each call builds a fresh Editor, but only its outer composite is returned; the Editor
        // itself lives on through the listeners it registers.
        return new Editor(parent, this).getControl();
    }

    
    /**
     * One instance exists per created control; it listens to the model, to disposal and edits of
     * the text field, to swatch clicks, and to asset changes.
     */
    public class Editor extends Swatch.SwatchAdapter implements IModelListener,
            DisposeListener, ModifyListener, ImageAssetTracker.ImageAssetTrackerListener
    {
        /**
         * Holds the composite this editor creates inside the given parent, not the parent passed
         * in; getControl returns it and the dialogs use its shell.
         */
        private final Composite parent;
        private final Text text;
        private final ImageSwatch selector;
        private final ModelNotifier notifier;
        private final ImageAssetTracker imageAssetTracker;
        /**
         * May be null; getImageFile then resolves the URI without a base file.
         */
        private final IFile workspaceFile;

        public Editor(final Composite parent, ICell cell)
        {
            this.parent = new Composite(parent, SWT.NONE);

            // Three columns: the text field, a 3x3 spacer and the swatch.
            final GridLayout layout = new GridLayout();
            layout.numColumns = 3;
            layout.horizontalSpacing = 0;
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            this.parent.setLayout(layout);

            this.text = new Text(this.parent, SWT.BORDER);
            this.text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                    false));

            Composite spacer = new Composite(this.parent, SWT.NONE);
            GridData gd = new GridData(SWT.NONE, SWT.CENTER, false, false);
            gd.heightHint=3;
            gd.widthHint=3;
            spacer.setLayoutData(gd);

            this.selector = new ImageSwatch(this.parent, SWT.NONE);
            gd = new GridData(SWT.END, SWT.FILL, false,
                    false);
            // Matching the text field's preferred height keeps the swatch the same height as the
            // field on its row.
            gd.heightHint = this.text.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
            gd.widthHint = Swatch.getDefaultBounds().width;
            this.selector.setLayoutData(gd);
            this.selector.setListener(this);

            this.selector.setCursor(SWTUtil.getDisplay().getSystemCursor(
                    SWT.CURSOR_HAND));
            this.selector.setToolTipText("Choose Asset");
            // Get the workspace file for calculating paths for resolving
            workspaceFile = ImageSourceEditorCell.this.resolver.getContext()
                    .getInputFile().getWorkspaceFile();

            notifier = ModelNotifier.createFor(this.text);

            this.text.addModifyListener(this);
            this.text.addDisposeListener(this);
            // The tracker must be assigned before the first modelChanged call, because that call
            // can reach setSelectorImage, which reads it.
            imageAssetTracker = ImageAssetTracker.getInstance(ImageAssetTracker
                    .getCurrentProject());
            imageAssetTracker.addListener(this);
            // Fills the field, the enabled state and the swatch from the current model value.
            modelChanged(null);
        }

        public Control getControl()
        {
            return this.parent;
        }

        public void widgetDisposed(DisposeEvent e)
        {
            // Registered on the text field, so when it is disposed the editor leaves both the
            // context and the tracker and is no longer notified.
            ImageSourceEditorCell.this.resolver.getContext().removeListener(this);
            imageAssetTracker.removeListener(this);
        }

        // ModelListener stuff
        public ModelNotifier getModelNotifier()
        {
            return this.notifier;
        }

        public void modelChanged(IModelChangeEvent event)
        {
            IQMLModelContext context = ImageSourceEditorCell.this.resolver.getContext();

            // Whatever the context collects between startFlagLogger and stopFlagLogger, which
            // covers the error check and readValue, is handed to setListener together with this
            // editor.
            Object fl = context.startFlagLogger();
            
            setEnabled(!context.hasAnyUnrecoverableError());

            String uriStr = ImageSourceEditorCell.this.resolver.readValue();

            // Only a differing value touches the field and the swatch; the modify listener is
            // detached while the text is set so this model-driven update is not written back
            // through modifyText, and a null value is shown as an empty field.
            if (!TypeUtil.equals(this.text.getText(), uriStr))
            {
                // Update field
                this.text.removeModifyListener(this);
                if (uriStr != null)
                {
                    this.text.setText(uriStr);
                }
                else
                {
                    this.text.setText(""); //$NON-NLS-1$
                }
                this.text.addModifyListener(this);
                setSelectorImage(uriStr);
            }
            
            context.setListener(this, context.stopFlagLogger(fl));

        }

        @Override
        public void modifyText(ModifyEvent e)
        {
            // Write value
            String uriStr = this.text.getText();
            // An empty field resets the property to its default rather than writing an empty URI;
            // either way the swatch follows the text.
            if (!uriStr.isEmpty())
            {
                ImageSourceEditorCell.this.resolver.writeValue(uriStr);
            }
            else
            {
                ImageSourceEditorCell.this.resolver.resetToDefault();
            }
            this.setSelectorImage(uriStr);

        }

        private void setSelectorImage(String uriStr)
        {
            // Fall back to the encoded form of the URI if the raw one resolves to no image
            Image image = imageAssetTracker.getThumbnailImage_16x16(getImageFile(uriStr));
            // For example, a raw string containing a space fails URI.create, so the first lookup
            // gets null and the lookup is repeated with whatever ImageUtil.encodeUriString
            // produces.
            if (image == null)
            {
                image = imageAssetTracker.getThumbnailImage_16x16(getImageFile(ImageUtil.encodeUriString(uriStr)));
            }
            this.selector.setImage(image);

        }

        /**
         * Returns null when the tracker has no asset resolver or when URI.create rejects the
         * string: a null string raises NullPointerException and malformed syntax raises
         * IllegalArgumentException.
         */
        public IFile getImageFile(String uriString)
        {

            IFile imageFile = null;
            AssetResolver assetResolver = imageAssetTracker.getAssetResolver();
            if (assetResolver != null)
            {
                try
                {
                    try
                    {
                        URI uri = URI.create(uriString);
                        // With a workspace file the URI is resolved relative to it; otherwise it
                        // is resolved with an empty selector array.
                        if (workspaceFile != null)
                        {
                            imageFile = assetResolver.getFile(workspaceFile, uri);
                        }
                        else
                        {
                            imageFile = assetResolver.getFile(uri, new Selector[0]);

                        }
                    }
                    catch (NullPointerException npe)
                    {
                        return null;
                    }
                    catch (IllegalArgumentException iae)
                    {
                        return null;
                    }
                }
                catch (URISyntaxException exp)
                {
                    exp.printStackTrace();
                }
            }
            return imageFile;

        }

        @Override
        public void swatchClicked(Swatch source)
        {
            // With no image URIs tracked there is nothing to choose, so a warning is shown and no
            // dialog opens.
            if (this.imageAssetTracker.getNumUris() == 0)
            {
                MessageBox messageBox = new MessageBox(this.parent.getShell(), SWT.ICON_WARNING | SWT.OK);
                messageBox.setText("Choose an Asset");
                messageBox.setMessage("No images were found in the assets folder");
                messageBox.open();
                return;
            }
            ImageSelectorDialog dlg = new ImageSelectorDialog(this.parent.getShell(), this,
                    this.imageAssetTracker);
            // The dialog starts from the field's current text; a null result means the user
            // cancelled.
            String selectedUrl = dlg.open(this.text.getText());
            if (selectedUrl == null)
            {
                // Cancelled
                return;
            }
            // Only the model is written here; the field and the swatch are not changed directly by
            // this method.
            ImageSourceEditorCell.this.resolver.writeValue(selectedUrl);
        }

        @Override
        public void imageAssetsChanged(ImageAssetTracker source)
        {
            // Asset changes can make the current URI resolve to a different file or to none, so
            // the thumbnail is looked up again.
            this.setSelectorImage(this.text.getText());
        }

        private void setEnabled(boolean enabled)
        {
            this.text.setEnabled(enabled);
            this.selector.setEnabled(enabled);

            // Repaints the swatch so it is drawn with the new enabled state.
            this.selector.redraw();
        }

    }
}
