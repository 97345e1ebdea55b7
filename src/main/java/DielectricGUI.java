/*
 * Runs an electrostatics grid editor. It holds the voltage grid phi and the per-cell kind grid
 * State. Mouse drags mark cells as cathode, ground or dielectric. Buttons and the scrollbar drive
 * resets, starting and stopping the solver, and energy readout. The constructor fills both grids
 * before the base class init calls buildPicture and buildControls, so the ArrayDisplay is created
 * over the same arrays that setArrays later edits. Mouse modes reach setArrays and
 * writeFieldValue, while command codes reach doAction, so the two number sets may overlap without
 * clashing.
 */
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;

public abstract class DielectricGUI extends PhysicsApplet {
	/**
	 * Fixed potential given to cathode cells, and the top of the colour scale, since findColor
	 * divides by it.
	 */
	double CathodeV = 100;
	
	// ----------------fields shared with subclass----------------------
	
	double[][] phi; // solution value
	double epsilon; // dielectric constant
	int[][] State;
	ArrayDisplay D;
	TitleCanvas Legend;
    
	// ----------------subclass support routines-------------------------
	
	DielectricGUI() {
		// Asks for a 100 by 100 grid drawn at 4 pixels per cell.
		super("Dielectric Applet",100,100,4);
		epsilon = 5.0;
		// Both grids are (Nx+1) by (Ny+1), so indices 0..Nx and 0..Ny are valid, though
		// ArrayDisplay paints only 1..Nx-1 and 1..Ny-1.
		phi = new double[Nx+1][Ny+1];
		State = new int[Nx+1][Ny+1];
		for (int x=0; x<=Nx; x++)
			for (int y=0; y<=Ny; y++) {
				phi[x][y]=0.0;
				State[x][y]=NormalState;
			}
	} //DielectricGUI constructor
	
	void resetArrays() {
		for (int x=0; x<=Nx; x++)
			for (int y=0; y<=Ny; y++)
				if (State[x][y]<=NormalState) phi[x][y]=0.0;
		refreshPicture();
	}
	
	void resetAll() {
		for (int x=0; x<=Nx; x++)
			for (int y=0; y<=Ny; y++) {
				phi[x][y]=0.0;
				State[x][y]=NormalState;
			}
		refreshPicture();
	}
	
	// Specific Applet routines
	
	void buildPicture() {
		// ArrayDisplay keeps these array references, so later edits to phi and State show on the
		// next paint without rebuilding it. Ground is black, cathode magenta, normal cells shade
		// from white toward red, and dielectric cells shade from cyan toward near black.
		D = new ArrayDisplay(this,phi,State,Color.black,Color.magenta,Color.red,Color.cyan);
		Picture.add(D,"Center");
		Legend = new TitleCanvas(this," ",16);
		Picture.add(Legend,"South");
	}

	void refreshPicture() { D.refresh(); }
	
	// ---------------- controls declarations -------
	
    PhysicsScrollbar PSB; BoldLabel SBLabel; // allow modification of the dielectric constant
    
