/*
 * Provides a properties-view cell that edits a string property in an SWT Text field, either
 * single-line or multi-line. Each modification writes the whole field text through the resolver.
 * Each model change reads the value back, disables the field on unrecoverable errors and replaces
 * the text only when it differs. The modify listener is removed around that replacement so the
 * refresh is not written back.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.cell;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.IStringValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public final class TextCell implements ICell{
   /*
   // INSTANCE
   */
   private final IStringValueResolver resolver;
   /**
    * This is fixed at construction and adds SWT.MULTI to the Text style of every editor this cell
    * creates.
    */
   private final boolean multiLine;
   
   private class Editor implements IModelListener, DisposeListener, ModifyListener {
      private final Text text;
      private final ModelNotifier notifier;
      
      public Editor(Composite parent) {
         this.text = new Text(parent, SWT.BORDER | (TextCell.this.multiLine ? SWT.MULTI : 0));
         this.text.addModifyListener(this);
         this.text.addDisposeListener(this);
         
         this.notifier = ModelNotifier.createFor(this.text);
         
         // The initial refresh fills the field and registers the editor through setListener; the
         // null event is never read.
         this.modelChanged(null);
      }

      public Control getControl() {
         return this.text;   
      }
      
      @Override
      public void widgetDisposed(DisposeEvent e) {
         // Removing the editor from the context on dispose keeps later modelChanged calls away
         // from the disposed Text.
         TextCell.this.resolver.getContext().removeListener(this);   
      }

      @Override
      public ModelNotifier getModelNotifier() {
         return this.notifier;
      }

      @Override
      public void modelChanged(IModelChangeEvent e) {
         IQMLModelContext context = TextCell.this.resolver.getContext();
         
         Object flagLoggerID = context.startFlagLogger();
         
         this.text.setEnabled(!context.hasAnyUnrecoverableError());
         String value = TextCell.this.resolver.readValue();
         
         // Comparing first leaves the field untouched when the model already matches, as after the
         // user's own edit. Because setText on an SWT Text fires a ModifyEvent, the listener is
         // removed so the refresh does not call writeValue.
         if (!TypeUtil.equals(value, this.text.getText())) {
            this.text.removeModifyListener(this);
            // TODO: Is this update controlling/repairing the cursor?  Perhaps it better not to do this update...
            this.text.setText(value);  
            this.text.addModifyListener(this);
         }
         
         context.setListener(this, context.stopFlagLogger(flagLoggerID));
      }

      @Override
      public void modifyText(ModifyEvent e) {
         // Writes on every modification, so each typed character becomes a separate resolver
         // write.
         TextCell.this.resolver.writeValue(this.text.getText());
      }
   }
      
   /*
   // CONSTRUCTORS
   */
   public TextCell(IStringValueResolver resolver, boolean multiLine) {
      this.resolver = resolver;
      this.multiLine = multiLine;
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
