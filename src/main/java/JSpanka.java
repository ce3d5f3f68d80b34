/*
 * Applet that builds a fresh spank panel on each start and ends auto mode on stop.
 */
import java.applet.Applet;

public class JSpanka extends Applet
{
	CSpank sp;

    public void start()
	{
		 
		sp = new CSpank("osiri.bmp", "hand.bmp",
			getAudioClip(JSpanka.class.getResource("sp.au")));
		removeAll();
		add(sp);
		validate();
		repaint();

	}

	public void stop()
	{
		sp.stop();
	}

}
