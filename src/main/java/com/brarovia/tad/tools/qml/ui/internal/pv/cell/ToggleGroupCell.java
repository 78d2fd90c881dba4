/*
 * Provides a properties-view cell that shows a fixed set of choices as a row of check-style
 * toolbar items, with at most one shown as selected. The choice list is read from the resolver
 * once, when the editor is built. Tool items are created in the same order and matched to choices
 * by index. Clicking an item writes its choice, and each model change re-reads the current value,
 * updates every item's enabled and selected state and re-registers the editor with the context.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.cell;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.model.IModelChangeEvent;
import com.brarovia.tad.tools.qml.core.model.IModelListener;
import com.brarovia.tad.tools.qml.core.model.ModelNotifier;
import com.brarovia.tad.tools.qml.core.util.TypeUtil;
import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;
import com.brarovia.tad.tools.qml.ui.internal.pv.resolver.IChoiceValueResolver;
import com.brarovia.tad.tools.qml.ui.pv.ICell;
import com.brarovia.tad.tools.qml.ui.pv.IShellValueResolver;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/** This class uses a toggle group to implement an ICell.  The toggle 
 * group is a linear list of toggle buttons, one of which can be 
 * selected at any one time.  Each toggle button shows the choice's icon,
 * or its display name when no icon is available.
 * 
 *
 */
public final class ToggleGroupCell implements ICell {
   
   /*
   // INSTANCE
   */
   private final IChoiceValueResolver resolver;
   
   private class Editor implements IModelListener, DisposeListener {
      private ToolBar toolBar;
      private final ModelNotifier notifier;
      /**
       * This is a snapshot taken at construction, so a choice the resolver offers later never gets
       * an item.
       */
      private final List<IChoiceValueResolver.IChoice> staticChoiceList;
      /**
       * This list runs parallel to staticChoiceList: item i belongs to choice i, and modelChanged
       * relies on that pairing.
       */
      private final List<ToolItem> staticToolItemList;
      
      public Editor(Composite parent) {
         this.toolBar = new ToolBar(parent, SWT.FLAT);
         this.toolBar.addDisposeListener(this);
         
         this.staticChoiceList = TypeUtil.immutableList(ToggleGroupCell.this.resolver.readValueList(), IChoiceValueResolver.IChoice.class);
         this.staticToolItemList = new ArrayList<ToolItem>();
         
         for (final IChoiceValueResolver.IChoice choice : this.staticChoiceList) {
            ToolItem toolItem = new ToolItem(this.toolBar, SWT.CHECK);
            this.staticToolItemList.add(toolItem);
            
            String imagePath = choice.getImagePath();
            // Falls back to text when there is no image path or no image loads for it; only the
            // icon form gets the display name as a tooltip.
            Image image = imagePath != null ?
                  QMLUIPlugin.getImageOrNull(imagePath) : null;
            if (image!=null) {
               toolItem.setImage(image);
               toolItem.setToolTipText(choice.getDisplayName());
            } else {
               toolItem.setText(choice.getDisplayName());
            }
            
            // Each anonymous listener captures its own final choice, so every item writes a
            // different value without looking up its index.
            toolItem.addSelectionListener(new SelectionAdapter() {
               public void widgetSelected(SelectionEvent ev) {
                  ToggleGroupCell.this.resolver.writeValue(choice);
               }
            });
         }
   
         this.notifier = ModelNotifier.createFor(this.toolBar);
         
         // Sets the initial selection and registers the listener; the event argument is never
         // read.
         this.modelChanged(null);
      }

      public Control getControl() {
         return this.toolBar;   
      }
      
      @Override
      public void widgetDisposed(DisposeEvent e) {
         ToggleGroupCell.this.resolver.getContext().removeListener(this);   
      }

      @Override
      public ModelNotifier getModelNotifier() {
         return this.notifier;   
      }

      @SuppressWarnings("synthetic-access")
      @Override
      public void modelChanged(IModelChangeEvent e) {
         
         IQMLModelContext context = ToggleGroupCell.this.resolver.getContext();
         
         Object flagLoggerID = context.startFlagLogger();
         
         boolean enabled = !context.hasAnyUnrecoverableError();
         
         IChoiceValueResolver.IChoice value = ToggleGroupCell.this.resolver.readValue();
         
         // Only the resolver reads fall inside the flag logger here; the item updates below run
         // after setListener.
         context.setListener(this, context.stopFlagLogger(flagLoggerID));
         
         for (int i=0;i<this.staticChoiceList.size();++i) {
            IChoiceValueResolver.IChoice choice = this.staticChoiceList.get(i);
            ToolItem toolItem = this.staticToolItemList.get(i);
            toolItem.setEnabled(enabled);
            // This compares by identity, not equals, so readValue must return one of the same
            // IChoice instances held in staticChoiceList or no item is checked. Example: with
            // three choices and a value equal to the second, only item 1 is checked.
            toolItem.setSelection(choice==value);
         }
         
      }
   }
   
   /*
   // CONSTRUCTORS
   */
   public ToggleGroupCell(IChoiceValueResolver resolver) {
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
