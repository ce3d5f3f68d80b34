import java.applet.AudioClip;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.MemoryImageSource;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;

/**
 * Shows a bitmap and, on each hit, reddens a round patch and briefly overlays a hand image. oimg
 * keeps the untouched picture, butt the reddened one, back the frame being drawn.
 */
public class CButt
	extends Canvas
	implements MouseListener
{

	private int oimg[];
	private int butt[];          // butt picture array
	private int hand[];         // hand array
	private int back[];   // background array with butt

	private int width;
	private int height;

	private int hwidth;
	private int hheight;

	private int spank;

	private volatile int hx;
	private volatile int hy;

	private Image img = null;
	private Image himg = null;

	private MemoryImageSource ms;
	private MemoryImageSource ms2;

	private Graphics g_img;

	private AudioClip sp;

	private volatile boolean spanking;

	private CSpank owner;

	// **************************
	//        CONSTRUCTOR
	//
	// CButt(String fbody, String fhand, AudioClip sp, CSpank own);
	// create CButt, BMP file name
	CButt(String fbody, String fhand, AudioClip sp, CSpank own)
	{

		setBackground(Color.black);

		byte cont[] = new byte[10];

		try (InputStream in =
				CButt.class.getResourceAsStream(fbody))
		{

			cont = new byte[in.available()];

			int ch;
			int i = 0;

			while ((ch = in.read()) != -1)
			{

				// available() may count less than the stream holds
				if (i == cont.length)
				{
					cont = Arrays.copyOf(cont, i*2 + 1);
				}

				// Turns read()'s range of 0..255 into a signed byte, so 200 becomes -56.
				if (ch < 128)
				{
					cont[i] = (byte)ch;
				}
				else
				{
					cont[i] = (byte)(ch-256);
				}

				i++;
			}

			// resource file (binary) to memory

		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
		}

		// BMP header: byte 10 holds the pixel-data offset, bytes 18-19 the width and bytes 22-23
		// the height, each low byte first.
		int start = cont[10];
		if (cont[18] < 0)
		{
			// Adding 256 undoes the sign extension of the low byte. Bytes -56 and 1 give 200 + 256
			// = 456.
			width = cont[18] + 256 + (cont[19]*256);
		}
		else
		{
			width = cont[18] + (cont[19]*256);
		}

		if (cont[22] < 0)
		{
			height = cont[22] + 256 + (cont[23]*256);
		}
		else
		{
			height = cont[22] + (cont[23]*256);
		}

		int lenW;

		// Each BMP row is padded to a multiple of 4 bytes. A width of 10 gives 30 bytes, padded to
		// 32.
		if ((width*3)%4 == 0)
		{
			lenW = width*3;
		}
		else
		{
			lenW = width*3 + (4 - ((width*3)%4));
		}

		oimg = new int[width*height];
		butt = new int[width*height];
		back = new int[width*height];

		int byt = 0;

		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				byt = x*3;
				// Rows are stored bottom-up, so screen row y comes from file row height-y-1.
				byt += (start + ((height-y-1)*lenW));

				int r, g, b;
				// Each pixel is stored as blue, green, red.
				r = cont[byt + 2];
				g = cont[byt + 1];
				b = cont[byt];

				if (r < 0)
				{
					r = cont[byt +2] + 256;
				}
				if (g < 0)
				{
					g = cont[byt +1] + 256;
				}
				if (b < 0)
				{
					b = cont[byt] + 256;
				}
				// Full alpha, so every pixel is opaque.
				oimg[x + y*width] = 0xff000000 + (r << 16) + (g << 8) + b;
			}
		}

		// oimg is never changed afterwards, so clear() can restore from it.
		System.arraycopy(oimg, 0, butt, 0, width*height);

		try (InputStream in =
				CButt.class.getResourceAsStream(fhand))
		{

			cont = new byte[in.available()];

			int ch;
			int i = 0;

			while ((ch = in.read()) != -1)
			{

				// available() may count less than the stream holds
				if (i == cont.length)
				{
					cont = Arrays.copyOf(cont, i*2 + 1);
				}

				if (ch < 128)
				{
					cont[i] = (byte)ch;
				}
				else
				{
					cont[i] = (byte)(ch-256);
				}

				i++;
			}

			// resource file (binary) to memory

		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
		}

		start = cont[10];
		if (cont[18] < 0)
		{
			hwidth = cont[18] + 256 + (cont[19]*256);
		}
		else
		{
			hwidth = cont[18] + (cont[19]*256);
		}

		if (cont[22] < 0)
		{
			hheight = cont[22] + 256 + (cont[23]*256);
		}
		else
		{
			hheight = cont[22] + (cont[23]*256);
		}

		int lenH;

		if ((hwidth*3)%4 == 0)
		{
			lenH = hwidth*3;
		}
		else
		{
			lenH = hwidth*3 + (4 - ((hwidth*3)%4));
		}

		// The hand is never altered, so it needs no spare copy.
		hand = new int[hwidth*hheight];

		int hbyt = 0;

		for (int y = 0; y < hheight; y++)
		{
			for (int x = 0; x < hwidth; x++)
			{
				hbyt = x*3;
				hbyt += (start + ((hheight-y-1)*lenH));

				int r, g, b;
				r = cont[hbyt + 2];
				g = cont[hbyt + 1];
				b = cont[hbyt];

				if (r < 0)
				{
					r = cont[hbyt +2] + 256;
				}
				if (g < 0)
				{
					g = cont[hbyt +1] + 256;
				}
				if (b < 0)
				{
					b = cont[hbyt] + 256;
				}
				hand[x + y*hwidth] = 0xff000000 + (r << 16) + (g << 8) + b;
			}
		}

		this.sp = sp;
		owner = own;

		// The two extra pixels leave a one-pixel border, since paint draws at (1,1).
		setSize(width+2, height+2);
		this.addMouseListener(this);
		repaint();
	}

	// **************************
	//          SPANK
	//
	// boolean spank(int x, int y);
	// spank
	//
	// int x, y - coordinates where to spank
	public synchronized boolean spank(int x, int y)
	{

		// pure blue marks pixels outside the butt
		if (butt[x + y*width] == 0xff0000ff)
		{
			return false;
		}

		// x and y must lie inside the bitmap; callers ensure this. Setting hx and hy makes the
		// next paint draw the hand here.
		hx = x;
		hy = y;

		// Two overlapping discs are applied. The first has a radius of about 61.6, clipped to 100
		// rows; the second about 56.6. Pixels inside both shift twice, so the centre reddens
		// faster than the rim.
		for (int dy = -50; dy < 50; dy++)
		{
			for (int dx = -70; dx < 70; dx++)
			{
				if (x+dx < 0 || y+dy < 0 ||
					x+dx >= width || y+dy >= height)
				{
					continue;
				}

				if (dx*dx + dy*dy < 3800)
				{
					int t = butt[x+dx + (y+dy)*width];
					int r = (t & 0x00ff0000) >> 16;
					int g = (t & 0x0000ff00) >> 8;
					int b = (t & 0x000000ff);

					// Red goes up by 1, green and blue down by 1, each clamped to 0..255. Red is
					// at least 1 afterwards, so a reddened pixel never turns into the blue marker.
					r++;
					g--;
					b--;

					if (r > 0xff) r = 0xff;
					if (r < 0x00) r = 0x00;

					if (g > 0xff) g = 0xff;
					if (g < 0x00) g = 0x00;

					if (b > 0xff) b = 0xff;
					if (b < 0x00) b = 0x00;

					// Blue marker pixels are left untouched.
					if (butt[x+dx + (y+dy)*width] != 0xff0000ff)
					{
						butt[x+dx + (y+dy)*width]
							= 0xff000000 + (r << 16) + (g << 8) + b;
					}
				}
			}
		}

		for (int dy = -44; dy < 44; dy++)
		{
			for (int dx = -64; dx < 64; dx++)
			{
				if (x+dx < 0 || y+dy < 0 ||
					x+dx >= width || y+dy >= height)
				{
					continue;
				}

				if (dx*dx + dy*dy < 3200)
				{
					int t = butt[x+dx + (y+dy)*width];
					int r = (t & 0x00ff0000) >> 16;
					int g = (t & 0x0000ff00) >> 8;
					int b = (t & 0x000000ff);

					r++;
					g--;
					b--;

					if (r > 0xff) r = 0xff;
					if (r < 0x00) r = 0x00;

					if (g > 0xff) g = 0xff;
					if (g < 0x00) g = 0x00;

					if (b > 0xff) b = 0xff;
					if (b < 0x00) b = 0x00;

					if (butt[x+dx + (y+dy)*width] != 0xff0000ff)
					{
						butt[x+dx + (y+dy)*width]
							= 0xff000000 + (r << 16) + (g << 8) + b;
					}
				}
			}
		}

		// Yes, so SPANK
		if (spank < 999)
		{
			// Capped at 999 so the count stays within the three digits setSpank pads for.
			spank++;
		}

		sp.play();

		// Painted at once rather than through repaint, so the hand shows immediately. paint then
		// holds the monitor through its 256 ms pause.
		Graphics gs = getGraphics();
		paint(gs);
		gs.dispose();

		owner.setSpank(spank);

		return true;
	}

	// **************************
	//        RANDOM SPANK
	//
	// public void randomSpank();
	// random spank :)

	public void randomSpank()
	{

		// Retries until a non-marker pixel is hit; it never returns if every pixel is the blue
		// marker.
		Random rand = new Random();

		while (true)
		{
			int x = Math.abs(rand.nextInt()) % width;
			int y = Math.abs(rand.nextInt()) % height;
			if (spank(x, y))
			{
				break;
			}
		}
	}

	// **************************
	//          CLEAR
	//
	// void clear();
	// clear
	public void clear()
	{

		// Restores the original picture and resets the shown count.
		System.arraycopy(oimg, 0, butt, 0, width*height);
		spank = 0;

		owner.setSpank(spank);

		repaint();
	}

	// **************************
	//          PAINT
	//
	// void paint(Graphics gs)
	// paint
	//
	// Graphics gs - gs
	public synchronized void paint(Graphics gs)
	{

		// copy image
		System.arraycopy(butt, 0, back, 0, width*height);

		// back is refilled from butt on each paint, so the hand overlay never marks butt. The
		// sources are made once; ms wraps back itself, so writes to back reach the image on
		// newPixels().
		if (img == null)
		{
			ms = new MemoryImageSource(width, height, back, 0, width);
			// Animated with full-buffer updates, so newPixels() resends the whole frame.
			ms.setAnimated(true);
			ms.setFullBufferUpdates(true);

			img = createImage(ms);
			ms.newPixels();

			ms2 = new MemoryImageSource(hwidth, hheight, hand, 0, hwidth);
			himg = createImage(ms2);
		}

		// if spank
		if (hx != 0 || hy != 0)
		{
			// hx and hy both 0 means no hand, so a hit exactly at the top-left pixel draws none.
			for (int y = 0; y < hheight; y++)
			{
				for (int x = 0; x < hwidth; x++)
				{
					// Centres the hand on (hx, hy); parts falling outside the bitmap are skipped.
					int xx = x - hwidth/2;
					int yy = y - hheight/2;

					if (xx + hx < 0 || xx + hx >= width ||
						yy + hy < 0 || yy + hy >= height)
					{
						continue;
					}

					// white pixels of the hand are transparent
					if (hand[x + y*hwidth] != 0xffffffff)
					{
						back[xx + hx + (yy + hy)*width] = hand[x + y*hwidth];
					}
				}
			}
		}

		ms.newPixels();
		gs.drawImage(img, 1, 1, this);

		// Halt
		if (hx != 0 || hy != 0)
		{
			try
			{
				// Keeps the hand visible for 256 ms, then clears hx and hy so the next paint shows
				// only the picture.
				Thread.sleep(256);
			}
			catch (InterruptedException e)
			{
			}

			hx = 0;
			hy = 0;
		}
	}

	// **************************
	//         UPDATE
	//
	// void update(Graphics gs)
	// update
	//
	// Graphics gs - gs
	public void update(Graphics gs)
	{
		// Skips the default clearing to the background before painting, which would flicker.
		paint(gs);
	}

	// **************************
	//     MOUSE CLICKED
	//
	// void mouseClicked(MouseEvent mev)
	// mouse clicked
	//
	// MouseEvent mev
	public void mouseClicked(MouseEvent mev)
	{

		// Clicks are ignored while auto mode runs.
		if (spanking)
		{
			return;
		}

		int x = mev.getX();
		int y = mev.getY();

		if (x < 0 || y < 0 || x >= width || y >= height)
		{
			return;
		}

		if (butt[x + y*width] == 0xff0000ff)
		{
			return;
		}

		hx = mev.getX();
		hy = mev.getY();

		spank(hx, hy);
	}

	// **************************
	//     MOUSE ENTERED
	//
	// void mouseEntered(MouseEvent mev)
	// mouse entered
	//
	// MouseEvent mev
	public void mouseEntered(MouseEvent mev)
	{}

	// **************************
	//     MOUSE EXITED
	//
	// void mouseExited(MouseEvent mev)
	// mouse exited
	//
	// MouseEvent mev
	public void mouseExited(MouseEvent mev)
	{}

	// **************************
	//     MOUSE PRESSED
	//
	// void mousePressed(MouseEvent mev)
	// mouse pressed
	//
	// MouseEvent mev
	public void mousePressed(MouseEvent mev)
	{}

	// **************************
	//     MOUSE RELEASED
	//
	// void mouseReleased(MouseEvent mev)
	// mouse released
	//
	// MouseEvent mev
	public void mouseReleased(MouseEvent mev)
	{}

	// **************************
	//     MOUSE DRAGGED
	//
	// void mouseDragged(MouseEvent mev)
	// mouse dragged
	//
	// MouseEvent mev
	public void mouseDragged(MouseEvent mev)
	{}

	// **************************
	//     GET SPANKING
	//
	// boolean  getSpanking();
	// return true if auto mode is on
	public boolean getSpanking()
	{
		return spanking;
	}

	// **************************
	//    SET SPANKING
	//
	// void setSpanking(boolean mode);
	// set auto mode on/off
	//
	// true if on
	public void setSpanking(boolean mode)
	{
		spanking = mode;
	}

	public int getWidth()
	{
		// Returns the bitmap size, two pixels less than the component size set in the constructor.
		return width;
	}

	public int getHeight()
	{
		return height;
	}

}
