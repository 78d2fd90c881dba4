/*
 * Builds a box-model row info from an XML row node. It counts the node's cell children and loads
 * that many cell infos through the callback. When the row is created, it turns each cell info into
 * a NumberTextCell keyed by its ID and hands that map to BoxModelRow to lay out. The label
 * attribute is required and is returned unchanged by getLabel.
 */
package com.brarovia.tad.tools.qml.ui.internal.pv.registry;

import com.brarovia.tad.tools.qml.core.util.XMLUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.CellUtil;
import com.brarovia.tad.tools.qml.ui.internal.pv.cell.NumberTextCell;
import com.brarovia.tad.tools.qml.ui.internal.pv.row.BoxModelRow;
import com.brarovia.tad.tools.qml.ui.pv.IPVCellInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVContext;
import com.brarovia.tad.tools.qml.ui.pv.IPVRowInfo;
import com.brarovia.tad.tools.qml.ui.pv.IPVRowInfoBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BoxModelPVRowInfoBuilder implements IPVRowInfoBuilder{

	@Override
	public IPVRowInfo createRow(Node rowNode, Callback callback) {
		
		// Create an id for the row itself.
      final String rowID = PVModelInfoContributorFactory.getRowID(rowNode);
      final String label = XMLUtil.getRequiredAttributeValue(rowNode, BuiltInPVInfoRegistry.ATTR_LABEL);
      
      // How many cells do we expect there to be?
      int cellCount = 0;
      NodeList childNodeList = rowNode.getChildNodes();
      
      // Counts only direct children whose node name is exactly cell, skipping text, comment and
      // other element nodes; for example, two cell elements separated by whitespace give a count
      // of 2.
      for (int i=0;i<childNodeList.getLength();++i)
      {
         if ("cell".equals(childNodeList.item(i).getNodeName()))   
            ++cellCount;
      }
      
      
      // Load the cells.
      final List<IPVCellInfo>cellInfoList = callback.loadCells(rowNode, cellCount);
      
      // AND Create the row info.
      return new PVRowInfo(rowID) {
         
         @Override
         public List<IPVCellInfo> getCellInfoList() {
            return cellInfoList;   
         }
         
         @Override
         public void createRow(IPVContext context) {
        	 
            Composite parent = context.getParent();
            
            
            final Map<String, NumberTextCell> cellMap = new HashMap<String, NumberTextCell>();                    
            for (IPVCellInfo cellInfo : cellInfoList) {
            	
               // Every cell in this row must come from NumberTextPVCellInfoBuilder, because any
               // other cell info type fails this cast.
               final NumberTextPVCellInfoBuilder.NumberTextPVCellInfo numberTextCellInfo = (NumberTextPVCellInfoBuilder.NumberTextPVCellInfo) cellInfo;
               final String propertyId = numberTextCellInfo.getId();
               final NumberTextCell cell = numberTextCellInfo.createCell(context);
               
               cell.setToolTip(CellUtil.createTooltip(cell));
                              
               // The map is a HashMap keyed by ID, so two cells with the same ID keep only the
               // last one.
               cellMap.put(propertyId, cell);               
            }
            
            // creates ui
            BoxModelRow.create(parent, cellMap);
            
         }

         @Override
         public String getLabel() {         
            return label;
         }
         
      };
		
	}

}
