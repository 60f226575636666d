/*
 * Drives a reader device through MagNative. ICC_Reader_Open gets a descriptor from the native
 * layer and wraps it in the input and output streams that the track and ICC-slot methods below
 * share, so it must run before them. Each exchange writes fixed command bytes, sometimes pauses,
 * then does one read into a fixed buffer and skips a leading header of the reply. Byte-array
 * methods report failure with a 2-byte array whose first byte is -14 for rejected arguments or -11
 * when an exception is caught, and int methods return those same codes directly.
 */
package android.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.mag.MagNative;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MagManager {

	private static final String TAG = "MagManager";
	private Context CONTEXT;
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPreferences;
	  /**
	   * Both streams are created over the same descriptor in ICC_Reader_Open. Until then they are
	   * null, so any method that uses them ends in its generic exception handler.
	   */
	  private FileInputStream mMagFileInputStream;
	  private FileOutputStream mMagFileOutputStream;
    private int magvalues;
    
	 public MagManager(Context context)
	 {
	        this.CONTEXT = context;

	 }	
	 
	 public FileDescriptor ICC_Reader_Open(int baud)
	 {
	             // The descriptor is returned even when stream creation fails, so a non-null
	             // result does not prove that the streams exist.
	             FileDescriptor ret = MagNative.open();
	             try
	             {
	                     mMagFileInputStream = new FileInputStream(ret);
	                     mMagFileOutputStream  = new FileOutputStream(ret); 
	             }
	             catch (Exception e) 
	             {   
	      			 Log.i(TAG,"----------ICC_Reader_Open-error--");

	             }
	             return ret;
	 }
	 /**
	  * Closes through MagNative only and does not touch the two stream fields.
	  */
	 public int ICC_Reader_Close(FileDescriptor usbHandle)
	 {
	             return MagNative.close();
	 }
	 public byte[] read(char len)
	 {
		 	return MagNative.read(len);
	 }
	 public int write(byte[] buff, char len)
	 {
		 	return MagNative.write(buff,len);
	 }

	/**
	 * Returns null for a null handle and for any I/O or other exception.
	 */
	public String Magnetic_get_Track123Data(FileDescriptor usbHandle)
	{
		byte[]  buf3 = {0x1b,0x25,0x22,0x2d};
		byte[]  buf4 = {0x1b,0x25,0x66,0x4d};
		byte[]  buff1= new byte[300];
		byte[]  buff2= new byte[300];
		byte[]  buff3= new byte[2];
		byte[]  icbuffer= new byte[300];
		int h=0, s=0;
		int t=0;
		int len = 0;
		String content;
		try {
			if (usbHandle == null)
			{
				return null;
			}
			
			mMagFileOutputStream.write(buf4);
            // One read fills icbuffer. len is the byte count, or -1 at end of stream, in which
            // case the loop copies nothing.
            len = mMagFileInputStream.read(icbuffer);
            Log.i(TAG,"---------3mIcCardButton----88-77777----+"+len+"+-]--");
            // track data starts after the 2-byte header and ends at 0x7e
            for(int ii=2;ii<len;ii++)
            {
            	if(icbuffer[ii] == 0x7e)
            	{
            		break;
            	}
            	else
            	{
            		// t advances only for copied bytes, so a reply {h0, h1, 0x41, 0x42, 0x7e}
            		// leaves "AB" at the start of buff1.
            		buff1[t++]=icbuffer[ii];

            	}
            }

            content=new String(buff1);

		}
		catch (IOException e) {
		e.printStackTrace();
		return null;
		}
		catch (Exception ex){
		return null;
		}

        // Reached only when no exception occurred, because every error path returns before this
        // native call.
        MagNative.config('\0');
        return content;
	}
	
	
	/**
	 * Slots 1 to 3 each select their own command. Slot 0, any other number or a null handle yields
	 * -14 without writing to the device.
	 */
	public byte[] ICC_Reader_PowerOn(FileDescriptor usbHandle, int ICC_Slot_No)
	{
	         	byte[]  buf1 = {0x1b,0x25,0x30,0x4d};
	         	byte[]  buf2 = {0x1b,0x25,0x32,0x4d};

	         	byte[]  buf3= {0x1b,0x25,0x33,0x4d};
	         	byte[]  buf4= {0x1b,0x25,0x36,0x4d};
	         	byte[]  temp= new byte[600];
	         	byte[]  icbuffer= new byte[600];
	  	        byte[]  buff0 = new byte[2];


	       try {
	              if(usbHandle == null)
	              {
	            	 buff0[0] = -14;
	                 return buff0;
	              }
	              if(ICC_Slot_No==0)
	              {
	            	  buff0[0] = -14;
	                  return buff0;
	              }
	              switch (ICC_Slot_No)
	              {
	                    case 1:
	                    	mMagFileOutputStream.write(buf1);
	                   			break;
	                    case 2:
	                    	mMagFileOutputStream.write(buf2);
	                    		break;
	                    case 3:
	                    	mMagFileOutputStream.write(buf3);
	                    		break;
	                    default:
	                    		 buff0[0] = -14;
	                             return buff0;
	              }

	             
	              // The slot-selection bytes go out first and this second command after them. The
	              // reply is read once, after a fixed 500 ms pause.
	              mMagFileOutputStream.write(buf4);
	              Thread.sleep(500);
	 	          int len=mMagFileInputStream.read(icbuffer);

	 	          // Copies len bytes starting at offset 4, so the first 4 reply bytes are dropped.
	 	          // The j+4 bound keeps the source inside the 600-byte buffer, which caps the copy
	 	          // at 596 bytes.
	 	          for(int j=0;j<len && j+4<icbuffer.length;j++)
	 	          {
	 	        	  temp[j]=icbuffer[j+4];
	 	          }

	 	          // temp is always 600 bytes, so a successful result is 600 bytes long while an
	 	          // error result is 2.
	 	          return temp;
	              }
	              catch (IOException ex) 
	      	      {    
	      			  ex.printStackTrace();
	      			  // An I/O failure is printed and then mapped to the same -11 as any other
	      			  // exception.
	      			  buff0[0] = -11;
	                  return buff0;
	              }
	              catch (Exception ex) 
	              {   
	      			  buff0[0] = -11;
	                  return buff0;

	              }
	}

	/**
	 * Uses the same slot selection and -14 checks as ICC_Reader_PowerOn, but sends a different
	 * trailing command and returns an int status.
	 */
	public int ICC_Reader_PowerOff(FileDescriptor usbHandle, int ICC_Slot_No)
	{
	         byte[]  buf1 = {0x1b,0x25,0x30,0x4d};
	         byte[]  buf2 = {0x1b,0x25,0x32,0x4d};

	         byte[]  buf3= {0x1b,0x25,0x33,0x4d};
	         byte[]  buf4= {0x1b,0x25,0x37,0x4d};
	         byte[]  icbuffer= new byte[600];
   
	         try 
	              {
	                   if(usbHandle == null)
	                   {
	                      return -14;
	                   }
	                   if(ICC_Slot_No==0)
	                   {
	                      return -14;
	                   }
	                   switch (ICC_Slot_No)
	                   {
	                             case 1:
	                            	 	mMagFileOutputStream.write(buf1);
	                                    break;
	                             case 2:
	                            	 	mMagFileOutputStream.write(buf2);
	                                    break;
	                             case 3:
	                            	 	mMagFileOutputStream.write(buf3);
	                                    break;
	                             default:
	                                 return -14;
	                   }
	                   mMagFileOutputStream.write(buf4);
	                   Thread.sleep(500);
	                   mMagFileInputStream.read(icbuffer);

	       	 	        byte[]  temp= new byte[600];
	                    // Success depends only on the second reply byte being 0. If the read
	                    // returned nothing, icbuffer is still all zero and the result is 0.
	                    if(icbuffer[1]!=0)
	                    {
	                    	return -11;
	                    }
	                    return 0;
	                   }
	                   catch (IOException ex) 
	                   {    
	                      ex.printStackTrace();
	                      return -11;
	                   }
	                   catch (Exception ex) 
	                   {   
	                      return -11;
	                   }
	        }

	/**
	 * Returns a constant string encoded with the platform default charset and does not access the
	 * device.
	 */
	public byte[] ICC_Reader_Libinfo()
	{
		String info = "TSW-SS-FT-MD-1.0";

	 	return info.getBytes();
	}

	/**
	 * Checks run in this order: null handle, slot 0, zero length, null APDU, then the range check
	 * below, and each failure gives -14. Any non-zero slot number is accepted.
	 */
	public byte[] ICC_Reader_Application(FileDescriptor usbHandle, int ICC_Slot_No, int Lenth_of_Command_APDU, byte[] Command_APDU)
	{
         int count=0,ii=0;
         byte[] buf=new byte[255];
         int i=0;
         int length = 0;
         int flag=0;
 		 byte[]  buff0 = new byte[2];
         byte[]  temp1= new byte[600];
	    try 
	    {
	    	  length = Lenth_of_Command_APDU;
		      	if(usbHandle == null)
		        {
		      		buff0[0] = -14;
		            return buff0;
		        }
		        if(ICC_Slot_No==0)
		        {
		        	buff0[0] = -14;
		            return buff0;
		        }
		       if(Lenth_of_Command_APDU==0)
		       {
		    	    buff0[0] = -14;
		            return buff0;
		       }
		       if(Command_APDU==null)
		       {
		    	   buff0[0] = -14;
		            return buff0;
		       }

              byte[]  buff4= new byte[255];
              byte[]  buff5= new byte[255];
              // header (6 bytes) + APDU + checksum byte must fit in buff4
              if(length < 0 || length > Command_APDU.length || length > buff4.length - 7)
              {
                   buff0[0] = -14;
                   return buff0;
              }
              // Frame layout: 4 fixed command bytes, a zero at index 4, the length at index 5, the
              // APDU from index 6, and the checksum at index 6 + length.
              buff4[0]=0x1b;
              buff4[1]=0x25;
              buff4[2]=0x38;
              buff4[3]=0x4d;
              buff4[4]=0;
              // The range check limits length to 248. The cast keeps the low 8 bits, so lengths
              // above 127 are stored as negative bytes with the same bit pattern.
              buff4[5]=(byte)length;

              for(ii=0;ii<length;ii++)
              {
                  buff4[6+ii]=Command_APDU[ii];
              }

             // XOR checksum over header and APDU, stored after the data
             for(i=0;i<ii+6;i++)
             {

            	 // buff4[ii+6] starts at 0, so after the loop it holds the XOR of indexes 0 to
            	 // ii+5. For example, with length 2 the checksum at index 8 is the XOR of indexes
            	 // 0 to 7.
            	 buff4[ii+6]=(byte)(buff4[ii+6]^buff4[i]);
             }   
 	         // The whole 255-byte buff4 is written, including the zero bytes after the checksum.
 	         mMagFileOutputStream.write(buff4);
	         Thread.sleep(500);

	         byte[]  icbuffer= new byte[600];                                                               
	 	     mMagFileInputStream.read(icbuffer);
 	    	 // Byte 3 is the unsigned reply length. Reply data begins at byte 4.
 	    	 int length1 = icbuffer[3] & 0xFF;
 	    	 Log.i(TAG,"---------------------mSimCardButton-----88888----length="+length1+"+---");

 	    	 // The copy stops at the declared length, at temp1's 600 bytes or at the end of
 	    	 // icbuffer. For example, a length byte of 10 copies icbuffer[4..13] into temp1[0..9].
 	    	 for(int j=0;j<length1 && j<temp1.length && j+4<icbuffer.length;j++)
 	    	 {
 	    		 temp1[j]=icbuffer[j+4];
 	    	 }

 	    	 // temp1 is always 600 bytes, and every byte past the copied payload stays zero.
 	    	 return temp1;
	      }
	     catch (IOException ex) 
	     {    
			 ex.printStackTrace();
			 buff0[0] = -11;
	         return buff0;
	     }
	     catch (Exception ex) 
	     {   
			 buff0[0] = -11;
	         return buff0;
	     }
	}
	
	/**
	 * Passes the char straight to MagNative.config and returns its result.
	 * Magnetic_get_Track123Data makes the same call with a zero char.
	 */
	public int ICC_SetBuff(char i)
	{
		return MagNative.config(i);
	}
	/**
	 * Each byte becomes two lowercase hex digits, so {0x0A, (byte)0xFF} gives "0aff". Null or
	 * empty input returns null rather than "".
	 */
	public String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// The mask maps negative bytes into 0..255, so (byte)0xFF becomes "ff" instead of the
			// sign-extended "ffffffff".
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			// Values below 16 give a single hex digit, so a 0 is prepended to keep every byte
			// exactly two characters wide.
			if (hv.length() < 2) {
				stringBuilder.append(0);
		}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}
}
