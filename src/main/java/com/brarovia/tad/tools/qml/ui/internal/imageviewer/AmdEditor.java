/*
 * Text editor for an asset metadata file that holds a header, a quoted source image name, and a
 * margins line of four integers. Each document edit is parsed again, and the source path and the
 * nine-slice margins are pushed to the owning MultiEditor. A Rectangle is reused to carry the
 * margins: x is left, width is right, y is top and height is bottom. get9Slice records the matched
 * line in marker, and update9Slice and remove9Slice rewrite that region, so a successful parse
 * must come before either of them.
 */
package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import com.brarovia.tad.tools.qml.ui.internal.QMLUIPlugin;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.FileEditorInput;

public class AmdEditor extends TextEditor implements ITextInputListener,IDocumentListener{

	MultiEditor parent;
	public static final String KEYWORD="sliceMargins:";
	/**
	 * The older keyword is still read, but update9Slice always writes KEYWORD, so saving an edit
	 * converts the line to the new form.
	 */
	public static final String OLDKEYWORD="margins:";
	public static final String SOURCE="source:";	
	private static final String LINESEPARATOR = System.getProperty("line.separator");
	public static final String HEADER="#RimCascadesAssetMetaData version=1.0";
	/**
	 * Region of the margins line found by the latest get9Slice, or null when no valid line exists.
	 */
	private IRegion marker=null;
	/**
	 * Guards against dispose running twice, which would try to remove the listeners from an editor
	 * that is already gone.
	 */
	private boolean isDisposed=false;
	
	AmdEditor(MultiEditor viewer) {
		super();
		this.parent=viewer;
	}
	