	void buildControls() {
		Controls.setLayout(new GridLayout(0,4,10,10));
		
		ModeButton B;
		B = new ModeButton(this,"Cathode",CathodeMode); Controls.add(B);
		B = new ModeButton(this,"Ground",GroundMode); Controls.add(B);
		B = new ModeButton(this,"Erase",EraseMode); Controls.add(B);
		CommandButton C = new CommandButton(this,"Reset All",AllResetCode);
		Controls.add(C);
		B = new ModeButton(this,"Dielectric",DielectricMode); Controls.add(B);
		B = new ModeButton(this,"Erase Dielectric",EraseDielectricMode); Controls.add(B);
		C = new CommandButton(this,"Reset Fields",FieldResetCode);
		Controls.add(C);
		
		Controls.add(new Label(" ")); // spacer
		
		CommandButton C1 = new CommandButton(this,"Solve Laplace",StartCode);
		Controls.add(C1);
		CommandButton C2 = new CommandButton(this,"Stop",StopCode);
		Controls.add(C2);
		B = new ModeButton(this,"Measure Voltage",MeasureMode);
		Controls.add(B);
		CommandButton C3 = new CommandButton(this,"Compute Energy",MeasureECode);
		Controls.add(C3);
		
		BoldLabel L = new BoldLabel(this,"  Dielectric Constant"); Controls.add(L);
		// The scrollbar spans 1 to 21 in steps of (21-1)/200 = 0.1, so the start value 5 sits near
		// position 50, and getReading returns position times 0.1.
		PSB = new PhysicsScrollbar(this,epsilon,1.0,21.0,ScrollBarCode);
		Controls.add(PSB);
		SBLabel = new BoldLabel(this,"   "+epsilon); Controls.add(SBLabel);
		
	};
	
	
	
	// subclass actions 
	
	Color findColor(double V, int mode) {
		if (mode==CathodeState) return D.Color2;
		else if (mode==GroundState) return D.Color1;
		// Example: V = 50 gives level (int)(10*50/100) = 5; values from 0 to CathodeV map to
		// indices 0 through ColorLevels.
		int level = (int)(ColorLevels*V/CathodeV);
		if (mode==DielectricState) return D.altDisplayColors[level];
		else return D.DisplayColors[level];
	}
	
	void writeFieldValue(double V, int mode) {
		if (mode==MeasureMode) Legend.write(" Voltage = "+V);
	}
	
	void setArrays(int x, int y, int mode) {
		switch(mode) {
		// Cathode and ground set both the value and the State, which is why resetArrays leaves
		// these cells untouched.
		case CathodeMode: phi[x][y]=CathodeV; State[x][y]=CathodeState; break;
		case GroundMode: phi[x][y]=0.0; State[x][y]=GroundState; break;
		case EraseMode: phi[x][y]=0.0; State[x][y]=NormalState; break;
		// Dielectric marking converts only normal cells and leaves phi unchanged, so dragging over
		// an electrode keeps the electrode.
		case DielectricMode: if (State[x][y]==NormalState) {
			State[x][y]=DielectricState; 
		} break;
		case EraseDielectricMode: if (State[x][y]==DielectricState) {
			State[x][y]=NormalState; 
		} break;
		}
	}
	
	static final int FieldResetCode = 1, AllResetCode = 2, MeasureECode = 3, StartCode = 4, StopCode = 5, ScrollBarCode = 6;
	
	/**
	 * Codes arrive from CommandButton, which sets mouseMode back to 0 afterwards, and from the
	 * scrollbar on each change of its position.
	 */
	void doAction(int mode) {
		switch(mode) {
		case ScrollBarCode: 
			// The slider reading is stored as a double, and the label is updated to show it.
			epsilon = PSB.getReading();
			SBLabel.setText(epsilon+" ");
			break;
		case MeasureECode: // compute Energy
			double Ene = Energy();
			Legend.write("Energy = "+Ene);
			break;
		case FieldResetCode: // reset just the updated variable array
			resetArrays();
			break;
		case AllResetCode: // reset everything
			resetAll();
			break;
		case StartCode: // start the solver thread
			startThread();
			break;
		case StopCode:
			stopThread();
			break;
		}
	}
	
	// --------------------careful -- method below is an abstract

	// subclass will have the following methods!!!

	abstract double Energy();
	
	// --------------------------------------------------------------------

	static final int NormalMode=0, CathodeMode=1, GroundMode=2, EraseMode=3, DielectricMode=4, EraseDielectricMode=5, 
	                                     MeasureMode=6;
	/**
	 * DielectricState is negative so that the State <= NormalState test in resetArrays picks out
	 * both normal and dielectric cells.
	 */
	static final int NormalState=0, DielectricState=-1, CathodeState=1, GroundState=2;


} // DielectricGUI base Class
