/*
 * Tests drive the applet as a user would, through the window that Dielectric.main opens. Each test
 * starts a fresh applet, finds its frame, and reaches widgets and grid arrays through the applet's
 * fields. Helpers press buttons by label, send mouse events at cell coordinates, and join the
 * solver thread. Any test that solves must wait for that thread before it reads phi or energy.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// drives the applet as a user does, in the window that Dielectric.main opens
public class DielectricTest {
	Frame frame;
	Dielectric applet;
	
	@Before
	public void startApplet() {
		Dielectric.main(new String[0]);
		// Picks a showing frame; this relies on the previous test's frame having been disposed in
		// closeApplet.
		for (Frame f : Frame.getFrames())
			if (f.isShowing()) frame=f;
		// main adds the applet to the frame before anything else, so it is component 0.
		applet=(Dielectric)frame.getComponent(0);
	}
	
	@After
	public void closeApplet() throws InterruptedException {
		// Stopping before the join lets a running solve end, so awaitSolver returns promptly
		// instead of waiting out its 60-second limit.
		applet.stopThread();
		awaitSolver();
		frame.dispose();
	}
	
	/**
	 * Every button whose label matches gets the event; an unknown label does nothing and fails
	 * silently.
	 */
	void press(String label) {
		for (Component c : applet.Controls.getComponents())
			if (c instanceof Button && ((Button)c).getLabel().equals(label))
				c.dispatchEvent(new ActionEvent(c,ActionEvent.ACTION_PERFORMED,label));
	}
	
	// a mouse event over cell (i,j) of the grid display
	void mouse(int id, int i, int j) {
		// Cell i is drawn one square in from the left margin, hence i+1. The extra +1 moves the
		// point off the square's border.
		int px=applet.D.leftmargin+(i+1)*applet.pixelsize+1, py=(j+1)*applet.pixelsize+1;
		// Only a click carries a click count of 1; drags and presses use 0.
		applet.D.dispatchEvent(new MouseEvent(applet.D,id,System.currentTimeMillis(),0,px,py,id==MouseEvent.MOUSE_CLICKED ? 1 : 0,false));
	}
	
	void dragRow(int j, int from, int to) {
		for (int i=from; i<=to; i++) mouse(MouseEvent.MOUSE_DRAGGED,i,j);
	}
	
	void awaitSolver() throws InterruptedException {
		// Reads the field once, so the null check and the join use the same thread.
		Thread t=applet.solver;
		if (t!=null) t.join(60000);
	}
	
	void solve() throws InterruptedException {
		press("Solve Laplace");
		awaitSolver();
	}
	
	// cathode in rows 39..41, ground in rows 59..61, both across x 1..98: row 50 lies midway
	void drawPlates() {
		press("Cathode"); dragRow(40,2,97);
		press("Ground"); dragRow(60,2,97);
	}
	
	// fills rows firstRow..lastRow between the plates
	void drawDielectric(int firstRow, int lastRow) {
		press("Dielectric");
		// The brush is 3x3, so dragging rows firstRow+1..lastRow-1 covers firstRow..lastRow. For
		// example, drawDielectric(42,46) drags rows 43..45.
		for (int j=firstRow+1; j<=lastRow-1; j++) dragRow(j,2,97);
	}
	
	double energy() {
		press("Compute Energy");
		String text=applet.Legend.mytitle;
		// The text is passed as the message, so a legend showing something other than an energy
		// appears in the failure report.
		assertTrue(text, text.startsWith("Energy = "));
		return Double.parseDouble(text.substring("Energy = ".length()));
	}
	
	void assertBrush(int i, int j, int state, double V) {
		// Checks the whole 3x3 brush around (i,j) with zero tolerance.
		for (int x=i-1; x<=i+1; x++)
			for (int y=j-1; y<=j+1; y++) {
				assertEquals(state,applet.State[x][y]);
				assertEquals(V,applet.phi[x][y],0.0);
			}
	}
	
	@Test
	public void initBuildsTitleGridLegendAndControlsThatAllShow() {
		assertEquals("Dielectric Applet",applet.Title.mytitle);
		assertSame(applet.Picture,applet.D.getParent());
		assertSame(applet.Picture,applet.Legend.getParent());
		assertEquals(15,applet.Controls.getComponentCount());
		assertTrue(applet.D.getHeight()>=(applet.Ny+3)*applet.pixelsize);
		assertTrue(applet.Controls.getHeight()>=applet.Controls.getPreferredSize().height);
	}
	
	@Test
	public void dragsPaintTheBrushButNotOverACathodeNorOnTheEdge() {
		press("Cathode"); mouse(MouseEvent.MOUSE_DRAGGED,10,10);
		assertBrush(10,10,DielectricGUI.CathodeState,applet.CathodeV);
		assertEquals(DielectricGUI.NormalState,applet.State[12][10]);
		press("Ground"); mouse(MouseEvent.MOUSE_DRAGGED,20,20);
		assertBrush(20,20,DielectricGUI.GroundState,0.0);
		
		press("Dielectric"); mouse(MouseEvent.MOUSE_DRAGGED,12,10);
		assertEquals(DielectricGUI.CathodeState,applet.State[11][10]);
		assertEquals(DielectricGUI.DielectricState,applet.State[13][10]);
		press("Erase Dielectric"); mouse(MouseEvent.MOUSE_DRAGGED,11,10);
		assertEquals(DielectricGUI.CathodeState,applet.State[11][10]);
		assertEquals(DielectricGUI.NormalState,applet.State[12][10]);
		assertEquals(DielectricGUI.DielectricState,applet.State[13][10]);
		press("Erase"); mouse(MouseEvent.MOUSE_DRAGGED,20,20);
		assertBrush(20,20,DielectricGUI.NormalState,0.0);
		
		// Copies each row, so a later change to State cannot alter the saved copy.
		int[][] before=Arrays.stream(applet.State).map(int[]::clone).toArray(int[][]::new);
		press("Cathode");
		// Brushes centred at x 1 or y Ny-2 would reach the grid edge, so neither drag should paint
		// anything.
		mouse(MouseEvent.MOUSE_DRAGGED,1,50);
		mouse(MouseEvent.MOUSE_DRAGGED,50,applet.Ny-2);
		assertArrayEquals(before,applet.State);
	}
	
	@Test
	public void resetFieldsKeepsElectrodesAndDielectricAndResetAllClears() throws InterruptedException {
		drawPlates();
		drawDielectric(42,46);
		solve();
		assertTrue(applet.phi[50][45]>0 && applet.phi[50][50]>0);
		// Reset Fields must keep the cathode's potential and every cell's state, but zero phi
		// everywhere else.
		press("Reset Fields");
		assertEquals(applet.CathodeV,applet.phi[50][40],0.0);
		assertEquals(DielectricGUI.GroundState,applet.State[50][60]);
		assertEquals(DielectricGUI.DielectricState,applet.State[50][45]);
		assertEquals(0.0,applet.phi[50][45],0.0);
		assertEquals(0.0,applet.phi[50][50],0.0);
		press("Reset All");
		for (int x=0; x<=applet.Nx; x++)
			for (int y=0; y<=applet.Ny; y++) {
				assertEquals(DielectricGUI.NormalState,applet.State[x][y]);
				assertEquals(0.0,applet.phi[x][y],0.0);
			}
	}
	
	@Test
	public void solveGivesTheCapacitorsPotentialWithAndWithoutASlab() throws InterruptedException {
		drawPlates();
		solve();
		assertEquals(applet.CathodeV/2,applet.phi[50][50],1.0);
		
		// slab in rows 42..50: the series capacitors put its face near eps/(1+eps) of CathodeV
		drawDielectric(42,50);
		solve();
		assertEquals(applet.CathodeV*applet.epsilon/(1+applet.epsilon),applet.phi[50][50],3.0);
	}
	
	@Test
	public void stopEndsASolveEarly() throws InterruptedException {
		drawPlates();
		press("Solve Laplace");
		press("Stop");
		awaitSolver();
		// Stop is pressed right after the solve starts, so the midpoint never gets near
		// CathodeV/2.
		assertTrue(applet.phi[50][50]<applet.CathodeV/4);
	}
	
	@Test
	public void measureVoltageWritesTheClickedCellOnlyInThatMode() {
		press("Cathode"); mouse(MouseEvent.MOUSE_DRAGGED,50,50);
		press("Measure Voltage");
		mouse(MouseEvent.MOUSE_CLICKED,50,50);
		assertEquals(" Voltage = "+applet.CathodeV,applet.Legend.mytitle);
		mouse(MouseEvent.MOUSE_CLICKED,60,60);
		assertEquals(" Voltage = 0.0",applet.Legend.mytitle);
		press("Cathode");
		mouse(MouseEvent.MOUSE_CLICKED,50,50);
		assertEquals(" Voltage = 0.0",applet.Legend.mytitle);
	}
	
	@Test
	public void energySumsLinksFallsDuringSolveAndGrowsWithDielectric() throws InterruptedException {
		// a 3x3 cathode alone: 12 links of eps 1 across CathodeV
		press("Cathode"); mouse(MouseEvent.MOUSE_DRAGGED,50,50);
		// Energy() halves a sum that counts each link once: 12 links, each with a difference of
		// CathodeV, give 0.5*12*CathodeV².
		assertEquals(0.5*12*applet.CathodeV*applet.CathodeV,energy(),1e-9);
		// Erasing first leaves only the plates in the next part.
		press("Erase"); mouse(MouseEvent.MOUSE_DRAGGED,50,50);
		
		drawPlates();
		double unsolved=energy();
		solve();
		double empty=energy();
		// Relaxation moves the potential toward the minimum of this energy, so solving never
		// raises it.
		assertTrue(empty<=unsolved);
		drawDielectric(42,58);
		solve();
		assertTrue(energy()>empty);
	}
	
	@Test
	public void scrollbarSetsEpsilonAndItsLabel() {
		// setValue fires no adjustment event, so the test dispatches one itself. A value of 100
		// should give epsilon 10.
		applet.PSB.setValue(100);
		applet.PSB.dispatchEvent(new AdjustmentEvent(applet.PSB,AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,AdjustmentEvent.TRACK,100));
		assertEquals(10.0,applet.epsilon,1e-9);
		assertEquals(applet.epsilon+" ",applet.SBLabel.getText());
	}
	
	@Test
	public void curveDisplayDragDrawsOnFromTheLastPoint() {
		double[] f=new double[applet.Nx+2];
		PhysicsApplet.CurveDisplay C=new PhysicsApplet.CurveDisplay(applet,100,50,f,f.clone(),1,1,Color.blue,Color.red);
		Frame curveFrame=new Frame();
		curveFrame.add(C);
		// addNotify makes the frame displayable without showing it, so the display accepts the
		// events below.
		curveFrame.addNotify();
		// press over x=10 at height 0, then drag over x=20 at height 10 and x=30 at height 0
		int[][] path={{MouseEvent.MOUSE_PRESSED,10,0},{MouseEvent.MOUSE_DRAGGED,20,10},{MouseEvent.MOUSE_DRAGGED,30,0}};
		for (int[] p : path)
			C.dispatchEvent(new MouseEvent(C,p[0],System.currentTimeMillis(),0,C.leftmargin+(p[1]+1)*applet.pixelsize+2,C.zero-p[2],0,false));
		curveFrame.dispose();
		// A drag joins the last point to the new one with a straight line. Going from (20,10) to
		// (30,0) gives f[25] = 5, the midpoint.
		assertEquals(10.0,f[20],1e-9);
		assertEquals(5.0,f[25],1e-9);
		assertEquals(0.0,f[30],1e-9);
	}
}
