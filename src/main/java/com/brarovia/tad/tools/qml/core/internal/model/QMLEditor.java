/*
 * Hosts a QML text editor that owns one model context per input; setting a new input disposes the
 * old context and builds a new one from the document and its workspace file. Caret moves are
 * turned from widget offsets into document offsets and passed to the context as the selection.
 * Drops of palette items or templates become text inserted on its own line at the drop point. The
 * context is handed to other parts as an adapter and is disposed with the editor.
 */
package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;

import com.brarovia.tad.tools.qml.core.internal.modelinfo.ComponentInfo;
import com.brarovia.tad.tools.qml.core.model.IComponentInfo;
import com.brarovia.tad.tools.qml.core.util.PaletteItemInfoTransfer;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.dnd.IDragAndDropService;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.TextEditor;

/**
 * The text editor of QML files. It keeps its document's model context, makes the component at the
 * caret the model's selection, hands the context out as an adapter, and takes palette items and
 * code templates dropped onto it.
 */
public class QMLEditor extends TextEditor {

    /**
     * Null until the first doSetInput, so the caret listener and the drop code rely on an input
     * having been set before they run.
     */
    private QMLModelContext context;

    @Override
    protected void doSetInput(IEditorInput input) throws CoreException {
        super.doSetInput(input);
        // The old context must be disposed first, or it would keep listening to its document and
        // to the workspace.
        if (context != null)
            context.dispose();
        // The IFile adapter may be null for inputs outside the workspace; the context then adds no
        // resource listener and offers no asset items.
        context = new QMLModelContext(getDocumentProvider().getDocument(input), input.getAdapter(IFile.class));
    }

    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        getSourceViewer().getTextWidget().addCaretListener(e -> {
            int offset = e.caretOffset;
            // Under folding or projection a widget offset differs from a document offset; the
            // extension maps it so the model always works in document positions.
            if (getSourceViewer() instanceof ITextViewerExtension5)
                offset = ((ITextViewerExtension5) getSourceViewer()).widgetOffset2ModelOffset(offset);
            context.select(offset);
        });
        // The service may be missing from the site, in which case the editor takes no drops.
        IDragAndDropService dnd = getSite().getService(IDragAndDropService.class);
        if (dnd != null)
            dnd.addMergedDropTarget(getSourceViewer().getTextWidget(), DND.DROP_COPY | DND.DROP_MOVE,
                    new Transfer[] { PaletteItemInfoTransfer.getInstance() }, new DropTargetAdapter() {
                        @Override
                        public void dragEnter(DropTargetEvent event) {
                            // Always reports a copy, whatever operation the user's modifier keys
                            // asked for.
                            event.detail = DND.DROP_COPY;
                        }

                        @Override
                        public void drop(DropTargetEvent event) {
                            StyledText text = getSourceViewer().getTextWidget();
                            // The event's x and y are display coordinates, so they are made
                            // relative to the text widget before an offset is looked up.
                            Point point = text.toControl(event.x, event.y);
                            // Example: for the text "A {\n}\n\n" a drop below the blank lines
                            // gives -1 here; the stripped text "A {\n}" has its last newline at 3,
                            // so the offset is capped at 4, the start of the "}" line.
                            int offset = text.getOffsetAtPoint(point);
                            // off the characters: the line under the pointer, at most the last line with text
                            if (offset < 0)
                                offset = Math.min(text.getOffsetAtLine(text.getLineIndex(point.y)),
                                        text.getText().stripTrailing().lastIndexOf('\n') + 1);
                            if (getSourceViewer() instanceof ITextViewerExtension5)
                                offset = ((ITextViewerExtension5) getSourceViewer()).widgetOffset2ModelOffset(offset);
                            // Only the line of this offset matters, because insert puts the text
                            // at the start of that line.
                            insert(offset, event.data);
                        }
                    });
    }

    /**
     * Inserts, on a line of its own at the offset, a new object of the palette item's type or the
     * template's text, and moves the caret into it.
     */
    void insert(int offset, Object data) {
        IDocument document = getDocumentProvider().getDocument(getEditorInput());
        String text;
        if (data instanceof Template) {
            // Each ${name} variable becomes its bare name, so "${id}" becomes "id" and "${}"
            // becomes nothing; no other template processing is done.
            text = ((Template) data).getPattern().replaceAll("\\$\\{(\\w*)\\}", "$1");
        } else if (data instanceof String) {
            String id = (String) data;
            // getModelInfo also records the model info flag with any flag logger running on this
            // thread.
            IComponentInfo info = context.getModelInfo().getComponentInfoForComponentID(id);
            // Catalogue types use their QML name; otherwise the id is read as a URI, and the last
            // segment of its path without extension is used, so a path ending in MyButton.qml
            // gives MyButton.
            String type = info instanceof ComponentInfo ? ((ComponentInfo) info).getQMLName()
                    : new Path(URI.create(id).getPath()).removeFileExtension().lastSegment();
            text = type + " {\n}";
        } else {
            return;
        }
        try {
            // The text always goes at the start of the offset's line, so it never splits an
            // existing line.
            int lineStart = document.getLineOffset(document.getLineOfOffset(offset));
            String indent = ((QMLModel) context.getModel()).lineIndent(offset);
            // Example: with indent "  " and text "Button {\n}" the inserted string is "  Button
            // {\n  }\n".
            final String inserted = indent + text.replace("\n", "\n" + indent) + "\n";
            // Running inside writeAccess makes the insertion a single undo step and tells
            // listeners once, at the end.
            context.writeAccess("Insert", () -> context.replace(lineStart, 0, inserted));
            // The caret lands just after the indentation, at the start of the inserted type name.
            selectAndReveal(lineStart + indent.length(), 0);
        } catch (BadLocationException e) {
            QMLUIPlugin.error(e);
        }
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        // Only the model context is answered here; every other type goes to TextEditor.
        if (adapter == IQMLModelContext.class)
            return adapter.cast(context);
        return super.getAdapter(adapter);
    }

    @Override
    public void dispose() {
        // The context is null when no input was ever set.
        if (context != null)
            context.dispose();
        super.dispose();
    }
}
