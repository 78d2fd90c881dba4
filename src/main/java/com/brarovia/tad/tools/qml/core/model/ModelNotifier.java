/*
 * Ties model event delivery to one control: each event is queued onto that control's display
 * thread and dropped once the control is disposed.
 */
package com.brarovia.tad.tools.qml.core.model;

import org.eclipse.swt.widgets.Control;

/**
 * Binds the delivery of model events to a control: they run on its UI thread, and not at all once
 * it is disposed.
 */
public final class ModelNotifier {

    private final Control owner;

    private ModelNotifier(Control owner) {
        this.owner = owner;
    }

    public static ModelNotifier createFor(Control owner) {
        return new ModelNotifier(owner);
    }

    /** True once the control is gone: its listener is dropped. */
    public boolean isDisposed() {
        return owner.isDisposed();
    }

    /** Runs the delivery later on the control's UI thread, unless the control is disposed by then. */
    public void deliver(final Runnable delivery) {
        if (isDisposed())
            return;
        owner.getDisplay().asyncExec(new Runnable() {
            public void run() {
                // Checked a second time because the control may be disposed after asyncExec queues
                // the task but before the display runs it; without this check the delivery would
                // reach a disposed widget.
                if (!owner.isDisposed())
                    delivery.run();
            }
        });
    }
}
