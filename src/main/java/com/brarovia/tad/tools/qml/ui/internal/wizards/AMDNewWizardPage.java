/*
 * Collects the settings for a new AMD file that describes an image: the target folder, the image
 * type, the file name, and a none, repeatable or 9-slicing option with four border widths.
 * createControl builds the widgets, then initialize prefills them from the workbench selection,
 * and dialogChanged either sets the first validation error or marks the page complete. Every text
 * field and the type combo rerun dialogChanged on each change. The public getters read the widgets
 * directly, so they are only meaningful after createControl has run.
 */
package com.brarovia.tad.tools.qml.ui.internal.wizards;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

public class AMDNewWizardPage extends WizardPage {

    private Text containerText;
    private Text fileText;
    private Combo sourceType;
    /**
     * Workbench selection given at construction; initialize reads it once to prefill the folder,
     * type and name.
     */
    private ISelection selection;
    private Button nineSliceButton;
    private Button repeatableButton;

    private Text leftText;
    private Text rightText;
    private Text topText;
    private Text bottomText;

    /**
     * Constructor for AMDNewWizardPage.
     *
     * @param selection
     */
    public AMDNewWizardPage(ISelection selection) {
        super("wizardPage");
        this.setTitle("AMD File");
        this.setDescription("This wizard creates a new file with *.amd extension.");
        this.selection = selection;
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    @Override
    public void createControl(Composite parent) {
        // Shared by every text field and by the combo, so any edit revalidates the whole page.
        ModifyListener modifyListener = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                dialogChanged();
            }
        };

