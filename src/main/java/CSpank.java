/*
 * Shows the picture canvas above a control row with the count label and the Auto and Clear
 * buttons. Auto flips the canvas's auto flag and, when it turns on, starts a thread that spanks a
 * random point every 1.6 to 2.4 seconds; the canvas reports each new count back through setSpank.
 */
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

class CSpank
	extends Panel
	implements ActionListener, Runnable
{

	CButt butt;
	Label lSpank;
	Button btAuto;
	Button btClear;
	Panel pCtrl;
	Panel pBut;

	volatile boolean spanking = false;
	volatile Thread runner;

	CSpank(String fbody, String fhand, AudioClip sp)
	{

		setLayout(new BorderLayout());

		pBut = new Panel();

		butt = new CButt(fbody, fhand, sp, this);
		pBut.add(butt);
		add("Center", pBut);

		pCtrl = new Panel();
		lSpank = new Label("  0 ");
		lSpank.setFont(new Font("SansSerif", Font.BOLD, 24));
		btAuto = new Button("Auto");
		btClear = new Button("Clear");

		pCtrl.add(lSpank);
		pCtrl.add(btAuto);
		pCtrl.add(btClear);
		btAuto.addActionListener(this);
		btClear.addActionListener(this);

		add("South", pCtrl);
	}

	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == btAuto)
		{
			if (butt.getSpanking())
			{
				btAuto.setLabel("Auto");
				btClear.setEnabled(true);
			}
			else
			{
				btAuto.setLabel("Stop");
				btClear.setEnabled(false);
			}

			// The labels were picked from the old flag value, so the flip must come after them.
			butt.setSpanking(!butt.getSpanking());
			spanking = butt.getSpanking();

			if (spanking)
			{
				runner = new Thread(this);
				runner.start();
			}
		}
		if (ae.getSource() == btClear)
		{
			butt.clear();
		}
	}

	public void setSpank(int cnt)
	{
		// Pads the count to a fixed width, e.g. 7 gives "  7 " and 42 gives " 42 ".
		if (cnt < 10)
		{
			lSpank.setText("  " + String.valueOf(cnt) + " ");
		}
		else if (cnt < 100)
		{
			lSpank.setText(" " + String.valueOf(cnt) + " ");
		}
		else
		{
			lSpank.setText(String.valueOf(cnt) + " ");
		}
	}

	public void run()
	{

		Random rand = new Random();

		// A thread still sleeping when Auto is turned off and on again sees a newer runner here
		// and ends.
		while (spanking && runner == Thread.currentThread())
		{
			butt.randomSpank();
			butt.repaint();
			Thread.yield();
			try
			{
				// abs(nextInt()%800) lies in 0..799, so each pause is 1600..2399 ms.
				Thread.sleep(1600 + Math.abs(rand.nextInt()%800));
				// wait
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public void stop()
	{
		if (spanking)
		{
			spanking = false;
			butt.setSpanking(false);
			btAuto.setLabel("Auto");
			btClear.setEnabled(true);
		}
	}
}
