package com.brarovia.tad.tools.qml.core.internal.model;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.TextEditor;

/**
 * The text editor of QML files. It keeps its document's model context, makes the component at the
 * caret the model's selection, and hands the context out as an adapter.
 */
public class QMLEditor extends TextEditor {

    private QMLModelContext context;

    @Override
    protected void doSetInput(IEditorInput input) throws CoreException {
        super.doSetInput(input);
        if (context != null)
            context.dispose();
        context = new QMLModelContext(getDocumentProvider().getDocument(input), input.getAdapter(IFile.class));
    }

    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        getSourceViewer().getTextWidget().addCaretListener(e -> {
            int offset = e.caretOffset;
            if (getSourceViewer() instanceof ITextViewerExtension5)
                offset = ((ITextViewerExtension5) getSourceViewer()).widgetOffset2ModelOffset(offset);
            context.select(offset);
        });
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IQMLModelContext.class)
            return adapter.cast(context);
        return super.getAdapter(adapter);
    }

    @Override
    public void dispose() {
        if (context != null)
            context.dispose();
        super.dispose();
    }
}
