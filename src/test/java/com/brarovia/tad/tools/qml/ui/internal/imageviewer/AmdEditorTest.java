/*
 * Checks the editor for asset metadata files. Opening one gives a multi-page editor whose image
 * page shows the picture named on its source line. It also draws nine-slice guides that follow the
 * sliceMargins line in both directions. The helpers open a file through the workbench page, fetch
 * the text page's document, and read the canvas's sliceRect field by reflection. Each test builds
 * its project and PNG through TestUtil, then edits text or calls editor methods and compares the
 * guides and the text. The @After method closes every editor without saving, so no editor carries
 * into the next test.
 */
package com.brarovia.tad.tools.qml.ui.internal.imageviewer;

import static com.brarovia.tad.tools.qml.ui.TestUtil.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;

public class AmdEditorTest {

    static final String HEADER = "#RimCascadesAssetMetaData version=1.0\n";

    @After
    public void closeEditors() {
        page().closeAllEditors(false);
        spin(100);
    }

    /**
     * Fails the test when the file opens in any editor other than MultiEditor.
     */
    static MultiEditor open(IFile f) throws Exception {
        IEditorPart ed = IDE.openEditor(page(), f);
        spin(400);
        assertTrue(ed instanceof MultiEditor);
        return (MultiEditor) ed;
    }

    static IDocument doc(MultiEditor m) {
        AmdEditor amd = (AmdEditor) m.getAmdEditor();
        return amd.getDocumentProvider().getDocument(amd.getEditorInput());
    }

    static Rectangle guides(MultiEditor m) throws Exception {
        // Reads the canvas field by name, so renaming sliceRect breaks this helper only at run
        // time, with NoSuchFieldException.
        Field f = ImageCanvas.class.getDeclaredField("sliceRect");
        f.setAccessible(true);
        return (Rectangle) f.get(m.getImageCanvas());
    }

    @Test
    public void amdOpensWithImagePageAndGuidesFollowingTheText() throws Exception {
        IProject p = project("amd");
        png(p, "button.png", 120, 80);
        MultiEditor m = open(file(p, "button.png.amd", HEADER + "source: \"button.png\"\nsliceMargins: 10 12 14 16\n"));
        assertNotNull(m.getImageCanvas());
        // The text lists left, right, top, bottom, while the rectangle keeps left in x, top in y,
        // right in width and bottom in height, so 10 12 14 16 becomes (10, 14, 12, 16).
        assertEquals(new Rectangle(10, 14, 12, 16), guides(m));

        IDocument d = doc(m);
        // Eleven is the length of "10 12 14 16"; the guides are compared right after the replace,
        // with no spin.
        d.replace(d.get().indexOf("10 12 14 16"), 11, "1 2 3 4");
        assertEquals(new Rectangle(1, 3, 2, 4), guides(m));

        // a guide dragged on the image page rewrites the line
        m.updateNineSliceMargins(new Rectangle(20, 5, 25, 6));
        // Writing back reverses the mapping: x 20, width 25, y 5 and height 6 give the text 20 25
        // 5 6; the document text serves as the failure message.
        assertTrue(d.get(), d.get().contains("sliceMargins: 20 25 5 6"));
        assertEquals(new Rectangle(20, 5, 25, 6), guides(m));
    }

    @Test
    public void createAndRemoveNineSliceEditTheFile() throws Exception {
        IProject p = project("amd");
        png(p, "small.png", 20, 20);
        MultiEditor m = open(file(p, "small.png.amd", HEADER + "source: \"small.png\""));
        // With no margins line, the canvas refuses slicing until createNineSlice adds one.
        assertFalse(m.getImageCanvas().canSlice());
        m.createNineSlice();
        // the default 15-pixel margins are clipped to the 20x20 image
        assertTrue(doc(m).get(), doc(m).get().endsWith("\nsliceMargins: 5 5 5 5"));
        assertTrue(m.getImageCanvas().canSlice());
        m.removeNineSlice();
        assertFalse(doc(m).get().contains("sliceMargins"));
        assertFalse(m.getImageCanvas().canSlice());
    }

    @Test
    public void marginsAreCheckedAgainstTheImage() throws Exception {
        IProject p = project("amd");
        png(p, "c.png", 120, 80);
        MultiEditor m = open(file(p, "c.png.amd", HEADER + "source: \"c.png\"\nmargins: 1 2 3 4\n"));
        AmdEditor amd = (AmdEditor) m.getAmdEditor();
        // the old key is still read
        assertEquals(new Rectangle(1, 3, 2, 4), amd.get9Slice());
        // On a 20 by 20 image, margins of 15 come back as 5 on every side; on 120 by 80 they stay
        // unchanged.
        assertEquals(new Rectangle(5, 5, 5, 5), amd.check9Slice(new Rectangle(15, 15, 15, 15), new Rectangle(0, 0, 20, 20)));
        assertEquals(new Rectangle(15, 15, 15, 15), amd.check9Slice(new Rectangle(15, 15, 15, 15), new Rectangle(0, 0, 120, 80)));
        // an image too small for a middle band keeps margins of 1
        assertEquals(new Rectangle(1, 1, 1, 1), amd.check9Slice(new Rectangle(15, 15, 15, 15), new Rectangle(0, 0, 4, 4)));
        // margins that leave no middle band give way, the larger one first
        Rectangle r = amd.check9Slice(new Rectangle(60, 1, 58, 1), new Rectangle(0, 0, 120, 80));
        // Only the sum is pinned: left plus right may use at most 116 of the 120 pixels, leaving a
        // middle band of at least 4.
        assertTrue(r.toString(), r.x + r.width <= 116);
    }

    @Test
    public void sourceLineDecidesTheImagePage() throws Exception {
        IProject p = project("amd");
        png(p, "one.png", 30, 30);
        // The source line names a file that does not exist, so no image page is made.
        MultiEditor m = open(file(p, "two.amd", HEADER + "source: \"missing.png\"\n"));
        assertNull(m.getImageViewer());
        IDocument d = doc(m);
        // Replacing the seven letters of "missing" with "one" names the PNG made above, and the
        // image page appears with its size.
        d.replace(d.get().indexOf("missing"), 7, "one");
        spin(200);
        assertEquals("Size:30x30", ImageViewerTest.label(m.getImageViewer(), "Size:"));
    }

    @Test
    public void openingTheImageBringsItsAmdEditorForward() throws Exception {
        IProject p = project("amd");
        IFile png = png(p, "pair.png", 30, 30);
        MultiEditor m = open(file(p, "pair.png.amd", HEADER + "source: \"pair.png\"\n"));
        // Opening the PNG itself returns the metadata editor that is already open and turns it to
        // its image page.
        IEditorPart again = IDE.openEditor(page(), png);
        assertSame(m, again);
        assertSame(m.getImageViewer(), m.getSelectedPage());
        // Deleting the image drops the image page but leaves the editor open.
        png.delete(true, null);
        spin(500);
        assertNull(m.getImageViewer());
    }
}
