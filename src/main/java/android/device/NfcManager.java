/*
 * Wraps contactless-card calls in PiccNative, mostly passing arguments and results straight
 * through. Nfcopen reports success only when the native open returns 0, while close, init and
 * reset ignore the native result and always return true. mifare_read alone adds state. It keeps a
 * counter in the private "NfcManager" preferences file, which persists across instances and
 * restarts and caps how many reads are served.
 */
package android.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.picc.PiccNative;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.FileReader;

public class NfcManager {
	private static final String TAG = "NfcManager";
	private Context CONTEXT;
	private FileDescriptor mFd;
	private FileReader fr;
	private BufferedReader br;
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPreferences;
    private FileOutputStream mVibrateStateOutputStream;
    private FileOutputStream mBeepStateOutputStream;
    /**
     * Holds the count last loaded from preferences. Because it is a field, the previous value
     * stays in place if preferences are not read.
     */
    private int piccvalues;

	  public NfcManager(Context context)
	  {
		 	 CONTEXT = context;
		 	 sharedPreferences = CONTEXT.getSharedPreferences("NfcManager",Context.MODE_PRIVATE);

	  }

	  public boolean Nfcopen()
	  {		  	
		  	int ret = PiccNative.open();
		  	if(ret == 0)
		  		return true;
		  	else 
		  		return false;
	  
 
	  }

	  public boolean Nfcclose()
	  {
		  	PiccNative.close();
		  	return true;
		 
	  }
	  public boolean Nfcinit()
	  {
		  	PiccNative.init();
		  	return true;
		   
	  }
	  public boolean Nfcreset()
	  {
		  	PiccNative.reset();
		  	return true;
	  }

	  public byte[] Nfcrequest(char req_code)
	  {
		  	return PiccNative.request(req_code);
	  }
	  public byte[] mifare_antisel(char bcnt)
	  {
	
		  	return PiccNative.mifare_antisel(bcnt);
	  }
	  public int mifare_auth(char auth_mode,byte[] key, byte[] snr,char addr)
	  {
		  	return PiccNative.mifare_auth(auth_mode,key,snr,addr);
	  }
	  public byte[] mifare_read(char addr)
	  {
		  	// The count is reloaded before every read and defaults to 0 when the key is absent.
		  	if (sharedPreferences != null)
			{
				piccvalues=sharedPreferences.getInt("picctimes", 0);
				Log.i(TAG,"--------------piccvalues=["+piccvalues+"]");
			}
			else
			{
				Log.i(TAG,"did not found piccprop  setting file to read");
			}
			// Once the stored count exceeds 30000, the method returns null without calling the
			// reader and without incrementing. Reads are served while the count is 0 through
			// 30000, so 30001 in all.
			if (piccvalues > 30000)
			{
				return null;
			}
			
		  	byte[] ret=PiccNative.mifare_read(addr);
			// The count rises after every native read whatever it returns, null included, and
			// commit writes it synchronously before the result is handed back.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("picctimes", piccvalues+1);
			editor.commit();
		  	return ret;
	  }
	  public int mifare_write(char addr,byte[] data)
	  {
		  	return PiccNative.mifare_write(addr,data);
	  }
	  public int mifare_walletinit(char addr,byte[] value)
	  {
		  	return PiccNative.mifare_walletinit(addr,value);
	  }
	  public int mifare_walletoper(char OperMode,char addr, byte[] value, char trans_addr)
	  {
		  	return PiccNative.mifare_walletoper(addr,OperMode,value,trans_addr);
	  }
	  public int cpucard_Active()
	  {
		  	return PiccNative.cpucard_Active();
		  
	  }
	  public byte[] cpucard_Apdu(byte[] apdu,char apdu_count)
	  {
		  	return PiccNative.cpucard_Apdu(apdu,apdu_count);
	  }
	  public void cpucard_Deselect()
	  {
		  	PiccNative.cpucard_Deselect();
	  }
	  public byte[] tbcard_Carid()
	  {
		  	return PiccNative.tbcard_Carid();
	  }
	  public byte[] tbcard_Sign(byte[] src,int src_count)
	  {
		  	return PiccNative.tbcard_Sign(src,src_count);
	  }
	  public byte[] tbcard_base64Encode(byte[] src, int src_count)
	  {
		  	return PiccNative.tbcard_base64Encode(src,src_count);
	  }
}
