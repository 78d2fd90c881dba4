/*
 * Provides a properties-view cell whose editor is one flat toolbar button that asks the resolver
 * to generate an empty signal. The inner Editor listens to the model through the resolver's
 * context. It enables the button only while the context has no unrecoverable error and the
 * resolver reports that the signal does not exist yet. Pressing the button calls
 * writeGenerateEmpty, and disposing the toolbar unregisters the editor.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.cell;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.ISignalValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public final class SignalCell implements ICell {
   /*
   // INSTANCE
   */
   private final ISignalValueResolver resolver;
   
   private class Editor implements IModelListener, DisposeListener, SelectionListener {
      private final ToolBar toolBar;
      private final ToolItem toolItem;
      private final ModelNotifier notifier;
      
      public Editor(Composite parent) {
         this.toolBar = new ToolBar(parent, SWT.FLAT);
         this.toolBar.addDisposeListener(this);

         this.toolItem = new ToolItem(this.toolBar, SWT.PUSH);
         this.toolItem.setImage(QMLUIPlugin.getImage("icons/propertiesview/generate-code.png"));
         this.toolItem.setToolTipText("Generate");
         this.toolItem.addSelectionListener(this);

         this.notifier = ModelNotifier.createFor(this.toolBar);
         
         // The first refresh sets the initial enabled state and registers the editor through
         // setListener; the event argument is never read, so null is fine here.
         this.modelChanged(null);
      }

      public Control getControl() {
         return this.toolBar;   
      }
      
      @Override
      public void widgetDisposed(DisposeEvent e) {
         // Unregisters on dispose so the context stops calling modelChanged for a widget that is
         // gone.
         SignalCell.this.resolver.getContext().removeListener(this);   
      }

      @Override
      public ModelNotifier getModelNotifier() {
         return this.notifier;   
      }

      @Override
      public void modelChanged(IModelChangeEvent e) {
         
         IQMLModelContext context = SignalCell.this.resolver.getContext();
         
         // The resolver reads sit between startFlagLogger and stopFlagLogger, so whatever the
         // logger records during them is what setListener receives for this editor.
         Object flagLoggerID = context.startFlagLogger();
         
         boolean signalExists = SignalCell.this.resolver.readSignalExists();
         
         // The listener is detached while the item changes so that this refresh cannot reach
         // widgetSelected and cause a write.
         this.toolItem.removeSelectionListener(this);
         // Example: no unrecoverable error and no signal enables the button, while an existing
         // signal or any unrecoverable error disables it.
         this.toolItem.setEnabled(!context.hasAnyUnrecoverableError() && !signalExists);
         this.toolItem.addSelectionListener(this);
         
         context.setListener(this, context.stopFlagLogger(flagLoggerID));
         
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
      }

      @Override
      public void widgetSelected(SelectionEvent e) {
         SignalCell.this.resolver.writeGenerateEmpty();
      }
   }
   
   /*
   // CONSTRUCTORS
   */
   public SignalCell(ISignalValueResolver resolver) {
      this.resolver = resolver;   
   }
   
   
   /*
   // API METHODS
   */
   @Override
   public IShellValueResolver getValueResolver() {
      return this.resolver;
   }
   
   
   /*
   // HELPER METHODS
   */
   @Override
   public Control createEditor(Composite parent) {
     return new Editor(parent).getControl();
   }

}