        // Selecting all text when a border field gains focus lets a typed number replace the old
        // one instead of being appended to it.
        FocusAdapter focusAdapter = new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                super.focusGained(e);
                if (e.widget instanceof Text) {
                    ((Text) e.widget).selectAll();
                }
            }
        };

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
                "com.brarovia.tad.tools.qml.help.new_amd_file_name_wizard_page");
        Composite mainContainer = new Composite(parent, SWT.NULL);
        // The outer grid stacks the file fields above the options row in a single column.
        GridLayout layout = new GridLayout();
        mainContainer.setLayout(layout);
        layout.numColumns = 1;
        layout.verticalSpacing = 9;

        Composite container = new Composite(mainContainer, SWT.NULL);
        // Three columns hold the label, the input and, in the first row, the Browse button; the
        // later rows either span the combo into the third cell or leave it empty.
        layout = new GridLayout();
        container.setLayout(layout);
        layout.numColumns = 3;
        layout.verticalSpacing = 9;
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        container.setLayoutData(gd);
        Label label = new Label(container, SWT.NULL);
        label.setText("&Target folder:");

        containerText = new Text(container, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        containerText.setLayoutData(gd);
        containerText.addModifyListener(modifyListener);
        Button button = new Button(container, SWT.PUSH);
        button.setText("Browse...");
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleBrowse();
            }
        });
        label = new Label(container, SWT.NULL);
        label.setText("&Image type:");

        sourceType = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_BEGINNING);
        gd.horizontalSpan = 2;
        sourceType.setLayoutData(gd);
        sourceType.addModifyListener(modifyListener);
        // The order of these entries fixes the indices 0 to 3 that initialize selects by
        // extension, so reordering them needs matching changes there.
        sourceType.add("png");
        sourceType.add("jpg");
        sourceType.add("jpeg");
        sourceType.add("gif");

        label = new Label(container, SWT.NULL);
        label.setText("&File name:");

        fileText = new Text(container, SWT.BORDER | SWT.SINGLE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        fileText.setLayoutData(gd);
        fileText.addModifyListener(modifyListener);

        Composite options = new Composite(mainContainer, SWT.NULL);
        layout = new GridLayout();
        options.setLayout(layout);
        layout.numColumns = 2;

        Group group = new Group (options, SWT.SHADOW_NONE);
        group.setText ("Options:");
        group.setLayout (new RowLayout(SWT.VERTICAL));
        gd = new GridData(GridData.FILL_HORIZONTAL);
        group.setLayoutData(gd);

        // This button needs no field: when neither repeatable nor 9-slicing is selected, the
        // choice is None.
        button = new Button(group, SWT.RADIO);
        button.setText("None");
        button.setSelection(true);
        button.setToolTipText(ResourceBundle.getBundle("plugin").
                getString("commands.tool.amdwizard.none.desc"));

        repeatableButton = new Button(group, SWT.RADIO);
        repeatableButton.setText("Repeatable");
        repeatableButton.setToolTipText(ResourceBundle.getBundle("plugin").
                getString("commands.tool.amdwizard.repeatable.desc"));

        nineSliceButton = new Button(group, SWT.RADIO);
        nineSliceButton.setText("9-slicing");
        nineSliceButton.setToolTipText(ResourceBundle.getBundle("plugin").
                getString("commands.tool.amdwizard.nineslice.desc"));

        final Composite sliceContainer = new Composite(options, SWT.NULL);

        // SWT also notifies a radio button when it loses selection, so picking another option runs
        // this handler with getSelection false and hides the border fields.
        nineSliceButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (nineSliceButton.getSelection()) {
                    sliceContainer.setVisible(true);
                } else {
                    sliceContainer.setVisible(false);
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // Do nothing
            }

        });
        // Hidden at start because "None" is the initial selection.
        sliceContainer.setVisible(false);
        sliceContainer.setLayout(new RowLayout(SWT.HORIZONTAL));
        gd = new GridData(GridData.FILL_VERTICAL);
        gd.verticalAlignment = SWT.BOTTOM;
        sliceContainer.setLayoutData(gd);
        new Label(sliceContainer, SWT.NULL).setText("Left:");

        leftText = new Text(sliceContainer, SWT.BORDER);
        // Size the border fields to fit four digits
        leftText.setText("9999");
        // Laying out with the wide sample text gives leftText a measured width; RowData then fixes
        // that width (height -1 keeps the default) before the text is reset to 15, and all four
        // fields reuse it.
        sliceContainer.layout();
        Point size = leftText.getSize();
        RowData rd = new RowData(size.x, -1);
        leftText.setLayoutData(rd);
        leftText.setText("15");
        // The modify listener is attached only after the default is set, so the temporary text
        // does not trigger validation while the other border fields do not exist yet.
        leftText.addModifyListener(modifyListener);
        // The four-character limit keeps parsed border values at or below 9999, so parseInt in
        // dialogChanged and getBorder cannot overflow.
        leftText.setTextLimit(4);
        leftText.addFocusListener(focusAdapter);

        new Label(sliceContainer, SWT.NULL).setText("Right:");

        rightText = new Text(sliceContainer, SWT.BORDER);
        rightText.setText("15");
        rightText.addModifyListener(modifyListener);
        rightText.setTextLimit(4);
        rd = new RowData(size.x, -1);
        rightText.setLayoutData(rd);
        rightText.addFocusListener(focusAdapter);

        new Label(sliceContainer, SWT.NULL).setText("Top:");

        topText = new Text(sliceContainer, SWT.BORDER);
        topText.setText("15");
        topText.addModifyListener(modifyListener);
        topText.setTextLimit(4);
        rd = new RowData(size.x, -1);
        topText.setLayoutData(rd);
        topText.addFocusListener(focusAdapter);

        new Label(sliceContainer, SWT.NULL).setText("Bottom:");

        bottomText = new Text(sliceContainer, SWT.BORDER);
        bottomText.setText("15");
        bottomText.addModifyListener(modifyListener);
        bottomText.setTextLimit(4);
        rd = new RowData(size.x, -1);
        bottomText.setLayoutData(rd);
        bottomText.addFocusListener(focusAdapter);

        sliceContainer.layout(true);
        // initialize must run after every widget exists, because it writes to containerText and
        // fileText, whose listeners validate all fields; the explicit dialogChanged then validates
        // the final state even when initialize changed no text.
        initialize();
        dialogChanged();
        setControl(mainContainer);
    }

    /**
     * Tests if the current workbench selection is a suitable container to use.
     */
    private void initialize() {
        // Prefills only from a single structured selection; with more than one element it returns
        // before the defaults, leaving the combo unselected and the file name empty.
        if ((selection != null) && !selection.isEmpty() && (selection instanceof IStructuredSelection)) {
            IStructuredSelection ssel = (IStructuredSelection) selection;
            if (ssel.size() > 1) {
                return;
            }
            Object obj = ssel.getFirstElement();
            // Adapting first lets a selected element that is not itself a resource still yield a
            // workspace resource.
            if (obj instanceof IAdaptable) {
                obj = ((IAdaptable) obj).getAdapter(IResource.class);
            }
            if (obj instanceof IResource) {
                IResource res = (IResource) obj;
                IContainer container;
                // A selected folder or project becomes the target; a selected file contributes its
                // parent folder.
                if (obj instanceof IContainer) {
                    container = (IContainer) obj;
                } else {
                    container = res.getParent();
                }
                containerText.setText(container.getFullPath().toString());

                String ext = res.getFileExtension();
                if (ext != null) {
                    // Extensions are matched ignoring case, and each match selects the combo entry
                    // at the same position in which createControl added it.
                    if ("png".compareToIgnoreCase(ext) == 0) {
                        sourceType.select(0);
                    } else if ("jpg".compareToIgnoreCase(ext) == 0) {
                        sourceType.select(1);
                    } else if ("jpeg".compareToIgnoreCase(ext) == 0) {
                        sourceType.select(2);
                    } else if ("gif".compareToIgnoreCase(ext) == 0) {
                        sourceType.select(3);
                    } else {
                        // For an unknown extension, the combo is left without a selection and the
                        // file name is left empty, so validation asks for a name and then a type.
                        return;
                    }
                    String image = res.getName();
                    sourceType.setEnabled(false);
                    // The type is locked to the image's own format, and the name drops the
                    // extension plus one character for the dot: "Logo.PNG" becomes "Logo" and then
                    // "Logo.amd".
                    fileText.setText(image.substring(0, image.length() - ext.length() - 1) + ".amd");
                    return;
                }
            }
        }
        // Reached when there is no usable selection or the resource has no extension; it defaults
        // to png and a placeholder name.
        sourceType.select(0);
        fileText.setText("new_file.amd");
    }

    /**
     * Uses the standard container selection dialog to
     * choose the new value for the container field.
     */
    private void handleBrowse() {
        // false means only an existing container can be picked, not a newly typed name.
        ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(),
                ResourcesPlugin.getWorkspace().getRoot(), false, "Select new file container");
        if (dialog.open() == ContainerSelectionDialog.OK) {
            Object[] result = dialog.getResult();
            // The result holds workspace paths; only a single chosen container is copied into the
            // field.
            if (result.length == 1) {
                containerText.setText(((Path) result[0]).toString());
            }
        }
    }

    /**
     * Validates the page fields and updates the page status.
     */
    private void dialogChanged() {
        // Checks run in order and stop at the first failure, so the page shows one message at a
        // time and is complete only when every check passes.
        IResource container = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(getContainerName()));
        String fileName = getFileName();

        if (getContainerName().length() == 0) {
            updateStatus("File container must be specified");
            return;
        }
        // findMember returns null for a missing path, and the type mask also rejects files and the
        // workspace root, so only a project or a folder is accepted.
        if (container == null || (container.getType() & (IResource.PROJECT | IResource.FOLDER)) == 0) {
            updateStatus("File container must exist");
            return;
        }
        if (!container.isAccessible()) {
            updateStatus("Project must be writable");
            return;
        }
        if (fileName.length() == 0) {
            updateStatus("File name must be specified");
            return;
        }
        if (sourceType.getSelectionIndex() == -1) {
            updateStatus("Image type must be selected");
            return;
        }
        // Backslashes count as slashes, and any separator after the first character fails:
        // "sub/logo.amd" has one at index 3.
        if (fileName.replace('\\', '/').indexOf('/', 1) > 0) {
            updateStatus("File name must be valid");
            return;
        }
        // The extension is checked only when a dot exists, so "logo" passes while "logo.txt"
        // fails, and "logo.AMD" passes because the match ignores case.
        int dotLoc = fileName.lastIndexOf('.');
        if (dotLoc != -1) {
            String ext = fileName.substring(dotLoc + 1);
            if (!ext.equalsIgnoreCase("amd")) {
                updateStatus("File extension must be \"amd\"");
                return;
            }
        }
        // Existence is tested at the file system location, so a file that is on disk but not yet
        // in the workspace tree is also reported.
        if (container.getLocation().append(fileName).toFile().exists()) {
            updateStatus("File with the same name already exists");
            return;
        }

        // Validate the border textfields
        try {
            // The borders are checked even when 9-slicing is not selected, so a bad field blocks
            // completion for every option; "0" fails the range test, while "" or "1a" throws and
            // reports the field as not an integer.
            if (Integer.parseInt(leftText.getText()) < 1) {
                updateStatus("Border must be greater than 0");
                return;
            }
        } catch (NumberFormatException nfe) {
            updateStatus("Left border is not an integer");
            return;
        }
        try {
            if (Integer.parseInt(rightText.getText()) < 1) {
                updateStatus("Border must be greater than 0");
                return;
            }
        } catch (NumberFormatException nfe) {
            updateStatus("Right border is not an integer");
            return;
        }
        try {
            if (Integer.parseInt(topText.getText()) < 1) {
                updateStatus("Border must be greater than 0");
                return;
            }
        } catch (NumberFormatException nfe) {
            updateStatus("Top border is not an integer");
            return;
        }
        try {
            if (Integer.parseInt(bottomText.getText()) < 1) {
                updateStatus("Border must be greater than 0");
                return;
            }
        } catch (NumberFormatException nfe) {
            updateStatus("Botton border is not an integer");
            return;
        }

        updateStatus(null);
    }

    /**
     * A null message clears the error and marks the page complete; any other message shows the
     * error and marks it incomplete.
     */
    private void updateStatus(String message) {
        setErrorMessage(message);
        setPageComplete(message == null);
    }

    /**
     * Returns the raw field text as a workspace path string; it is known to name a project or
     * folder only while the page is complete.
     */
    public String getContainerName() {
        return containerText.getText();
    }

    public String getFileName() {
        return fileText.getText();
    }

    public String getSourceName() {
        String name = getFileName();
        // Everything after the last dot is replaced with the selected type, so "logo.amd" with png
        // gives "logo.png". A name without a dot gets a dot and the type, so "logo" gives
        // "logo.png".
        name = (name.lastIndexOf('.') == -1 ? name + "." : name.substring(0, name.lastIndexOf('.') + 1))
                + sourceType.getText();
        return name;
    }

    /**
     * The three radio buttons are exclusive, so at most one of isRepeatable and is9Slice is true,
     * and both false means None.
     */
    public boolean isRepeatable() {
        return repeatableButton.getSelection();
    }

    public boolean is9Slice() {
        return nineSliceButton.getSelection();
    }

    /**
     * The four borders are packed into x, y, width and height in left, right, top, bottom order,
     * not as a position and size; parsing relies on dialogChanged having accepted all four fields.
     */
    public Rectangle getBorder() {
        return new Rectangle(Integer.parseInt(leftText.getText()), Integer.parseInt(rightText.getText()), Integer.parseInt(
                topText.getText()), Integer.parseInt(bottomText.getText()));
    }

}
