/*
 * Provides the shared frame for grid-based physics applets. init lays out a title strip, a picture
 * panel and a control panel, and calls the subclass hooks buildPicture and buildControls to fill
 * them. ArrayDisplay paints a 2D array through the subclass's findColor and turns clicks and drags
 * into writeFieldValue and setArrays calls; CurveDisplay plots two 1D arrays and lets the user
 * sketch one of them. ModeButton stores a mouse mode in mouseMode, while CommandButton and
 * PhysicsScrollbar send an integer code to doAction. A single background thread runs the
 * subclass's solve; startThread launches it and stopThread sets timetostop.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public abstract class PhysicsApplet extends Applet implements Runnable {
	
	/**
	 * Runs after the constructor, so Nx, Ny, pixelsize and any arrays a subclass constructor
	 * allocates already exist when buildPicture and buildControls are called.
	 */
	public void init() {
		setLayout(new BorderLayout(0,0)); // no gaps
		Title=new TitleCanvas(this,title,24);
		add(Title,"North");
		Picture = new Panel();
		Picture.setBackground(Color.white);
		Picture.setLayout(new BorderLayout(0,10)); // vertical gap only
		buildPicture();
		add(Picture,"Center");
		Controls= new Panel(); buildControls(); add(Controls,"South");
	} //init
	
		
	public static class TitleCanvas extends Canvas {
		/**
		 * The canvas is as wide as the applet (xsize) and Fontsize+20 pixels high; the font
		 * metrics are cached for centring in paint.
		 */
		TitleCanvas(PhysicsApplet applet, String maintitle, int fontsize) {
			applet_ref=applet;
			mytitle=maintitle;
			Fontsize=fontsize;
			TitleFont= new Font("SansSerif",Font.PLAIN,Fontsize);
			setBackground(Color.white);
			setFont(TitleFont);
			setSize(applet.xsize,Fontsize+20);
			fm = getFontMetrics(TitleFont);
		}
		
		public void paint(Graphics g) {
			int length=fm.stringWidth(mytitle);
			// Centres the text across xsize: for a 500-pixel applet and a 100-pixel string, the
			// text starts at x = 200.
			int start=(applet_ref.xsize-length)/2;
			g.drawString(mytitle, start, Fontsize+5);
		}
		
		public void write(String title) {
			mytitle=title; repaint(); // resets title and redraws
		}
		
		String mytitle; Font TitleFont; FontMetrics fm; int Fontsize;
		private final PhysicsApplet applet_ref;
	} // TitleCanvas
	
	Panel Picture, Controls;
	
	abstract void buildPicture();
	abstract void resetArrays();
	abstract void resetAll();
	abstract void refreshPicture();
	
	
	// abstract routines -- must be defined by subclass
	
	abstract void buildControls();
	abstract Color findColor(double V, int mode);
	abstract void writeFieldValue(double V, int mode);
	abstract void setArrays(int x, int y, int mode);
	abstract void doAction(int mode);
	abstract void solve();
	
	
	static class ArrayDisplay extends Canvas implements MouseListener, MouseMotionListener {
		public ArrayDisplay(PhysicsApplet applet, double[][] array, int[][] idarray, 
				Color groundcolor, Color cathodecolor, Color displaycolor, Color altdisplaycolor) {
			applet_ref=applet;
			leftmargin=40; // standard left margin for Canvas display
			A=array; ID=idarray;
			
			Color1=groundcolor; Color2=cathodecolor;
			// ColorLevels+1 entries, so indices 0 through ColorLevels are valid.
			DisplayColors = new Color[ColorLevels+1];
			altDisplayColors = new Color[ColorLevels+1];
			
			int deltaR=255-displaycolor.getRed();
			int deltaG=255-displaycolor.getGreen();
			int deltaB=255-displaycolor.getBlue();
			
			int altdeltaR=255-altdisplaycolor.getRed();
			int altdeltaG=255-altdisplaycolor.getGreen();
			int altdeltaB=255-altdisplaycolor.getBlue();
			
			// The alternate scale starts at altdisplaycolor itself and darkens by a per-level step
			// scaled by both colours. With red and cyan, the red step is 0 and the green and blue
			// steps are 255*255/2550 = 25.
			int deltaalt_deltaR = (255-altdeltaR)*deltaR/(255*ColorLevels);
			int deltaalt_deltaG = (255-altdeltaG)*deltaG/(255*ColorLevels);
			int deltaalt_deltaB = (255-altdeltaB)*deltaB/(255*ColorLevels);
			
			for (int l=0; l<=ColorLevels; l++) {
				// Each channel falls from 255 by l times delta/10, using integer division. With
				// red (255,0,0), deltaG and deltaB are 255 and the step is 25, so level 0 is white
				// and level 10 is (255,5,5).
				DisplayColors[l] = new Color(255-l*(deltaR/ColorLevels), 255-l*(deltaG/ColorLevels), 255-l*(deltaB/ColorLevels));
				// With cyan as the alternate colour, level 0 is (0,255,255) and level 10 is
				// (0,5,5).
				altDisplayColors[l] = new Color(255-(altdeltaR+l*deltaalt_deltaR), 255-(altdeltaG+l*deltaalt_deltaG), 255-(altdeltaB+l*deltaalt_deltaB));
			}
			addMouseListener(this); addMouseMotionListener(this);
		}
		
		public void paint(Graphics g) {
			int pixelsize=applet_ref.pixelsize;
			int Nx=applet_ref.Nx;
			int Ny=applet_ref.Ny;
			// draw edge
			g.setColor(Color.black);
			// Cells are drawn one cell right and down of their index. This two-cell-thick frame
			// therefore covers where array rows 0 and Nx would sit, and the loop below paints only
			// 1..Nx-1.
			g.fillRect(leftmargin,0,2*pixelsize,(Ny+3)*pixelsize);
			g.fillRect(leftmargin,0,(Nx+3)*pixelsize,2*pixelsize);
			g.fillRect(leftmargin,(Ny+1)*pixelsize,(Nx+3)*pixelsize,2*pixelsize);
			g.fillRect(leftmargin+(Nx+1)*pixelsize,0,2*pixelsize,(Ny+3)*pixelsize);
			
			// paint picture
			for (int i=1; i<=Nx-1; i++)
			    for (int j=1; j<=Ny-1; j++)
			    	paintCell(g,i,j);
			
			// draw grid marks
			int center = pixelsize / 2;
			// Marks fall every ten cells: for Nx = 100, kx runs 1..9, putting a 2 by 2 dot at the
			// centre of cells 10, 20 ... 90.
			int xdivisions = Nx / 10;
			int ydivisions = Ny / 10;
			g.setColor(Color.black);
			for (int kx=1; kx<=xdivisions-1; kx++)
				for (int ky=1; ky<=ydivisions-1; ky++)
					g.fillRect(leftmargin+(10*kx+1)*pixelsize+center,(10*ky+1)*pixelsize+center,2,2);
			
		} // paint
		
		/**
		 * Calling paint directly skips the background clear that Canvas.update performs first.
		 */
		public void update(Graphics g) { paint(g); } // override to prevent clearing
		
		public void refresh() { // to allow resetting without using paint() explicitly
			// Draws straight onto the screen from the caller's thread instead of queuing a repaint
			// request.
			Graphics g=getGraphics();
			paint(g);
			g.dispose();
		}
		
		void paintCell(Graphics g, int i, int j) {
			int pixelsize=applet_ref.pixelsize;
			g.setColor(applet_ref.findColor(A[i][j],ID[i][j]));
			g.fillRect(leftmargin+(i+1)*pixelsize,(j+1)*pixelsize,pixelsize,pixelsize);
		}
		
		public void mouseClicked(MouseEvent evt) {
			// Inverts the placement in paintCell: with leftmargin 40 and pixelsize 4, x = 240
			// gives i = 200/4 - 1 = 49.
			int i=(evt.getX()-leftmargin)/applet_ref.pixelsize-1;
			int j=evt.getY()/applet_ref.pixelsize-1;
			// Clicks register only strictly inside 1..Nx-2 and 1..Ny-2.
			if (i>0 && i<applet_ref.Nx-1 && j>0 && j<applet_ref.Ny-1)
				applet_ref.writeFieldValue(A[i][j],applet_ref.mouseMode);
		}
		
		public void mousePressed(MouseEvent evt) { }
		public void mouseReleased(MouseEvent evt) { }
		public void mouseEntered(MouseEvent evt) { }
		public void mouseExited(MouseEvent evt) { }
		
		public void mouseMoved(MouseEvent evt) { }
		public void mouseDragged(MouseEvent evt) {
			int i=(evt.getX()-leftmargin)/applet_ref.pixelsize-1;
			int j=evt.getY()/applet_ref.pixelsize-1;
			// The centre must lie in 2..Nx-3 and 2..Ny-3, so the 3 by 3 block edited below stays
			// within 1..Nx-2 and 1..Ny-2 and never reaches the boundary rows.
			if (i>1 && i<applet_ref.Nx-2 && j>1 && j<applet_ref.Ny-2) {
				Graphics g=getGraphics();
				for (int ii=i-1; ii<=i+1; ii++)
					for (int jj=j-1; jj<=j+1; jj++) {
						// Each cell is updated and repainted at once, so a drag shows its effect
						// without a full repaint.
						applet_ref.setArrays(ii,jj,applet_ref.mouseMode);				
						paintCell(g,ii,jj);
					}
				g.dispose();
			}
    	} 	
		
		int leftmargin;
		double[][] A; int[][] ID; // value of array
		Color Color1, Color2; // colors of fixed (ground and cathode) cells
		Color[] DisplayColors; // colors of resolution ColorLevels
		Color[] altDisplayColors; // colors of resolution ColorLevels
		private final PhysicsApplet applet_ref;
	} // ArrayDisplay
	
	static class CurveDisplay extends Canvas implements MouseListener, MouseMotionListener {
		public CurveDisplay(PhysicsApplet applet, int hght, int offset, 
				double[] F, double[] H, double F_scale, double H_scale, Color Fcolor, Color Hcolor) {
			applet_ref=applet;
			leftmargin=40; // standard left margin for Canvas display
			height=hght;
			// zero is the screen row for value 0; a value v is drawn at zero - v/scale, so larger
			// values appear higher.
			zero=height+applet_ref.pixelsize-offset;
			f=F;
			h=H;
			fscale=F_scale;
			hscale=H_scale;
			fcolor=Fcolor;
			hcolor=Hcolor;
			addMouseListener(this); addMouseMotionListener(this);
		}
		
		public void paint(Graphics g) {
			// draw edge
			g.setColor(Color.black);
			g.fillRect(leftmargin,0,applet_ref.pixelsize,height+2*applet_ref.pixelsize);
			g.fillRect(leftmargin,0,(applet_ref.Nx+2)*applet_ref.pixelsize,applet_ref.pixelsize);
			g.fillRect(leftmargin,height+applet_ref.pixelsize,(applet_ref.Nx+2)*applet_ref.pixelsize,applet_ref.pixelsize);
			g.fillRect(leftmargin+(applet_ref.Nx+1)*applet_ref.pixelsize,0,applet_ref.pixelsize,(applet_ref.Ny+2)*applet_ref.pixelsize);
			
			// draw zero line
			g.drawLine(leftmargin,zero,leftmargin+(applet_ref.Nx+2)*applet_ref.pixelsize,zero);
			
			// paint picture
			for (int i=1; i<=applet_ref.Nx; i++) {
			    // paintCell(i) reads f[i+1] and h[i+1], so both arrays need at least Nx+2 entries.
			    paintCell(g,i);
			}
		} // paint
		
		public void update(Graphics g) { paint(g); } // override to prevent clearing
		
		public void refresh() { // to allow resetting without using paint() explicitly
			Graphics g=getGraphics();
			paint(g);
			g.dispose();
		}
		
		void paintCell(Graphics g, int i) {
			int x = leftmargin + i*applet_ref.pixelsize;
						
			g.setColor(fcolor);
			int fy_j = (int)(f[i]/fscale);
			int fy_jp1 = (int)(f[i+1]/fscale);
			g.drawLine(x, zero-fy_j, x+applet_ref.pixelsize, zero-fy_jp1);
			
			g.setColor(hcolor);
			int hy_j = (int)(h[i]/hscale);
			int hy_jp1 = (int)(h[i+1]/hscale);
			g.drawLine(x, zero-hy_j, x+applet_ref.pixelsize, zero-hy_jp1);
		}
		
		
		public void mouseClicked(MouseEvent evt) {
			// do nothing -- you need to mouse press and drag to get wave. 			
		}
		
		public void mouseReleased(MouseEvent evt) { }
		public void mouseEntered(MouseEvent evt) { }
		public void mouseExited(MouseEvent evt) { }
		
		public void mouseMoved(MouseEvent evt) { }
		
		public void mousePressed(MouseEvent evt) {
			lastx = evt.getX();
			lasty = evt.getY();
		} 
		
		public void mouseDragged(MouseEvent evt) {
			int xp_jp1 = evt.getX();
			int yp_jp1 = evt.getY();
			
			int x_j = (lastx-leftmargin)/applet_ref.pixelsize-1;
			// Height above the zero line times fscale turns pixels back into values; only f is
			// written by dragging.
			double y_j = (zero-lasty)*fscale;
			
			int x_jp1i = (xp_jp1-leftmargin)/applet_ref.pixelsize-1;
			double y_jp1 = (zero-yp_jp1)*fscale;
			
			// When both positions fall in the same cell, neither branch below runs, so this
			// quotient is then unused.
			double slp = (y_jp1-y_j)/(x_jp1i-x_j);
			
			Graphics g=getGraphics();
			
			if (x_jp1i > x_j) {
				// make sure a minimum of 2 points are within range of array:
				if (x_j < 0) {
					// Slides the start point along the line to cell 0 so that writes stay in
					// range; the far end is likewise clamped to Nx.
					y_j += -slp*x_j;
					x_j = 0;
				}
				if (x_jp1i > applet_ref.Nx) {
					y_jp1 -= slp*(x_jp1i-applet_ref.Nx);
					x_jp1i = applet_ref.Nx;
				}
				
				double y_last = y_j;
				// Example: dragging from cell 10 at value 0 to cell 14 at value 8 gives slp = 2,
				// and f[11..14] become 2, 4, 6, 8; the start cell itself is not rewritten.
				for (int ix=x_j+1; ix <= x_jp1i; ix++) {
					y_last = y_last + slp;
					f[ix]=y_last;				
					paintCell(g,ix);
				}
			} else if (x_jp1i < x_j) {
				// make sure a minimum of 2 points are within range of array:
				if (x_j > applet_ref.Nx) {
					y_j -= slp*(x_j-applet_ref.Nx);
					x_j = applet_ref.Nx;
				}
				if (x_jp1i < 0) {
					y_jp1 += -slp*x_jp1i;
					x_jp1i = 0;
				}
				
				// stepping leftward, so the value changes by -slp per cell
				double y_last = y_j;
				// Mirrors the rightward case, writing cells x_j-1 down to x_jp1i.
				for (int ix=x_j-1; ix >= x_jp1i; ix--) {
					y_last = y_last - slp;
					f[ix]=y_last;
					paintCell(g,ix+1);
				}
			}
			// done. now, value stored at array location nearest crossing point.
			lastx = xp_jp1; lasty = yp_jp1; // the next segment starts where this one ended
		} 	
		
		int lastx, lasty;
		
		PhysicsApplet applet_ref;
		int height, leftmargin, zero; 
		double[] f; double[] h;
		double fscale, hscale;
		Color fcolor, hcolor;
	} // CurveDisplay
	
	
	
	static class CommandButton extends Button {
		CommandButton(PhysicsApplet applet, String S, int SetCode) {
			super(S); 
			applet_ref=applet;
			Code=SetCode;
			addActionListener( 
				    new ActionListener( ) {
				    	public void actionPerformed(ActionEvent evt) { 
				    		// mouseMode returns to 0 after every command, so in DielectricGUI
				    		// clicks and drags change nothing until a mode button is pressed
				    		// again.
				    		applet_ref.doAction(Code); applet_ref.mouseMode=0;
				    	}
				    }
				);
		}
		
		int Code; final PhysicsApplet applet_ref;
	} // CommandButton
	
	static class ModeButton extends Button {
		ModeButton(PhysicsApplet applet, String S, int SetCode) {
			super(S); 
			applet_ref=applet;
			Code=SetCode;
			addActionListener( 
				    new ActionListener( ) {
				    	public void actionPerformed(ActionEvent evt) { 
				    		// Only the mode changes here; the effect happens on later clicks or
				    		// drags in ArrayDisplay.
				    		applet_ref.mouseMode=Code;
				    	}
				    }
				);
		}
		
		int Code; final PhysicsApplet applet_ref;
	} // ModeButton
	
	static class BoldLabel extends Label {
		BoldLabel(PhysicsApplet applet, String S) {
			super(S); 
			applet_ref=applet;
			setFont(new Font("SansSerif",Font.PLAIN,12));
		}
		
		private final PhysicsApplet applet_ref;
	} // BoldLabel
	
	static class PhysicsScrollbar extends Scrollbar {
		PhysicsScrollbar(PhysicsApplet applet, double start, double lower, double upper, int SetCode) {
			super(Scrollbar.HORIZONTAL);
			applet_ref=applet;
			// Scrollbar positions are integers, so the range is split into 200 steps of size
			// Scale. Positions are value/Scale truncated, and the visible amount is 0.
			Scale=(upper-lower)/200.0;
			setValues((int)(start/Scale),0,(int)(lower/Scale),(int)(upper/Scale));
			Code=SetCode;
			addAdjustmentListener(
					new AdjustmentListener() {
						public void adjustmentValueChanged(AdjustmentEvent evt) {
							// Each change of position calls doAction with this scrollbar's code;
							// unlike CommandButton, it leaves mouseMode unchanged.
							applet_ref.doAction(Code);
				} } );
		}
		
		double getReading() { return super.getValue()*Scale; } // returns double
		
		int Code; double Scale;
		final PhysicsApplet applet_ref;
	} // PhysicsScrollbar
	
	// -------------------------subclass interaction support-------------------------------
	
    public void startThread() {
		// A start request while a solver thread is still running does nothing.
		if (solver==null) {
			timetostop=false;
			solver=new Thread(this);
			solver.start();
		}
	} // startThread
	
	/**
	 * Only sets the flag; the thread ends when solve returns, and run then clears solver.
	 */
	public void stopThread() {timetostop=true;} // tells it to stop
	
	/**
	 * Clearing solver after solve returns lets startThread launch a fresh thread.
	 */
	public void run() { solve(); solver=null;}
	
	
	PhysicsApplet(String maintitle, int NX, int NY, int pixsize) {
		Nx=NX; Ny=NY; pixelsize=pixsize;
		// The applet adds 100 pixels to the grid size in each direction; for 100 cells at 4 pixels
		// this gives 500, which TitleCanvas uses for width and centring.
		xsize=100+NX*pixelsize;
		ysize=100+NY*pixelsize;
		title=maintitle; // for Title Canvas -- instantiated later
		mouseMode=0; // for mouse listening -- default NormalMode
		timetostop=false; // subthread control
	} // generic constructor

	// mouse control support code

    int mouseMode;
	
	// subthread control code
	Thread solver;
	boolean timetostop;
	
	int Nx, Ny, pixelsize, xsize, ysize;
	String title; TitleCanvas Title;
	/**
	 * Colour tables hold ColorLevels+1 = 11 entries each.
	 */
	static final int ColorLevels = 10;
} // PhysicsApplet (abstract class)
