import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class Dielectric extends DielectricGUI {
	
	// dielectric constant of the link between two neighbouring cells: the mean of theirs
	double linkEpsilon(int x1, int y1, int x2, int y2) {
		double e1=(State[x1][y1]==DielectricState) ? epsilon : 1.0;
		double e2=(State[x2][y2]==DielectricState) ? epsilon : 1.0;
		return (e1+e2)/2;
	}
	
	// Gauss-Seidel relaxation of div(eps grad phi) = 0; cathode, ground and outer frame stay fixed
	void solve() {
		double maxchange;
		int sweeps=0;
		do {
			maxchange=0.0;
			for (int x=1; x<=Nx-1; x++)
				for (int y=1; y<=Ny-1; y++)
					if (State[x][y]<=NormalState) {
						double eL=linkEpsilon(x,y,x-1,y), eR=linkEpsilon(x,y,x+1,y);
						double eD=linkEpsilon(x,y,x,y-1), eU=linkEpsilon(x,y,x,y+1);
						// Each neighbour is weighted by the epsilon of its link, which balances
						// the flux through the cell. With all four links at 1 this is the plain
						// mean of the four neighbours.
						double newphi=(eL*phi[x-1][y]+eR*phi[x+1][y]+eD*phi[x][y-1]+eU*phi[x][y+1])/(eL+eR+eD+eU);
						maxchange=Math.max(maxchange,Math.abs(newphi-phi[x][y]));
						phi[x][y]=newphi;
					}
			// Redraws every 100 sweeps, so a long solve shows its progress without drawing on
			// every sweep.
			if (++sweeps%100==0) refreshPicture();
		} while (maxchange>=1e-6 && !timetostop);
		refreshPicture();
	} // solve
	
	// U = 1/2 sum over neighbouring pairs of eps_link*(phi_a-phi_b)^2 (spacing 1, eps0 = 1)
	double Energy() {
		double U=0.0;
		for (int x=0; x<=Nx; x++)
			for (int y=0; y<=Ny; y++) {
				// Only links to the right and upward are added, so each pair is counted once.
				if (x<Nx) U+=linkEpsilon(x,y,x+1,y)*Math.pow(phi[x][y]-phi[x+1][y],2);
				if (y<Ny) U+=linkEpsilon(x,y,x,y+1)*Math.pow(phi[x][y]-phi[x][y+1],2);
			}
		return U/2;
	} // Energy
	
	// stands in for the applet's host page: shows the applet in a window of its own
	public static void main(String[] args) {
		final Dielectric applet=new Dielectric();
		Frame frame=new Frame(applet.title);
		frame.add(applet);
		applet.init();
		frame.addNotify(); // sizes the title, legend and controls; the grid canvas has no size of its own
		Insets border=frame.getInsets();
		// The grid canvas gets Ny+3 cells of height below the rest of the applet.
		frame.setSize(applet.xsize,border.top+border.bottom+applet.getPreferredSize().height+(applet.Ny+3)*applet.pixelsize);
		frame.addWindowListener(new WindowAdapter() {
			// Stops the solver thread before the process exits.
			public void windowClosing(WindowEvent evt) { applet.stopThread(); System.exit(0); }
		});
		frame.setVisible(true);
		applet.start();
	} // main
	
} // Dielectric class
