package devices;

import android.mag.MagNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketImpl;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the terminal's magnetic-stripe and contact IC-card reader, a device on a serial line
 * that is not rebuilt here: a Robolectric shadow of MagNative. open() starts a simulated reader on
 * a loopback socket pair and gives the app end's FileDescriptor, so that MagManager's own streams
 * talk to it. swipe() and insert() stand for the person at the terminal. The stand-in IC card
 * answers an APDU with the APDU's own bytes followed by 90 00.
 */
@Implements(MagNative.class)
public class ShadowMagNative {
	private static final byte[] SW_OK = {(byte) 0x90, 0x00};
	private static Socket app;
	private static Socket reader;
	private static String swiped;
	private static final byte[][] cards = new byte[4][];
	private static final boolean[] powered = new boolean[4];
	private static int slot;

	/** A magnetic card swiped through the reader. */
	public static synchronized void swipe(String tracks)
	{
		swiped = tracks;
	}

	/** An IC card put into slot 1, 2 or 3; a null atr takes it out. */
	public static synchronized void insert(int slot, byte[] atr)
	{
		cards[slot] = atr;
		powered[slot] = false;
	}

	@Implementation
	protected static FileDescriptor open() throws Exception
	{
		close();
		synchronized (ShadowMagNative.class)
		{
			slot = 0;
			Arrays.fill(powered, false);
		}
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			app = new Socket(server.getInetAddress(), server.getLocalPort());
			reader = server.accept();
		}
		Socket end = reader;
		Thread thread = new Thread(() -> serve(end), "card reader");
		thread.setDaemon(true);
		thread.start();
		Field impl = Socket.class.getDeclaredField("impl");
		impl.setAccessible(true);
		Method fd = SocketImpl.class.getDeclaredMethod("getFileDescriptor");
		fd.setAccessible(true);
		return (FileDescriptor) fd.invoke(impl.get(app));
	}

	@Implementation
	protected static int close()
	{
		for (Socket s : new Socket[] {app, reader})
		{
			try
			{
				if (s != null)
				{
					s.close();
				}
			}
			catch (IOException e)
			{
				// the app may have closed its descriptor already
			}
		}
		app = null;
		reader = null;
		return 0;
	}

	@Implementation
	protected static byte[] read(char len)
	{
		try
		{
			InputStream in = app.getInputStream();
			return in.readNBytes(Math.min(len, in.available()));
		}
		catch (Exception e)
		{
			return new byte[0];
		}
	}

	@Implementation
	protected static int write(byte[] writeBuffer, char writeDataLen)
	{
		try
		{
			app.getOutputStream().write(writeBuffer, 0, writeDataLen);
			return writeDataLen;
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	@Implementation
	protected static int config(char cmd)
	{
		return 0;
	}

	/** The reader: takes ESC % x M commands and answers each in one write. */
	private static void serve(Socket end)
	{
		try
		{
			DataInputStream in = new DataInputStream(end.getInputStream());
			OutputStream out = end.getOutputStream();
			byte[] cmd = new byte[4];
			while (true)
			{
				in.readFully(cmd);
				if (cmd[0] != 0x1b || cmd[1] != 0x25 || cmd[3] != 0x4d)
				{
					continue;
				}
				byte[] frame = null;
				if (cmd[2] == 0x38)
				{
					// 00, len, the APDU, the checksum, zero padding: 255 bytes in all
					frame = Arrays.copyOf(cmd, 255);
					in.readFully(frame, 4, 251);
				}
				byte[] answer = answer(cmd[2], frame);
				if (answer != null)
				{
					out.write(answer);
				}
			}
		}
		catch (IOException e)
		{
			// the app end or close() ended the line
		}
	}

	private static synchronized byte[] answer(byte command, byte[] frame)
	{
		switch (command)
		{
			case 0x66:
				byte[] tracks = (swiped == null ? "" : swiped).getBytes(StandardCharsets.US_ASCII);
				swiped = null;
				byte[] track = new byte[tracks.length + 3];
				track[0] = 0x1b;
				System.arraycopy(tracks, 0, track, 2, tracks.length);
				track[track.length - 1] = 0x7e;
				return track;
			case 0x30:
				slot = 1;
				return null;
			case 0x32:
				slot = 2;
				return null;
			case 0x33:
				slot = 3;
				return null;
			case 0x36:
				if (slot == 0 || cards[slot] == null)
				{
					return reply(1, new byte[0]);
				}
				powered[slot] = true;
				return reply(0, cards[slot]);
			case 0x37:
				boolean was = powered[slot];
				powered[slot] = false;
				return reply(was ? 0 : 1, new byte[0]);
			case 0x38:
				int len = frame[5] & 0xff;
				if (len > 248 || !powered[slot])
				{
					return reply(1, new byte[0]);
				}
				byte sum = 0;
				for (int i = 0; i < len + 6; i++)
				{
					sum ^= frame[i];
				}
				if (sum != frame[len + 6])
				{
					return reply(2, new byte[0]);
				}
				byte[] data = Arrays.copyOfRange(frame, 6, 6 + len + 2);
				System.arraycopy(SW_OK, 0, data, len, 2);
				return reply(0, data);
			default:
				return null;
		}
	}

	/** The 4-byte header {1b, status, 00, n}, then n bytes of data. */
	private static byte[] reply(int status, byte[] data)
	{
		byte[] reply = new byte[data.length + 4];
		reply[0] = 0x1b;
		reply[1] = (byte) status;
		reply[3] = (byte) data.length;
		System.arraycopy(data, 0, reply, 4, data.length);
		return reply;
	}
}