	AmdEditor(MultiEditor viewer,IPath imagePath, Rectangle bounds) {	
		this.parent=viewer;
		// For a MemoryEditorInput, the first save creates the file from the document text and
		// switches the input to a FileEditorInput; later saves go through the normal file save.
		FileDocumentProvider fdp=new FileDocumentProvider() {
			@Override
			protected void doSaveDocument(IProgressMonitor monitor,
					Object element, IDocument document, boolean overwrite)
					throws CoreException {
				if (element instanceof MemoryEditorInput){
					MemoryEditorInput din = (MemoryEditorInput)element ;
					IFile file = din.getFile();
					if (!file.exists()){
						ByteArrayInputStream bais = new ByteArrayInputStream(document.get().getBytes());
						file.create(bais, 0, null);
						setInput(new FileEditorInput(file));	
					}
					else{
						super.doSaveDocument(monitor, new FileEditorInput(file), document,overwrite);
					}
				}
				else{
					super.doSaveDocument(monitor, element, document,overwrite);
				}
			}
		};
		setDocumentProvider(fdp);
	}

	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		super.doSave(progressMonitor);
	}
	
	@Override
	protected ISourceViewer createSourceViewer(Composite parent,
			IVerticalRuler ruler, int styles) {
		ISourceViewer sourceViewer=super.createSourceViewer(parent, ruler, styles);
		// Registering here lets inputDocumentChanged attach the document listener whenever the
		// viewer receives a document.
		sourceViewer.addTextInputListener(this);
		return sourceViewer;
	}
	
	@Override
	public void dispose() {
		if (!isDisposed){
			isDisposed=true;
			getDocumentProvider().getDocument(getEditorInput()).removeDocumentListener(this);
			getSourceViewer().removeTextInputListener(this);
			super.dispose();
		}
	}
	/**
	 * Replaces the whole document; the last four characters of the input name are cut off, so
	 * "button.amd" gives the line source: "button".
	 */
	void createHeader() {
		IDocument doc=getDocumentProvider().getDocument(getEditorInput());
		String  name=getEditorInput().getName();
		name=name.substring(0, name.length()-4);
		doc.set(HEADER+LINESEPARATOR+SOURCE+" \""+name+"\""+LINESEPARATOR);
	}
	
	void createMargins(Rectangle orig){
		Rectangle rect=new Rectangle(15,15,15,15);
		rect=check9Slice(rect, orig);		
		IDocument doc=getDocumentProvider().getDocument(getEditorInput());		
		try {
			String separate="";
			// A line separator is prepended only when the last line has no delimiter. On an empty
			// document the offset -1 throws BadLocationException, which is logged, and nothing is
			// added.
			if (doc.getLineDelimiter(doc.getLineOfOffset(doc.getLength()-1))==null ){
				separate=LINESEPARATOR;
			}
			// Values are written in the order left, right, top, bottom, which is the order
			// get9Slice reads back.
			doc.replace(doc.getLength(), 0, separate+KEYWORD+" "+rect.x+" "+rect.width+" "+rect.y+" "+rect.height);
		} catch (BadLocationException e) {
			QMLUIPlugin.error(e);
		}
	}
	
	/**
	 * Takes the first line that starts with either keyword and has exactly four
	 * single-space-separated integers; "sliceMargins: 5 6 7 8" gives x 5, width 6, y 7, height 8.
	 * Lines with double spaces or non-numbers are skipped, because any exception moves on to the
	 * next line.
	 */
	private Rectangle get9Slice(IDocument doc){		
		int lines=doc.getNumberOfLines();
		for (int i=0;i<lines;i++){
			try {
				IRegion reg=doc.getLineInformation(i);
				String text=doc.get(reg.getOffset(), reg.getLength());
				text=text.trim();
				if (!text.startsWith(KEYWORD) && !text.startsWith(OLDKEYWORD))
					continue;
				text=text.substring(text.indexOf(":")+1);
				text=text.trim();
				String[] numbers=text.split(" ");
				if (numbers.length!=4)
					continue;				
				Rectangle rect=new Rectangle(Integer.parseInt(numbers[0]), Integer.parseInt(numbers[2]),
							Integer.parseInt(numbers[1]),Integer.parseInt(numbers[3]));
				marker=reg;
				return rect;
			} catch (Exception e) {
				continue;
			}		
		}
		marker=null;
		return null;
	}
	
	/**
	 * Takes the first "source:" line, strips its first and last characters (the quotes) and
	 * resolves the name against the folder of the edited file. For example, source: "a.png" in
	 * /p/x.amd gives /p/a.png.
	 */
	private IPath getSource(IDocument doc){		
		int lines=doc.getNumberOfLines();
		for (int i=0;i<lines;i++){
			try {
				IRegion reg=doc.getLineInformation(i);
				String text=doc.get(reg.getOffset(), reg.getLength());
				text=text.trim();
				if (!text.startsWith(SOURCE))
					continue;
				text=text.substring(text.indexOf(":")+1);
				text=text.trim();
				IPath filePath=getEditorInput().getAdapter(IFile.class).getFullPath();
				if (filePath==null)
					return null;
				IPath name=filePath.removeLastSegments(1);
				name=name.append(text.substring(1,text.length()-1));
				return name;
			} catch (Exception e) {
				continue;
			}		
		}
		return null;
	}
	
	/**
	 * Returns null while the editor has no provider or document yet, which happens before input is
	 * set.
	 */
	IPath getSource() {
		if (getDocumentProvider()==null || getDocumentProvider().getDocument(getEditorInput())==null)
			return null;
		return getSource(getDocumentProvider().getDocument(getEditorInput()));
	}
	
	Rectangle get9Slice() {
		if (getDocumentProvider()==null || getDocumentProvider().getDocument(getEditorInput())==null)
			return null;
		return get9Slice(getDocumentProvider().getDocument(getEditorInput()));
	}
	
	/**
	 * Changes rect in place so the margins fit orig and leave a middle band at least 4 pixels
	 * wide. It recurses until a pass changes nothing. Default 15s on a 20x20 image become 5 on
	 * every side; an image under 6 pixels has no room for a band and keeps margins of 1.
	 */
	Rectangle check9Slice(Rectangle rect,Rectangle orig) {
		Rectangle before=new Rectangle(rect.x,rect.y,rect.width,rect.height);
		// When the two margins together are wider than the image they swap roles; with width 20, x
		// 15 and width 15 become 5 and 5.
		if (rect.x+rect.width>orig.width){
			int x=rect.x;
			rect.x=orig.width-rect.width;
			rect.width=orig.width-x;
		}
		if (rect.y+rect.height>orig.height){
			int y=rect.y;
			rect.y=orig.height-rect.height;
			rect.height=orig.height-y;
		}
		if (rect.x<1)
			rect.x=1;
		if (rect.y<1)
			rect.y=1;
		if (rect.width<1)
			rect.width=1;
		if (rect.height<1)
			rect.height=1;
		
		// l and t are the image's origin, which is zero when the image bounds come from getBounds.
		int l=orig.x,r=orig.width,t=orig.y,b=orig.height;
		boolean changed=false;
		// Shrinks the left (or top) margin so that at least 4 pixels stay between the opposing
		// margins.
		if (l+rect.x>r-rect.width-4)
		{
			rect.x=r-rect.width-l-4;
			changed=true;
		}			
		if (t+rect.y>b-rect.height-4)
		{
			rect.y=b-rect.height-t-4;
			changed=true;
		}
		if (rect.x<1){
			rect.x=1;
			changed=true;
		}
		if (rect.width<1){
			rect.width=1;
			changed=true;
		}
		if (rect.y<1){
			rect.y=1;
			changed=true;
		}
		if (rect.height<1){
			rect.height=1;
			changed=true;
		}
		// If the middle band is still under 4 pixels, one pixel comes off the larger margin, but
		// only while the pair sums to more than 2, so neither margin drops below 1.
		int borderMidWidth=r-l-rect.x-rect.width;
		if (borderMidWidth<4 && rect.x+rect.width>2){
			
			if (rect.x>rect.width)
				rect.x--;
			else
				rect.width--;
			changed=true;				
		}
		int borderMidHeight=b-t-rect.y-rect.height;
		if (borderMidHeight<4 && rect.y+rect.height>2){
			if (rect.y>rect.height)
				rect.y--;
			else
				rect.height--;
			changed=true;
		}
		if (changed && !rect.equals(before))
			rect=check9Slice(rect,orig);	
		return rect;
	}
	
	/**
	 * Clamps the new margins and overwrites the marker line. The resulting document event makes
	 * documentChanged parse again and refresh marker.
	 */
	void update9Slice(Rectangle rect,Rectangle orig) {
		IDocument doc=getDocumentProvider().getDocument(getEditorInput());			
		try {
			rect=check9Slice(rect, orig);
			doc.replace(marker.getOffset(), marker.getLength(), KEYWORD+" "+rect.x+" "+rect.width+" "+rect.y+" "+rect.height);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Empties the text of the marker line but keeps its line delimiter, so a blank line remains.
	 */
	void remove9Slice() {
		IDocument doc=getDocumentProvider().getDocument(getEditorInput());			
		try {
			doc.replace(marker.getOffset(), marker.getLength(),"");
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	public void inputDocumentChanged(IDocument oldInput, IDocument newInput) {
		if (oldInput == newInput)
			return;
		if (oldInput!=null)
			oldInput.removeDocumentListener(this);
		if (newInput!=null) {
			// Margins are pushed when a document is first attached; the source path is pushed only
			// on later edits.
			parent.setNineSliceMargins(get9Slice(newInput));
			newInput.addDocumentListener(this);
		}
	}

	public void inputDocumentAboutToBeChanged(IDocument oldInput, IDocument newInput) {
		
	}
	public void documentAboutToBeChanged(DocumentEvent event) {
		
	}

	/**
	 * Every edit parses both values again, which also keeps marker pointing at the current margins
	 * line.
	 */
	public void documentChanged(DocumentEvent event) {
		parent.setSource(getSource(event.fDocument));
		parent.setNineSliceMargins(get9Slice(event.fDocument));
	}
}
